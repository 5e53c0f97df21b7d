/*
 * Receives more taps on a detail strip; SectionView relays them onward.
 */
package nl.melveza.android.ellano.vertigo.favorites.view;

import nl.melveza.android.views.detail.panels.VMMyGuideDetailStrip;

public interface SectionMoreTapListener {

	public void onMoreClicked(VMMyGuideDetailStrip detailStrip);

}
