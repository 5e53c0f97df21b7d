/*
 * Gives a button centered white text at a caller-chosen pixel size on a grey pill background, with
 * the same padding on all sides.
 */
package nl.melveza.android.gui;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import app.ui.chart.BaseStyler;
import nl.mirofen.ellano.R;

/**
 * Applies the common button style.
 */
public class ButtonStyler extends BaseStyler
{
	/**
	 * @param textSize text size in pixels
	 */
	public static void style(Button button, int textSize) {
		button.setGravity(Gravity.CENTER);
		
		int resId = R.drawable.pill_btn_grey;
		
		button.setBackgroundResource(resId);
		button.setTextColor(0xffffffff);
		
		// COMPLEX_UNIT_PX keeps the size as raw pixels, so callers pass an already converted
		// dimension.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		int m = 10;
		button.setPadding(m, m, m, m);
	}
}
