/*
 * Contract for editorial tiles. Containers size a tile with setUpConstraints, fill it with
 * fillData, and check viewIsResized before re-sizing.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import nl.mirofen.android.lib.models.content.VMCollectable;

public interface EditorialItem {
	void fillData(VMCollectable item, boolean animate);
	void fillData(VMCollectable[] items, boolean animate);
	void setShowPremium (boolean showPremium);
	void setUpConstraints (VMEditorialSectionStyle rowStyle, VMEditorialSectionStyle.EditorialBlockConstraints style);
	boolean viewIsResized();
}
