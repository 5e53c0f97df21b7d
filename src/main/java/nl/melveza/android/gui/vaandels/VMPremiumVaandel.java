/*
 * Presents a large green premium banner with white text by configuring the VMVaandelView base
 * class. Both shorter constructors chain to the three-argument one, so every instance gets the
 * same size, colours and label.
 */
package nl.melveza.android.gui.vaandels;

import android.content.Context;
import android.util.AttributeSet;

import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.ellano.R;
import nl.melveza.android.gui.VMVaandelView;

public class VMPremiumVaandel extends VMVaandelView {

	public VMPremiumVaandel(final Context context) {
		this(context, null);
	}

	public VMPremiumVaandel(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMPremiumVaandel(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setVaandelSize(VMSizes.LARGE);
		setVaandelColor(0xff00b26f);		// green
		setTextColor(0xffffffff);	// white
		setText(R.string.vaandel_label_premium);
	}

}
