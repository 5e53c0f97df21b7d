/*
 * Callback that SectionView.onClick calls for its edit and add buttons.
 */
package nl.melveza.android.ellano.vertigo.favorites.view;

public interface SectionViewTapListener {

	public void onEditButtonTapped(SectionView sectionView);

	public void onAddButtonTapped(SectionView sectionView);

}
