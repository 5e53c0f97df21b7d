package nl.melveza.android.gui.articleview;

import nl.melveza.android.views.articleview.ArticleStyle;

/**
 * A large article: the image takes the upper imageHeight pixels and the text the rest. When the
 * image leaves no room for text, the text lies over the image instead.
 */
public class LargeLayoutInfo extends ArticleStyle {

    public LargeLayoutInfo(int width, int height, int imageHeight) {
        super(width, height);
        top = imageHeight;
    }

    public boolean isOverlay() {
        return top >= bottom;
    }
}
