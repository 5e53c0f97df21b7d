/*
 * Base render thread that stores a SurfaceView and its holder at construction and keeps
 * frame-count, timing, running, visible and paused state as protected fields for subclasses to
 * use.
 */
package nl.melveza.android.base;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 *	Render thread base class for SurfaceViews
 */
///////////////////////////////////////////////////////////////////////////
public class SurfaceRenderThread extends Thread
///////////////////////////////////////////////////////////////////////////
{
    /*** MEMBERS ***/
    protected int frames = 0;
    protected SurfaceView surfaceView = null;
    protected SurfaceHolder surfaceHolder = null;
    protected boolean running = true;
    protected boolean visible = true;
	protected long lastFrameTime = 0;
	protected boolean paused = false;


    public SurfaceRenderThread(SurfaceView mSurfaceView)
    /***********************************************************************/
    {
        surfaceView = mSurfaceView;
        // The holder is fetched once here, so the view must be non-null when the thread is built.
        surfaceHolder = surfaceView.getHolder();
    }

}
