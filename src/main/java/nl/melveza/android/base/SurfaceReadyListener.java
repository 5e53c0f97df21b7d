package nl.melveza.android.base;

import android.view.SurfaceView;

/**
 *	Interface to be notified when a given surfaceview's surface is ready for use
 */
///////////////////////////////////////////////////////////////////////////
public interface SurfaceReadyListener
///////////////////////////////////////////////////////////////////////////
{
	/**
	 * Implement this method to be notified when the given surface is ready for use
	 * @param surfaceView The view whose surface was created
     */
	public void onSurfaceReady(SurfaceView surfaceView);
}
