/*
 * Shows a detail panel listing up to two series levels, each as a full-width VMSeasonView stacked
 * in a vertical LinearLayout section. updateFromCollectable reads the series from a
 * VMCollectableDetail and picks the nested entry to show next to it. It then rebuilds the section
 * from scratch and shows or hides the panel depending on whether anything was added.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.config.AppConfig;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.ellano.R;
import nl.melveza.android.gui.VMSeasonView;

public class VMSeriesPanel extends VMDetailPanel {

    protected static final String TAG = "VMSeriesPanel";

    private static final boolean DEBUG = AppConfig.IS_BETA;

    public VMSeriesPanel(Context context) {
        this(context, null);
    }

    public VMSeriesPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMSeriesPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setTitle(null);
    }

    @Override
    protected String getSectionTitle(Resources resources) {
        return resources.getString(R.string.tab_series);
    }

    @Override
    public int getTitleColor() {
        return 0xE6163050;
    }

    @Override
    public void onAllTilesRemoved() {

    }

    @Override
    public void onTileRemoved() {

    }

    @Override
    protected void onDetailPanelCreated() {

    }

    @Override
    protected View onCreateSection(Context context) {
        LinearLayout v = new LinearLayout(context);
        v.setOrientation(LinearLayout.VERTICAL);
        return v;
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {

        // The cast has no type check, so the caller must pass a non-null VMCollectableDetail.
        VMCollectableDetail content = (VMCollectableDetail)collectable;

        boolean hasSeason        = false;
        boolean hasSeasonPart    = false;

        VMSeriesItem season = content.series;

        if (season!=null)
            if (season.key != null && season.key.isValid())
                hasSeason = true;

        // The second entry comes from the series itself when the series key is valid, otherwise
        // from the item's own seriesItem; e.g. a null series with a valid content.seriesItem gives
        // a single view for that seriesItem.
        VMSeriesItem seasonPart = hasSeason ? season.seriesItem : content.seriesItem;

        if (seasonPart!=null)
            if (seasonPart.key != null && seasonPart.key.isValid())
                hasSeasonPart = true;

        // The cast needs mInner to be a ViewGroup, such as the vertical LinearLayout built in
        // onCreateSection. Clearing first means views from an earlier item never linger, even when
        // the panel ends up hidden.
        final ViewGroup container = (ViewGroup) mInner;
        container.removeAllViews();

        if (hasSeason) {

            VMSeasonView sv = new VMSeasonView(getContext());
            sv.updateFromSerieItem(season);
            container.addView(sv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (hasSeasonPart) {

            VMSeasonView spv = new VMSeasonView(getContext());
            spv.updateFromSerieItem(seasonPart);
            container.addView(spv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // GONE plus false tells the caller this item has no usable series data; with both keys
        // valid there are two views and the result is true.
        if (!hasSeason && !hasSeasonPart) {
            setVisibility(View.GONE);
            return false;
        }
        else {
            setVisibility(View.VISIBLE);
            return true;
        }
    }
}
