/*
 * A label with a nine-patch background, built as a RelativeLayout that centres one VMTextView
 * vertically. Text and background come either from XML attributes at inflation or from the
 * setBackgroundAndText overloads. Both overloads set the text, load the nine-patch through
 * Util.ViewHelper and apply horizontal padding.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;

public class VMIndicatorView extends RelativeLayout {

	private VMTextView label = null;
	
	/**
	 * Left and right padding of the label in pixels, applied on every setBackgroundAndText call.
	 */
	private int labelPadding = 25;
	
	public VMIndicatorView(Context context) {
		this(context, null, 0);
	}

	public VMIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		// Attributes are read by index: 0 gives the background resource and 2 gives the label.
		// Index 2 is first read as an integer; a positive value goes through the resource-id
		// overload. Otherwise it is read as a string, which may be null. The array is recycled
		// after both reads.
		if (attrs!=null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VMIndicatorView);
			if (a!=null)
			{
				int backgroundResId = a.getResourceId(0, 0);
				int labelResId = a.getInt(2, 0);
				if (labelResId>0)
				{
					setBackgroundAndText(backgroundResId, labelResId);
				} else {
					setBackgroundAndText(backgroundResId, a.getString(2));
				}
				a.recycle();
			}
		}
	}
	
	private void initView(Context context) {
		setGravity(Gravity.CENTER_VERTICAL);
		label = new VMTextView(context);
		label.setTypefacePath("fonts/relaycond_black.otf");
    	label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.default_body_text_size));
    	label.setClickable(false);
    	this.setClickable(false);
		this.addView(label);
	}
	
	/**
	 * Unlike the CharSequence overload, this one also centres the text inside the label.
	 */
	public void setBackgroundAndText(int backgroundResId, int labelResId) {
		if (label!=null) {
			label.setText(labelResId);
			NinePatchDrawable drawable = Util.ViewHelper.getNinePatchDrawable(getResources(), backgroundResId);
			Util.ViewHelper.setBackgroundCompat(label, drawable);
			label.setGravity(Gravity.CENTER);
			label.setPadding(labelPadding, 0, labelPadding, 0);
		}
	}
	
	public void setBackgroundAndText(int backgroundResId, CharSequence cs) {
		if (label!=null) {
			label.setText(cs);
			NinePatchDrawable drawable = Util.ViewHelper.getNinePatchDrawable(getResources(), backgroundResId);
			Util.ViewHelper.setBackgroundCompat(label, drawable);
			label.setPadding(labelPadding, 0, labelPadding, 0);
		}
	}
	
	public void setTextColor(int color) {
		if (label!=null) {
			label.setTextColor(color);
		}
	}
	
}
