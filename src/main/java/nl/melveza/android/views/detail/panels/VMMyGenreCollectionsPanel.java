/*
 * Hosts at most one detail strip, created by the overridable getDetailStrip factory the first time
 * either init method or an update runs. Later init calls reuse that strip, removing its tiles and
 * re-tagging it. The panel registers itself as the strip's "more" listener and relays those taps
 * to a listener set from outside. updateFromCollectableCollections feeds the first collection into
 * the strip and, only when crossfade is true, shows or hides the panel.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.config.AppConfig;

import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.VMTagReferenceItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionFollowing;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionMoreTapListener;

public class VMMyGenreCollectionsPanel extends VMRelatedCollectionsPanel implements SectionMoreTapListener {

    protected static final boolean DEBUG = AppConfig.IS_BETA;
    private SectionMoreTapListener mMoreListener = null;
    /**
     * Null until the first init or update call. It is then reused for the panel's lifetime and
     * added to the panel only once.
     */
    private VMMyGuideDetailStrip strip = null;

    /**
     * Tags both the panel and the strip with the tag item. Name and term are passed as null, so
     * only the icon load starts and the strip's title text is left as it was.
     */
    public void initForTagItem(VMTagItem item) {
        this.setTag(item);
        if (strip == null) {
            strip = getDetailStrip(mContext);
            strip.setTag(item);
            strip.setOnMoreClickedListener(this);
            strip.setGenreIconAndText(item, null, null);
            addView(strip);
        } else {
            strip.removeTiles();
            strip.setTag(item);
            strip.setGenreIconAndText(item, null, null);
        }
    }

    public void initForTagReferenceItem(VMTagReferenceItem tagReferenceItem) {
        // A null reference leaves the panel and strip untouched.
        if (tagReferenceItem == null) {
            return;
        }
        VMTagItem tagItem = tagReferenceItem.tagItem;
        this.setTag(tagReferenceItem);
        if (strip == null) {
            strip = getDetailStrip(mContext);
            strip.setOnMoreClickedListener(this);
            strip.setTag(tagReferenceItem);
            // The icon comes from the reference's inner tag item, while both views are tagged with
            // the reference itself.
            strip.setGenreIconAndText(tagItem, null, null);
            addView(strip);
        } else {
            strip.removeTiles();
            strip.setTag(tagReferenceItem);
            strip.setGenreIconAndText(tagItem, null, null);
        }
    }

    @Override
    public void onMoreClicked(VMMyGuideDetailStrip strip) {
        if (mMoreListener != null) {
            mMoreListener.onMoreClicked(strip);
        }
    }

    public void setOnMoreClickedListener(SectionMoreTapListener listener) {
        mMoreListener = listener;
    }

    /**
     * Only c[0] is read, so c must be non-null with at least one element. If the strip does not
     * exist yet, it is created through the reference path when a reference is given and through
     * the tag-item path otherwise. An existing strip is only re-tagged here, not cleared, before
     * the collection is applied. With no usable collection the method returns false, and the panel
     * is hidden only when crossfade is true.
     */
    public boolean updateFromCollectableCollections(VMTagReferenceItem tagReferenceItem, VMTagItem item, VMCollectableCollection[] c, boolean crossfade) {
        int nValid = 0;
        for (int i = 0; i < 1; i++) {
            if (c[i] == null) {
                continue;
            }
            if (DEBUG)
                new StringBuilder().append("[updateFromCollectableCollections] index=").append(i).append(", tagItem=").append(item);
            if (strip == null) {
                if (tagReferenceItem != null) {
                    this.initForTagReferenceItem(tagReferenceItem);
                } else {
                    this.initForTagItem(item);
                }
            } else {
                if (tagReferenceItem != null) {
                    strip.setTag(tagReferenceItem);
                } else {
                    strip.setTag(item);
                }
            }
            strip.updateFromCollection(c[i], crossfade);
            ++nValid;
        }
        if (nValid == 0) {
            if (crossfade) this.setVisibility(View.GONE);
            return false;
        } else {
            if (crossfade) this.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * A concrete strip type built on the following-section base strip. getDetailStrip returns it
     * as this panel's strip.
     */
    public static class VMMyGuideGenreStrip extends SectionFollowing.FollowingBaseStrip {

        public VMMyGuideGenreStrip(Context context) {
            this(context, null);
        }

        public VMMyGuideGenreStrip(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public VMMyGuideGenreStrip(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

    }

    public VMMyGenreCollectionsPanel(Context context) {
        this(context, null);
    }

    public VMMyGenreCollectionsPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMMyGenreCollectionsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected VMMyGuideDetailStrip getDetailStrip(Context context) {
        // Called by both init methods, so this decides the class of the single strip the panel
        // holds.
        return new VMMyGuideGenreStrip(context);
    }
}
