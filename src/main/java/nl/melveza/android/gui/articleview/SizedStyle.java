package nl.melveza.android.gui.articleview;

import nl.melveza.android.views.articleview.ArticleStyle;

/**
 * An article of a given size whose image takes the upper band at a 16:9 ratio, never more than
 * the whole height. A flagged article shows its image over the whole view instead.
 */
public class SizedStyle extends ArticleStyle {

    protected boolean flagged = false;
    protected boolean autoSize = true;

    public SizedStyle(int width, int height) {
        super(width, height);
        int imageHeight = width * 9 / 16;
        top = (height >= 0) ? Math.min(height, imageHeight) : imageHeight;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
