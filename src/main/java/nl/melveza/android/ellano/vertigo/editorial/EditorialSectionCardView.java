/*
 * Section view with no behaviour of its own: the shorter constructors chain to the three-argument
 * one with null attributes and style 0, which passes everything to EditorialSectionView.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import android.content.Context;
import android.util.AttributeSet;

public class EditorialSectionCardView extends EditorialSectionView {

	
	public EditorialSectionCardView(Context context) {
		this(context, null);
	}

	public EditorialSectionCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	// ------------------------------------------------------------------------
	
	public EditorialSectionCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
