/*
 * Card view that sets its title text to white once the base card view is created, and otherwise
 * keeps EditorialCardView's behaviour.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

class EditorialSectionCardView$1 extends EditorialCardView {

	EditorialSectionCardView$1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onCardViewCreated() {
		super.onCardViewCreated();
		mTitle.setTextColor(Color.WHITE);
	}
}
