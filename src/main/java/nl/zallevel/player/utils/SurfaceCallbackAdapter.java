/*
 * No-op SurfaceHolder.Callback, so a subclass overrides only the surface events it needs; all
 * three methods do nothing.
 */
package nl.zallevel.player.utils;

import android.view.SurfaceHolder;

public class SurfaceCallbackAdapter implements SurfaceHolder.Callback {

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
