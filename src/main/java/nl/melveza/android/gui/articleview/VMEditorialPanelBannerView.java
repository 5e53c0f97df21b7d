/*
 * Hosts a banner view in an article list cell; the banner view is created once, on the first
 * refresh. setBannerServiceConfig fixes the service name to "appnexus" and stores a config.
 * Whichever of initBannerView and the setter runs second hands both to the banner view. The cell
 * size is only stored here, for callers to read.
 */
package nl.melveza.android.gui.articleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.widget.FrameLayout;

import ads.view.AdViewConfig;

import app.core.AppConfig;

import editorial.ColumnLayoutInfo;

import nl.melveza.android.gui.VMBannerView;
import nl.melveza.android.views.articleview.VMArticleView;

public class VMEditorialPanelBannerView extends VMArticleView {
    private VMBannerView bannerView;
    /**
     * Null until setBannerServiceConfig; while it is null, initBannerView does not configure the
     * banner.
     */
    private AdViewConfig bannerServiceConfig = null;
    private Rect cellSize;

    public VMEditorialPanelBannerView(Context context, ColumnLayoutInfo layoutInfo) {
        // Passes module type 9 to the base class.
        super(context, 9, layoutInfo);
    }

    private void initBannerView(Context context) {
        boolean debug = AppConfig.DEBUG;
        int maxWidth = this.layoutInfo.getXLargePx(context);
        int maxHeight = this.layoutInfo.getLargePx(context);
        // The style uses the column's extra-large width and large height.
        this.style = new FlaggedLayoutInfo(maxWidth, maxHeight);
        this.bannerView = new VMBannerView(context);
        this.bannerView.setAdTextVisible(false);
        // The service is passed only when both the name and the config are set; otherwise
        // setBannerServiceConfig pushes it later.
        if (this.bannerService != null && this.bannerServiceConfig != null) {
            this.bannerView.setBannerService(this.bannerService, this.bannerServiceConfig);
        }

        this.addView(this.bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public VMBannerView getBannerView() {
        return this.bannerView;
    }

    public Rect getCellSize() {
        return this.cellSize;
    }

    @Override
    protected void onRefreshContent(Resources resources, Context context) {
        // Requires layoutInfo. Later refreshes keep the banner view that already exists instead of
        // building another one.
        if (this.layoutInfo == null) {
            throw new RuntimeException("mLayoutInfo is null!");
        } else if (this.bannerView != null) {
            boolean debug = AppConfig.DEBUG;
        } else {
            this.initBannerView(context);
        }
    }

    public void setCellSize(Rect cellSize) {
        this.cellSize = cellSize;
    }

    public void setBannerServiceConfig(AdViewConfig serviceConfig) {
        boolean debug = AppConfig.DEBUG;
        // The base-class service name is set here too, so a banner view created later passes the
        // check in initBannerView.
        this.bannerService = "appnexus";
        this.bannerServiceConfig = serviceConfig;
        if (this.bannerView != null) {
            this.bannerView.setBannerService("appnexus", serviceConfig);
        }

    }
}
