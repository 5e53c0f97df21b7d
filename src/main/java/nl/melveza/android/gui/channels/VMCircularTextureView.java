/*
 * Shows the same circular channel animation as the surface variant, but on a TextureView for API
 * 14 and up. Lifecycle, size, surface-texture, touch, click, item and offset calls go to a
 * VMCircularViewRenderer it owns. Attaching starts rendering and registers the renderer with the
 * change-events manager; detaching removes the renderer and then notifies it. The view also
 * implements the change listener itself and forwards the events it receives to the renderer, but
 * only the renderer is registered in this code.
 */
package nl.melveza.android.gui.channels;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;

import app.core.AppConfig;

import nl.melveza.android.mgr.ChangeEventsManager;

/**
 * A texture view with a circularish rotation animation
 * 
 */
@TargetApi(14)
public class VMCircularTextureView extends TextureView implements CircularViewControl, View.OnTouchListener, View.OnClickListener,
		TextureView.SurfaceTextureListener, ChangeEventsManager.ChangeListener {

	/**
	 * Debug flag from the app configuration; it guards building the debug message in
	 * onChangeEvent.
	 */
	private final static boolean DEBUG = AppConfig.DEBUG;

	private VMCircularViewRenderer renderer = new VMCircularViewRenderer(this);

	public VMCircularTextureView(Context context) {
		this(context, null, 0);
	}

	public VMCircularTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMCircularTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void startAnimation() {
		renderer.startRendering();
	}

	/**
	 * Stop and pause both map to the renderer's pause.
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
	 * Hit-rect queries get the renderer's selector bounds instead of the view's bounds.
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
	public void onChangeEvent(Object data, ChangeEventsManager.EventType eventType) {
		if (DEBUG)
			new StringBuilder().append("[onChangeEvent] eventType=").append(eventType);

		renderer.onChangeEvent(data, eventType);
	}

	@Override
	public void onClick(View v) {
		renderer.onClick(v);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (renderer != null) {
			// no need to listen to further events
			ChangeEventsManager.getInstance().removeChangeListener(renderer);

			renderer.onDetached();
		}

		super.onDetachedFromWindow();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass handles the new size first, then the renderer is told about it.
		super.onSizeChanged(w, h, oldw, oldh);
		renderer.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * The renderer gets the texture together with its starting size, so it can begin drawing at
	 * the right dimensions.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		renderer.onSurfaceAvailable(surface, width, height);
	}

	/**
	 * The renderer's answer is returned unchanged: under the TextureView contract, true lets the
	 * view release the SurfaceTexture, while false leaves the release to the renderer.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return renderer.onSurfaceDestroyed(surface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// Each texture size change is passed on with the new width and height.
		renderer.onSurfaceSizeChanged(surface, width, height);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		// Called for each new frame on the texture and forwarded unchanged.
		renderer.onSurfaceTextureUpdated(surface);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return renderer.onTouch(v, event);
	}

	/**
	 * Release handling in the renderer comes first; the superclass runs only when it returns
	 * false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return renderer.onTouchReleased(event) || super.onTouchEvent(event);
	}

	/**
	 * Redraw requests wake the render thread instead of invalidating the view.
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
