/*
 * A SizedStyle built from a width and height, with the flagged field set to true.
 */
package nl.melveza.android.gui.articleview;


public class FlaggedLayoutInfo extends SizedStyle {

	public FlaggedLayoutInfo(int w, int h) {
		super(w, h);
		flagged = true;
	}
}
