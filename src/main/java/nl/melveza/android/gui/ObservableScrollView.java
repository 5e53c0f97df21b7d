/*
 * Extends ScrollView to forward scroll changes, over-scrolls and right swipes to a ScrollListener.
 * An OnTouchEventListener can veto individual move events. Both touch handlers track the finger
 * position in shared fields, so the per-move deltas are available to the veto. The gesture
 * detector is created lazily on the first touch.
 */
package nl.melveza.android.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import nl.melveza.android.base.SwipeGestureListener;

public class ObservableScrollView extends ScrollView implements
		GestureDetector.OnGestureListener
{
	/**
	 * Returning false for a move makes onTouchEvent return false for it, without passing it to the
	 * detector or ScrollView.
	 */
	public interface OnTouchEventListener
	{
		boolean shouldHandleTouch(MotionEvent ev, float lastDx, float lastDy);
	}

	protected final String logTag = "ObservableScrollView";
	protected final boolean loggingEnabled = false;

	private ScrollListener scrollViewListener = null;
	private OnTouchEventListener touchEventListener = null;
	private GestureDetector gestureDetector = null;

	/**
	 * Shared by onInterceptTouchEvent and onTouchEvent. Deltas are the change since the previous
	 * event, reset on down, up and cancel.
	 */
	private float lastX;
	private float lastY;
	private float deltaX;
	private float deltaY;

	public ObservableScrollView(Context context)
	{
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	/**
	 * A right swipe reports onFlingRight and returns true, which makes onInterceptTouchEvent take
	 * the gesture from the children.
	 */
	private void initGestureDetector()
	{

		gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener()
		{
			@Override
			public boolean onSwipeRight(float distance)
			{
				if (scrollViewListener != null)
				{
					scrollViewListener.onFlingRight();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction();
		boolean intercept = false;

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				deltaX = 0f;
				deltaY = 0f;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_CANCEL:
				deltaX = 0f;
				deltaY = 0f;
				break;
			case MotionEvent.ACTION_MOVE:
				final float x = ev.getX();
				final float y = ev.getY();
				deltaX = x - lastX;
				deltaY = y - lastY;
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
				deltaX = 0f;
				deltaY = 0f;
				break;
		}

		if (this.gestureDetector == null)
			initGestureDetector();
		// When the detector does not consume the event, ScrollView's own intercept logic decides.
		intercept = gestureDetector.onTouchEvent(ev);
		if (!intercept)
		{
			intercept = super.onInterceptTouchEvent(ev);
		}
		return intercept;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY)
	{
		// On APIs below GINGERBREAD neither the listener nor super is called.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			if (scrollViewListener != null)
			{
				scrollViewListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
			}
			super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}

	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy)
	{
		if (scrollViewListener != null)
		{
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
		super.onScrollChanged(x, y, oldx, oldy);
	}

	public void setOnTouchEventListener(OnTouchEventListener l)
	{
		this.touchEventListener = l;
	}

	public void setScrollViewListener(ScrollListener scrollViewListener)
	{
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (this.gestureDetector == null)
			initGestureDetector();
		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE)
		{
			final float x = ev.getX();
			final float y = ev.getY();
			deltaX = x - lastX;
			deltaY = y - lastY;
			lastX = x;
			lastY = y;

			// The listener sees the delta of this move before the detector and ScrollView handle
			// it.
			if (null != touchEventListener
					&& !touchEventListener.shouldHandleTouch(ev, deltaX, deltaY))
				return false;
		}
		// The detector's result is ignored here. ScrollView's result is returned.
		gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
