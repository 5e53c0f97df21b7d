/*
 * A ListView that shares one gesture with the VMTimeSlider given to setTargetView. For each move,
 * onInterceptTouchEvent decides whether the finger is going mainly vertically, in which case the
 * list scrolls, or not, in which case it injects synthetic DOWN, MOVE and UP or CANCEL events into
 * the slider. Those events carry only the finger's x position. onTouchEvent mirrors events that
 * reach the list itself to the slider. The fields downX, downY, downSent, dragging and moved hold
 * gesture state between calls, and each DOWN resets them.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import nl.melveza.android.gui.slider.VMTimeSlider;

public class VMListViewCaptureVerticalDrag extends ListView implements AdapterView.OnItemClickListener {

	/**
	 * -1 means no gesture is active, and the direction test is skipped while either coordinate is
	 * -1.
	 */
	private float downY = -1;
	private float downX = -1;
	private boolean downSent = false;
	private boolean dragging = false;
	private boolean moved = false;
	private VMTimeSlider timeSlider = null;
    
	public VMListViewCaptureVerticalDrag(Context context) {
		this(context, null, 0);
	}

	public VMListViewCaptureVerticalDrag(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMListViewCaptureVerticalDrag(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setOnItemClickListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float newY = ev.getY();
        float newX = ev.getX();
        // -1 means nothing is forwarded to the slider for this event.
        int sendEvent = -1;
        boolean doIntercept = false;
        boolean handled = false;
        boolean dragVertical = false;
        
        switch(action) {
        	case MotionEvent.ACTION_DOWN:
        		downY = newY;
        		downX = newX;
        		downSent = false;
        		moved = false;
        		dragging = false;
        		doIntercept = true;
        		break;
        	case MotionEvent.ACTION_MOVE:
        		// A move counts as vertical when the y distance from the anchor point is larger
        		// than the x distance. For example, going from (100,100) to (103,110) gives dy 10
        		// > dx 3, which is vertical.
        		if (this.downX!=-1 && this.downY!=-1 && Math.abs(this.downY-newY)>Math.abs(this.downX-newX)) {
        			dragVertical = true;
        		}
        		if (!dragging && dragVertical) {
        			// A vertical move starts a list drag only once it reaches 4 px. A dy of 3
        			// leaves the gesture undecided and forwards nothing.
        			if (Math.abs(this.downY-newY)>=4.0f) {
        				moved = false;
        				dragging = true;
        				handled = true;
        			}
        		} else if (moved || !dragVertical) {
        			if (!downSent) {
        				// Sent once per gesture so the slider sees a DOWN before its first MOVE. y
        				// is a fixed value, and only x follows the finger.
        				MotionEvent downEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_DOWN, ev.getX(), 42, 0);
        				timeSlider.injectTouch(downEvent);
        				downEvent.recycle();
        				downSent = true;
        			}
        			// Moving the anchor means the next direction test measures from this point,
        			// not from the first touch.
        			this.downY = newY;
        			this.downX = newX;
        			moved = true;
        			dragging = false;
        			// pass the move on to the slider
        			sendEvent = MotionEvent.ACTION_MOVE;
        		}
        		break;
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL:
        		// UP and CANCEL reach the slider only after it has received a DOWN, so it never
        		// gets an end event without a start.
        		if (downSent) {
        			sendEvent = action;
        		}
        		moved = false;
        		dragging = false;
        		this.downY = -1;
        		this.downX = -1;
        		break;
        }
        // setTargetView must have been called before any non-vertical move or end event arrives
        // here.
        if (sendEvent>-1) {
        	MotionEvent newEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), sendEvent, ev.getX(), 42, 0);
        	timeSlider.injectTouch(newEvent);
        	newEvent.recycle();
        }
        // For DOWN and during a vertical drag, the result is whatever ListView decides. Every
        // other event returns false and stays with the children.
        if (doIntercept || dragging) {
        	handled = super.onInterceptTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Events that reach the list itself are mirrored to the slider: DOWN and MOVE always, UP
    	// and CANCEL only while moved is set, and other actions never.
    	MotionEvent newEvent = null;
    	if (timeSlider!=null) {
	    	int action = ev.getAction();
	    	int sendAction = action;
	    	switch(action) {
		    	case MotionEvent.ACTION_DOWN:
		    	case MotionEvent.ACTION_MOVE:
		    		break;
		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    		if (!moved) {
		    			sendAction = -1;
		    		}
		    		break;
		    	default:
		    		sendAction = -1;
		    		break;
	    	}
	    	if (sendAction > -1) {
		    	// Each mirrored MOVE is preceded by a fresh synthetic DOWN, so the slider treats
		    	// every move as a new touch at that x.
		    	if (sendAction==MotionEvent.ACTION_MOVE) {
		    		newEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_DOWN, ev.getX(), 42, 0);
		    		timeSlider.injectTouch(newEvent);
		    		newEvent.recycle();
		    	}
		    	newEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), sendAction, ev.getX(), 42, 0);
		    	timeSlider.injectTouch(newEvent);
		    	newEvent.recycle();
	    	}
    	}
    	// The list always handles the event itself, whatever was forwarded.
    	return super.onTouchEvent(ev);
    }
    
    public void setTargetView(VMTimeSlider timeSlider) {
    	this.timeSlider = timeSlider;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
