package nl.melveza.android.base;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener for swipe gestures
 */
///////////////////////////////////////////////////////////////////////////
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
///////////////////////////////////////////////////////////////////////////
{
	// we won't use these
    @Override public void onLongPress(MotionEvent e) { super.onLongPress(e); }
    @Override public boolean onDoubleTap(MotionEvent e) { return super.onDoubleTap(e); }
    @Override public boolean onSingleTapConfirmed(MotionEvent e) { return super.onSingleTapConfirmed(e); }

    // report the end of the gesture
    @Override public boolean onSingleTapUp(MotionEvent e) { return onGestureEnd(); }

	// swipe
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean result = false;

        // A fling counts as horizontal only when its horizontal speed is strictly greater. Equal
        // speeds on both axes fall to the vertical branch.
        if (Math.abs(velocityX) > Math.abs(velocityY))
        {
            // Zero velocity on the chosen axis calls no swipe handler, so the result stays false.
            if (velocityX < 0) result = onSwipeLeft(velocityX);
            else if (velocityX > 0) result = onSwipeRight(velocityX);
        }
		else
        {
            if (velocityY < 0) result = onSwipeUp(velocityY);
            else if (velocityY > 0) result = onSwipeDown(velocityY);
        }

        // handle end of swipe
        onGestureEnd();

		// Only the swipe handler's result is returned. The return value of onGestureEnd is ignored
		// here, unlike in onSingleTapUp.
		return result;
    }

	/**
	 * Called after every up fling or tap event
	 * @return true if consumed
     */
	public boolean onGestureEnd() { return false; }

	/****These are the calls for Override to implement your own intents. ****/
    /*************************************************************************/

    public boolean onSwipeUp(float velocityY) { return false; }

    public boolean onSwipeDown(float velocityY) { return false; }

    public boolean onSwipeLeft(float velocityX) { return false; }

    public boolean  onSwipeRight(float velocityX) { return false; }
}
