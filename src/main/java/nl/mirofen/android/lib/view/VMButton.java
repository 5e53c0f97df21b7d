/*
 * A button that ignores a press starting within 500 ms of the last accepted press.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class VMButton extends Button{

	/**
	 * Wall-clock milliseconds of the last accepted ACTION_DOWN.
	 */
	long lastClickTime = 0;
	
	public VMButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public VMButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VMButton(Context context) {
		super(context);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered to this
        // view, so no click fires; every other action passes straight through.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > 500) {
                lastClickTime = currentTime;
                return super.onTouchEvent(event);
            }else{
            	return false;
            }
        }else{
        	return super.onTouchEvent(event);
        }
    }
}
