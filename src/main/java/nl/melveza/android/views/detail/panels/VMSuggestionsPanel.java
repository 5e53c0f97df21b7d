/*
 * Shows a strip headed by a suggestions title built from a content item. updateFromCollectable
 * accepts only a VMContentItem and forwards it to updateFromContentItem with a width of zero. That
 * method clears the strip's inner layout, passes the width to setTitleWidth and then sets the
 * heading.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import app.config.AppConfig;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.ellano.R;

public class VMSuggestionsPanel extends VMEpisodeStrip {

    protected static final String TAG = "VMSuggestionsPanel";

    public VMSuggestionsPanel(Context context) {
        this(context, null);
    }

    public VMSuggestionsPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMSuggestionsPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected String getSectionTitle(Resources resources) {
        return resources.getString(R.string.broadcasting_accompanying);
    }

    @Override
    public int getPanelItemHeight() {
        return getResources().getDimensionPixelSize(R.dimen.suggestionsPanelItemHeight);
    }

    @Override
    public int getPanelItemWidth() {
        return getResources().getDimensionPixelSize(R.dimen.expandedPanelItemWidth);
    }

    @Override
    protected boolean getApplyTitleMargin() {
        return false;
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        if (collectable instanceof VMContentItem) {
            VMContentItem suggestions = (VMContentItem)collectable;
            // Reports success for any content item, even one without a title; any other type is
            // ignored and returns false.
            updateFromContentItem(suggestions, 0);
            return true;
        }
        else
            return false;
    }


    public void updateFromContentItem(VMContentItem suggestions, int widthToMeasure) {

        mInnerLayout.removeAllViews();

        // Runs before the null check, so a null item still clears the strip and applies the width
        // but keeps the previous title.
        setTitleWidth(widthToMeasure);

        if (suggestions != null) {
            if (suggestions.title != null) {
                // Uppercasing with a fixed locale gives the same result on every device; e.g. a
                // title "news" yields the prefix string, a space, then "NEWS".
                setTitle(getResources().getString(R.string.suggestions_title) + " " + suggestions.title.toUpperCase(AppConfig.LOCALE_US));
            }
            else {
                // Without a title the prefix gets a fixed suffix, with no space between them.
                setTitle(getResources().getString(R.string.suggestions_title) + "&#8230;");
            }
        }
    }
}
