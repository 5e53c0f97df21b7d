package nl.melveza.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * Returns true for every touch, so touches on its area never reach views beneath it.
 */
public class ViewDummy extends SurfaceView {
	
	public ViewDummy (Context context) {
		super(context);
	}
	public ViewDummy (Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ViewDummy (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent motionEvent) {
		// Shameless hack to prevent any touch actions to be passed along to underlying views.
		return true;
	}

}
