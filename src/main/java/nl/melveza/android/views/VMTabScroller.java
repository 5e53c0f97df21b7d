/*
 * A horizontal scroll view whose solid colour, which the platform uses to draw its fading edges,
 * comes from a fixed colour resource.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import nl.mirofen.android.lib.Util;

public class VMTabScroller extends HorizontalScrollView
{
	public VMTabScroller(Context context)
	{
		super(context);
	}
	
	@Override
	public int getSolidColor()
	{
		return Util.ViewHelper.getColorCompat(getResources(), 2131099671);
	}
	
	public VMTabScroller(Context c, AttributeSet attrs)
	{
		super(c, attrs);
	}
	
	public VMTabScroller(Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);
	}

}
