/*
 * Hosts a GridViewRenderer on a SurfaceView and forwards view and surface lifecycle events to it.
 * Every constructor ends in the three-argument one, which creates the renderer. Scrollbar extent
 * and range come from the renderer's view and total sizes. Surface callbacks start, resize and
 * stop its rendering, while window attach registers its listeners and detach releases and resets
 * it before the view's own detach.
 */
package nl.melveza.android.gui.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VMSurfaceGrid extends SurfaceView implements GridRendererHost, SurfaceHolder.Callback {

	private final GridViewRenderer renderer;
	
	
	
	public VMSurfaceGrid(Context context) {
		this(context, null, 0);
	}

	public VMSurfaceGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMSurfaceGrid(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		renderer = GridViewRenderer.create(this, attrs);
	}
	
	@Override
	protected int computeHorizontalScrollExtent() {
		return (renderer != null) ? renderer.viewWidth : 0;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Work is skipped when the size is unchanged; otherwise rendering stays paused until both
		// the grid and the time slider have been set up for the new width and height.
		if ( ( width != renderer.viewWidth ) || ( height != renderer.viewHeight ) ) {

			renderer.pauseRendering();

			renderer.setupGridForDimensions( width, height );

			if (renderer.timeSlider != null
					&& renderer.timeSlider.renderer != null) {
				// dimension resource holding the time slider height
				renderer.timeSlider.renderer.resize(
						width,
						getResources().getDimensionPixelSize( 2131165741 ) );
			}

			renderer.resumeRendering();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (renderer != null) renderer.registerChangeListeners();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (renderer != null) {
			renderer.release();
			renderer.reset( false );
		}
		super.onDetachedFromWindow();
	}

	@Override
	public int computeHorizontalScrollRange() {
		return (renderer != null) ? renderer.totalWidth : 0;
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return (renderer != null) ? renderer.viewHeight : 0;
	}

	@Override
	public int computeVerticalScrollRange() {
		return (renderer != null) ? renderer.totalHeight : 0;
	}

	@Override
	public GridViewRenderer getRenderer() {
		return renderer;
	}

	@Override
    public void surfaceCreated(SurfaceHolder holder) {
        // startOrRedraw is left to decide between starting rendering and redrawing;
        // surfaceDestroyed stops the render thread when the surface goes away.
        if (renderer != null) renderer.startOrRedraw();
    }

	@Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		if (renderer != null) renderer.stopRenderThread();
    }
}
