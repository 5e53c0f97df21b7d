/*
 * Wraps a MissedAndLiveInnerView in a detail panel with a fixed section title and a premium access
 * level. onCreateSection creates the inner view. updateFromCollectable first refreshes the premium
 * banner, then delegates to that view and shows or hides the panel by its result.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import app.config.AppConfig;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class VMMissedAndLivePanel extends VMDetailPanel {

    protected static final boolean DEBUG = AppConfig.IS_BETA;

    protected static final String TAG = "VMMissedAndLivePanel";

    public VMMissedAndLivePanel(Context context){
        this(context, null);
    }

    public VMMissedAndLivePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMMissedAndLivePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getTitleColor() {
        return 0x99163050;
    }

    @Override
    protected String getSectionTitle(Resources r) {
        return r.getString(2131821597);
    }

    @Override
    public boolean getApplyCardViewCorrection() {
        return false;
    }

    @Override
    public VMAccessLevel getUserAccessLevel() {
        // The same access level is passed to the premium banner in updateFromCollectable, so the
        // gate and the banner match.
        return app.core.AppConfig.accessLevels.missedPanel;
    }

    @Override
    protected View onCreateSection(Context context) {
        return new MissedAndLiveInnerView(context);
    }

    @Override
    protected void onDetailPanelCreated() {
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        VertigoUI.getInstance().setupPremiumVaandel(app.core.AppConfig.accessLevels.missedPanel, mPremiumVaandel);
        // Casts the inherited mInner, so it must hold the view made by onCreateSection; a view of
        // any other type throws ClassCastException here.
        MissedAndLiveInnerView missedAndLiveInnerView = (MissedAndLiveInnerView) mInner;
        boolean updated = missedAndLiveInnerView.updateFromCollectable(collectable);
        // The panel's visibility mirrors the inner view's result, so a failed update always hides
        // the whole panel, title included.
        setVisibility(updated? VISIBLE : GONE);
        return updated;
    }

    @Override
    public void onTileRemoved() {
    }

    @Override
    public void onAllTilesRemoved() {

    }
}
