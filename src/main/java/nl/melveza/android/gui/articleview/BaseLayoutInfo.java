/*
 * Subclass of SizedStyle whose constructor only forwards the width and height.
 */
package nl.melveza.android.gui.articleview;


public class BaseLayoutInfo extends SizedStyle {

	public BaseLayoutInfo(int w, int h) {
		super(w, h);
	}
}
