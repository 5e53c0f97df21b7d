/*
 * A SizedStyle built from a width and height, with the autoSize field set to false.
 */
package nl.melveza.android.gui.articleview;


public class UnflaggedLayoutInfo extends SizedStyle {

	public UnflaggedLayoutInfo(int w, int h) {
		super(w, h);
		autoSize = false;
	}
}
