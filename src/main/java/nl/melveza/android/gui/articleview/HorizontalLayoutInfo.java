package nl.melveza.android.gui.articleview;

import nl.melveza.android.views.articleview.ArticleStyle;

/**
 * A compact article with the image strip on the left, as wide as the column spacing, and the
 * text to its right.
 */
public class HorizontalLayoutInfo extends ArticleStyle {

    public HorizontalLayoutInfo(int width, int spacing, int height, boolean halfWidth, boolean halfHeight) {
        super(width, height);
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
        left = Math.min(spacing, width);
        top = height;
    }
}
