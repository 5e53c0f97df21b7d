/*
 * Hosts the circular channel animation on a SurfaceView and passes lifecycle, size, surface,
 * touch, click, item and offset calls to a VMCircularViewRenderer it owns. Attaching to a window
 * starts rendering and registers the renderer for change events. Detaching unregisters the
 * renderer before telling it that it is detached. Redraw requests wake the renderer's thread
 * instead of using normal view invalidation.
 */
package nl.melveza.android.gui.channels;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

import nl.melveza.android.mgr.ChangeEventsManager;

/**
 * A surface view showing the channels, drawn by a VMCircularViewRenderer.
 */
public class VMCircularSurfaceView extends SurfaceView implements CircularViewControl, SurfaceHolder.Callback, View.OnTouchListener, View.OnClickListener {

	/**
	 * Created together with this view and kept for its whole life; the overridden methods delegate
	 * to it.
	 */
	private VMCircularViewRenderer renderer = new VMCircularViewRenderer(this);

	public VMCircularSurfaceView(Context context) {
		this(context, null, 0);
	}

	public VMCircularSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMCircularSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void startAnimation() {
		renderer.startRendering();
	}

	/**
	 * Stopping and pausing both call the renderer's pause, so the two act the same here.
	 */
	@Override
	public void stopAnimation() {
		renderer.pause();
	}

	@Override
	public void resumeAnimation() {
		renderer.resume();
	}

	@Override
	public void pauseAnimation() {
		renderer.pause();
	}

	/**
	 * Callers asking for the hit rect get the renderer's selector bounds, not the view's own
	 * rectangle.
	 */
	@Override
	public void getHitRect(Rect outRect) {
		renderer.fillSelectorBounds(outRect);
	}

	@Override
	public String getIdAtNeedle() {
		return renderer.getCurrentItemId();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		renderer.startRendering();

		// listen to change events
		ChangeEventsManager.getInstance().addChangeListener(renderer);
	}

	@Override
	public void onClick(View v) {
		renderer.onClick(v);
	}

	/**
	 * Unregistering comes before onDetached, so no change event reaches the renderer after it has
	 * been told it is detached.
	 */
	@Override
	protected void onDetachedFromWindow() {

		if (renderer != null) {
			// no need to listen to further events
			ChangeEventsManager.getInstance().removeChangeListener(renderer);

			renderer.onDetached();
		}

		super.onDetachedFromWindow();
	}

	/**
	 * The renderer gets the new size before the superclass handles it; the texture variant uses
	 * the opposite order.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		renderer.onSizeChanged(w, h, oldw, oldh);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Surface size changes are ignored here; size changes reach the renderer through onSizeChanged
	 * instead.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		renderer.surfaceCreated(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		renderer.surfaceDestroyed(holder);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return renderer.onTouch(v, event);
	}

	/**
	 * The renderer sees the event first; default handling runs only when it returns false, because
	 * || short-circuits.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return renderer.onTouchReleased(event) || super.onTouchEvent(event);
	}

	/**
	 * Redraw requests wake the render thread instead of invalidating the view the usual way.
	 */
	@Override
	public void postInvalidate() {
		renderer.wakeRenderThread();
	}

	@Override
	public void setItems(ArrayList<VMCircularViewRenderer.ChannelItem> items) {
		renderer.setItems(items);
	}

	@Override
	public void setOnItemClickListener(VMCircularViewRenderer.ItemListener listener) {
		renderer.setItemListener(listener);
	}

	@Override
	public void setTopOffset(float offset) {
		renderer.setOffsetY(offset);
	}

}
