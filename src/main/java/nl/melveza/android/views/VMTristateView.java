/*
 * Switches between showing one of two child views or nothing by scrolling a stack that is three
 * view heights tall. The constructor builds the stack from the subclass's size and factory
 * methods. setState animates between offsets of 0, one height and two heights.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public abstract class VMTristateView extends ScrollView {
	public VMTristateView(Context context) {
		this(context, null);
	}

	public VMTristateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * getViewHeight, getViewWidth and both create methods run here, before a subclass's own fields
	 * are initialised, so their implementations must not depend on those fields. The view sizes
	 * itself to one child's width and height, so only one band shows at a time.
	 */
	public VMTristateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setEnabled(false);
		setSmoothScrollingEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		setVerticalFadingEdgeEnabled(false);

		int viewHeight = getViewHeight();
		int viewWidth = getViewWidth();

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.END);
		// Three heights tall: the first view, the second view, and a blank band kept free by the
		// second view's bottom margin. With a height of 100, the views sit at 0 and 100, and 200
		// to 300 stays empty.
		addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight * 3));

		View firstView = createFirstView(context);
		LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(viewWidth, viewHeight);
		layoutParams0.gravity = Gravity.END;
		container.addView(firstView, layoutParams0);

		View secondView = createSecondView(context);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(viewWidth, viewHeight);
		layoutParams1.bottomMargin = viewHeight;
		container.addView(secondView, layoutParams1);

		// state starts as UNDEF, so this first call always differs and scrolls to the blank band.
		setState(VMTristateState.BLANK);
		setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHeight));
	}

	public abstract int getViewWidth();
	public abstract int getViewHeight();

	protected abstract View createFirstView(Context context);
	protected abstract View createSecondView(Context context);

	public void showFirst() {
		setState(VMTristateState.FIRST);
	}

	public void showSecond() {
		setState(VMTristateState.SECOND);
	}

	private VMTristateState state = VMTristateState.UNDEF;

	private LinearLayout container;

	public enum VMTristateState {
		UNDEF,
		FIRST,
		SECOND,
		BLANK
	}

	/**
	 * Repeating the current state does nothing. UNDEF and BLANK both scroll to the blank band. The
	 * scroll is posted to the view's message queue, so it runs later rather than inside the
	 * caller.
	 */
	public void setState(VMTristateState state) {
		if(state != this.state) {
			this.state = state;

			final int targetY;
			switch(state) {
				case FIRST:  targetY = 0; break;
				case SECOND: targetY = getViewHeight(); break;
				default:     targetY = getViewHeight() * 2; break;
			}

			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(0, targetY);
				}
			});
		}
	}
}
