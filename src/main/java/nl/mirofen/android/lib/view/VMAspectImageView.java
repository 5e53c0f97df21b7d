/*
 * Sizes an image view so its height follows its width, using either a fixed width-to-height ratio
 * or the drawable's own proportions.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.util.AttributeSet;

public class VMAspectImageView extends VMImageView {

	/**
	 * Width divided by height; 0 means the drawable's intrinsic ratio is used instead.
	 */
	private float aspectRatio = 0;

	public VMAspectImageView(Context context) {
		super(context);
	}

	public VMAspectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VMAspectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width in the spec, normal measuring applies. Otherwise the width is kept and the
		// height derived: 300 at ratio 1.5 gives 200, and with ratio 0 a 400×200 drawable in 300
		// px gives 150. Without a drawable the height is 0.
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

		if (measuredWidth == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			float finalHeight = 0;
			if (getDrawable() != null) {
				if (aspectRatio == 0) {
					finalHeight = (float) measuredWidth * (float) getDrawable().getIntrinsicHeight() / (float) getDrawable().getIntrinsicWidth();
				} else {
					finalHeight = (float) measuredWidth / aspectRatio;
				}
				finalHeight = Math.round(finalHeight);
			}
			setMeasuredDimension(measuredWidth, (int) finalHeight);
		}
	}

	public void setAspectRatio(float newAspectRatio) {
		aspectRatio = newAspectRatio;
		requestLayout();
	}

}
