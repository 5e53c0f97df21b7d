/*
 * A horizontal detail strip whose header carries an "all" button, which reports taps to a
 * listener, and an icon loaded from a tag item. setGenreIconAndText starts an icon load from the
 * channels cache with this strip as the callback. The icon reaches the title only later, through
 * onResponse. The remaining overrides fix the margins, the empty text and the card settings that
 * the base strip layout reads.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;

import image.ImageSource;

import app.core.CrashlyticsLogger;

import ellano.ui.helpers.TvGuideViewUtil;

import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionMoreTapListener;
import nl.melveza.android.ellano.vertigo.favorites.view.SectionView;

public class VMMyGuideDetailStrip extends VMDetailStrip implements ImageSource.ImageListener {

    /**
     * Read once in the constructor and used for both the width and height of the header icon.
     */
    private int mIconSize = 0;
    private SectionMoreTapListener mMoreListener = null;

    /**
     * When a subclass returns false, onCreateViewNextToTitle adds no button, so onMoreClicked is
     * never reached.
     */
    protected boolean getHasMoreButton() {
        return true;
    }

    @Override
    public String getEmptyText() {
        return getResources().getString(R.string.my_guide_empty_strip_text);
    }

    public VMMyGuideDetailStrip(Context context) {
        this(context, null);
    }

    public VMMyGuideDetailStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMMyGuideDetailStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mIconSize = context.getResources().getDimensionPixelSize(R.dimen.detail_strip_icon_size);
        setSideGradientsVisibility(View.VISIBLE);
    }

    @Override
    public void onAllTilesRemoved() {
        // Copies the field into a local so the null check and the call use the same reference.
        SectionView sectionView = mSectionView;
        if (sectionView != null) {
            sectionView.onContentsEmptied();
        }
    }

    @Override
    public void onClick(View view) {
        int intID = view.getId();
        // Only the header button created in onCreateViewNextToTitle has this ID. Every other click
        // goes to the base strip.
        if (intID == R.id.MyGuideSection_mHeaderButton1) {
            if (mMoreListener != null) {
                mMoreListener.onMoreClicked(this);
            }
        } else {
            super.onClick(view);
        }
    }

    public void setGenreIconAndText(VMTagItem tagItem, String name, String term) {
        if (tagItem == null) {
            return;
        }
        // Only tagItem itself is null-checked, so tagItem.icon must be non-null. The result
        // arrives through onResponse or onErrorResponse.
        final String networkIconURL = GuiLayoutHelper.LOGO_40.resolveUrl(tagItem.icon.imageUri);
        EllaNoApp.getInstance().getChannelsCache().load(networkIconURL, tagItem.icon.imageHash, this, 0, 0);

        if (term != null && name != null) {
            // The title is set only when both term and name are given. For example, term "Films"
            // and name "Y" produce "Films VOOR Y". Passing null for either leaves the title text
            // unchanged.
            mTitleView.setText(term + " VOOR " + name);
            mTitleView.setSecondaryText(null);
        }
    }

    @Override
    protected View onCreateViewNextToTitle(final Context context) {
        if (getHasMoreButton()) {
            // The button gets the header ID that onClick checks for, and this strip as its click
            // listener.
            Button button = TvGuideViewUtil.createButton(context, R.id.MyGuideSection_mHeaderButton1, mResources.getString(R.string.LABEL_ALL));
            button.setOnClickListener(this);
            return button;
        }
        return null;
    }


    @Override
    protected int getDefaultSideMargin(Resources r) {
        return r.getDimensionPixelSize(R.dimen.my_guide_strip_default_side_margin);
    }

    @Override
    protected int getContentSideMargin(Resources r, int itemSpacing) {
        // The itemSpacing argument is not used. The side margin comes from a dimension resource
        // alone.
        return r.getDimensionPixelSize(R.dimen.text_size_micro);
    }

    @Override
    protected int getTitleTopMargin() {
        return 0;
    }

    @Override
    protected int getInnerTopMargin() {
        return 0;
    }


    @Override
    protected boolean getApplyScrollerMargin() {
        return true;
    }

    /**
     * Nothing happens per removed tile. Only the removal of all tiles notifies the section view.
     */
    @Override
    public void onTileRemoved() {

    }

    @Override
    public boolean getApplyCardViewCorrection() {
        return false;
    }

    @Override
    public void onResponse(final ImageSource.ImageContainer result, boolean immediate) {
        // A null result is ignored. post runs setIcon from the view's message queue, whichever
        // thread delivers the response.
        if (result != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    mTitleView.setIcon(result.getBitmap(), mIconSize, mIconSize);
                }
            });
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed icon load is only logged, and the title stays without an icon.
        CrashlyticsLogger.logError("VMDetailStrip", "[onErrorResponse]", error);
    }


    public void setOnMoreClickedListener(SectionMoreTapListener listener) {
        mMoreListener = listener;
    }

}
