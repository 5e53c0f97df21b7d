package nl.melveza.android.gui.articleview;

import nl.melveza.android.views.articleview.ArticleStyle;

/**
 * A half-width article: a square image as high as the column spacing (never more than the whole
 * height), with the text below it.
 */
public class NarrowStyle extends ArticleStyle {

    public NarrowStyle(int width, int spacing, int height) {
        super(width, height);
        halfWidth = true;
        top = Math.min(spacing, height);
    }
}
