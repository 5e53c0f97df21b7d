/*
 * CirclePageIndicator subclass with no added behaviour, exposing the three standard view
 * constructors so it can be created in code or inflated from XML.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.drasalor.kit.base.indicator.CirclePageIndicator;

public class VMCirclePageIndicator extends CirclePageIndicator
{
	public VMCirclePageIndicator(Context context) { super(context); }
	public VMCirclePageIndicator(Context context, AttributeSet attrs) { super(context, attrs); }
	public VMCirclePageIndicator(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
