package nl.melveza.android.views.articleview;

/**
 * Geometry of an article view in pixels. The view is width by height; its image takes the band
 * above top (or the strip left of left), and its text takes the band from top to bottom and from
 * left to right. The wrapper places its stickers from these values.
 */
public class ArticleStyle {

    public int width;
    public int height;
    public int left;
    public int top;
    public int right;
    public int bottom;
    /** The visible width when it differs from width; 0 when it does not. */
    public int explicitWidth = 0;
    public boolean halfWidth = false;
    public boolean halfHeight = false;
    public boolean showNumber = false;

    public ArticleStyle(int width, int height) {
        this.width = width;
        this.height = height;
        this.right = width;
        this.bottom = height;
    }
}
