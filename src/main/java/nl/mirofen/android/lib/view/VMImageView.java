/*
 * An ImageView that enlarges its touch area by a margin taken from resources each time it is
 * attached to a window.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import nl.mirofen.android.lib.R;
import nl.mirofen.android.lib.Util;

public class VMImageView extends ImageView {

	public VMImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public VMImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VMImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setupView(null);
	}
	
	/**
	 * The margin is the playbutton_margin dimension in pixels, passed as both margins to the
	 * helper; subclasses may override this step.
	 */
	protected void setupView(Context context){
		int touchDelegateMargin = getResources().getDimensionPixelSize(R.dimen.playbutton_margin);
		Util.TouchAreaHelper.expandTouchArea(this, touchDelegateMargin, touchDelegateMargin);
	}
}
