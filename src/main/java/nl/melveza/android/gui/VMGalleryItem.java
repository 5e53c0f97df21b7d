/*
 * Holds one clickable, full-size 16:9 networked image. setImagePath uses ImageSize.bestFit to pick
 * an image size from the item's current width, resolves the given path to a URL for that size and
 * loads it from the given source.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import image.ImageSource;
import nl.mirofen.android.lib.view.VMNetworkedAspectImageView;
import app.support.ImageSize;

public class VMGalleryItem extends RelativeLayout {
    private VMNetworkedAspectImageView thumbnail = null;

    public VMGalleryItem(Context context) {
        this(context, null, 0);
    }

    public VMGalleryItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMGalleryItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        initThumbnail(context);
    }

    private void initThumbnail(Context context) {
        thumbnail = new VMNetworkedAspectImageView(context);
        thumbnail.setAspectRatio(1.7777778f);
        thumbnail.setWidthFixed(true);
        thumbnail.setId(android.R.id.icon);
        // The image is pinned to all four parent edges, so it fills the item.
        RelativeLayout.LayoutParams thumbParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thumbParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        thumbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        thumbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        thumbParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        thumbParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(thumbnail, thumbParams);
    }

    /**
     * getWidth() is 0 before the first layout, so calling this early asks bestFit for a zero
     * width. If either the size or the resolved URL is null, the previously loaded image stays as
     * it is.
     */
    public void setImagePath(String path, ImageSource source, int index) {
        if (thumbnail!=null) {
            ImageSize adSize2 = ImageSize.bestFit(getWidth(), 0);
            if (adSize2!=null) {
                String adSizedPath = adSize2.resolveUrl(path);
                if (adSizedPath!=null) {
                    thumbnail.setImageURI(adSizedPath, source);
                }
            }
        }
    }
}
