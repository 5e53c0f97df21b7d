/*
 * Turns one computed panel line into child views. For each item it picks a view type, creates or
 * reuses a wrapped article view, fills it according to the kind of article view inside, and places
 * it at the item's bounds, padded by the layout's spacing. Advertorial and banner cells attach ad
 * listeners that forward load and failure events to an optional outer listener and hide the cell
 * when an ad fails. On phones a loaded banner resizes its cell to the creative and stores that
 * size on the banner panel; a panel that already has a size uses it and skips the ad setup.
 */
package nl.melveza.android.gui.columnlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.drasalor.kit.advertisement.DKAdView;

import ads.view.AdViewConfig;

import app.config.AppConfig;

import nl.melveza.android.gui.AdRequestListener;
import common.DeviceTypes;

import editorial.ColumnLayoutInfo;
import editorial.EditorialLineAdapter;
import editorial.LineItem;

import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.melveza.android.gui.VMBannerView;
import nl.melveza.android.gui.articleview.VMEditorialPanelAdvertorialView;
import nl.melveza.android.gui.articleview.VMEditorialPanelBannerView;
import nl.melveza.android.gui.articleview.VMEditorialPanelEditorialView;
import nl.melveza.android.gui.articleview.VMWrappedArticleView;
import nl.melveza.android.views.ViewTypeMapper;
import nl.melveza.android.views.articleview.VMArticleView;

/**
 * A RelativeLayout holding one VMWrappedArticleView for each item of a VMEditorialPanelLine.
 */
public class VMEditorialPanelLineView extends RelativeLayout {

	private static final boolean DEBUG_LAYOUT = AppConfig.IS_BETA;

	/**
	 * Wrapped views for type-9 ad cells on phones, keyed by ad slot id, so rebuilds reuse them; a
	 * failed banner removes its entry by placement id.
	 */
	private SparseArray<VMWrappedArticleView> wrappedViews;
	private EditorialLineAdapter adapter = null;
	/**
	 * Optional outer listener; ad listeners read this field when each event arrives, so null turns
	 * forwarding off.
	 */
	private AdListener adListener;
	private boolean filterTabsEnabled = true;

	public VMEditorialPanelLineView(Context context, EditorialLineAdapter adapter) {
		super(context, null, 0);
		this.adapter = adapter;
		wrappedViews = new SparseArray<VMWrappedArticleView>();
	}

	/**
	 * Clears all children and then adds one wrapped view per non-null item, returning how many
	 * were added, hidden ones included. A null line or a line without layout info throws a
	 * RuntimeException; position and the two flags go only to plain article views.
	 */
	public int updateFromPanelLineInfo2(VMEditorialPanelLine line, boolean position, boolean eofhFlag, boolean eofvFlag) {

		removeAllViews();

		int totalItemsInRow = 0;
		// Only the first line gets the full spacing above its cells; later lines get half of it.
		boolean first = line != null && line.getLineNumber() == 0;
		ColumnLayoutInfo layout = (line == null) ? null : line.getLayoutInfo();
		if (layout == null) {
			throw new RuntimeException("A null layout was encountered in updateFromPanelLineInfo()");
		}

		Rect rect;
		LineItem item;
		int width, height;
		// Index of the last slot, used to mark the last cell; null items still take up their
		// index.
		int itemsInRowSize = line.size() - 1;
		// Used whenever ViewTypeMapper returns -1 for an item.
		int defaultType = adapter.getViewType();
		VMArticleView articleView;
		VMWrappedArticleView wrapped;

		for (int i = 0; i < line.size(); i++) {
			item = line.get(i);
			if (item == null) {
				continue;
			}

			// Common setup...
			RelativeLayout.LayoutParams lp;
			int spacing = layout.getItemSpacingPx(getContext());
			rect = item.bounds;
			width = rect.width();
			height = rect.height();

			int viewType = ViewTypeMapper.getViewType(item);
			if (viewType == -1) {
				viewType = defaultType;
			}

			// Begin setup for each view type...
			if (viewType == 9 && item.getSecondaryAd() != null && !DeviceTypes.isTablet(getContext())) {
				// views of type 9 are kept per ad slot
				wrapped = wrappedViews.get(item.getSecondaryAd().getSlotId());
				// Because removeAllViews ran first, a cached view is detached from this layout
				// before it is added again below.
				if (wrapped == null) {
					wrapped = VMWrappedArticleView.create(getContext(), viewType, layout, i == 0, i == itemsInRowSize);
					wrappedViews.put(item.getSecondaryAd().getSlotId(), wrapped);
				}
			} else {
				// Other view types get a new wrapped view on every rebuild.
				wrapped = VMWrappedArticleView.create(getContext(), viewType, layout, i == 0, i == itemsInRowSize);
			}
			wrapped.setContentDescription("wrappedArticleView");
			articleView = wrapped.getArticleView();

			// add the articleView as appropriate.
			if (articleView == null) {
				// No article view: only a message is built, and the wrapped view is still added at
				// the item's bounds.
				new StringBuilder().append("[updateFromPanelLineInfo] articleView is null for viewType=").append(viewType);
			} else if (articleView instanceof VMEditorialPanelAdvertorialView) {

				if (item.getSecondaryAd() != null) {
					// Final copy so the anonymous listener can hide this exact cell later.
					final VMWrappedArticleView finalWrapped = wrapped;
					item.getSecondaryAd().setAdListener(new AdRequestListener() {
						@Override
						public void onAdLoaded(AdView adView) {
							super.onAdLoaded(adView);
							if (adListener != null) {
								adListener.onAdLoaded(adView);
							}
						}

						@Override
						public void onAdLoaded(NativeAdResponse nativeAdResponse) {
							super.onAdLoaded(nativeAdResponse);
							if (adListener != null) {
								adListener.onAdLoaded(nativeAdResponse);
							}
						}

						@Override
						public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
							// GONE takes the failed advertorial out of layout, but it stays a
							// child and still counts in the return value.
							finalWrapped.setVisibility(GONE);
							if (adListener != null) {
								adListener.onAdRequestFailed(adView, resultCode);
							}
						}
					});
				}

				((VMEditorialPanelAdvertorialView) articleView).setAdvertorialInfo(item);

				wrapped.setShowMediaIndicator(false);
				wrapped.setShowPremium(false);
				// Advertorial size comes from the article view's style, not from the item bounds;
				// for example, a style height of 200 becomes 220 on a phone after the int cast.
				width = wrapped.getArticleView().getStyle().width;
				// on phones the advertorial is made 10% higher than its style
				height = !DeviceTypes.isTablet(articleView.getContext()) ? (int) (wrapped.getArticleView().getStyle().height * 1.1)
						: wrapped.getArticleView().getStyle().height;

			} else if (articleView instanceof VMEditorialPanelEditorialView) {
				((VMEditorialPanelEditorialView) articleView).setEditorialInfo((VMCollectableDetail) item.payload);

				wrapped.setShowMediaIndicator(false);
				wrapped.setShowPremium(false);

				// On phones, editorial cells keep the width from the item bounds but take their
				// height from the style.
				if (!DeviceTypes.isTablet(articleView.getContext())) {
					height = wrapped.getArticleView().getStyle().height;
				}

			} else if (articleView instanceof VMEditorialPanelBannerView) {

				final VMEditorialPanelBannerView bannerPanel = (VMEditorialPanelBannerView) articleView;

				// A null cell size means no ad has set this panel's size yet, so the ad request is
				// configured; otherwise the stored size is used.
				Rect bannerRect = bannerPanel.getCellSize();
				if (bannerRect == null) {
					if (DEBUG_LAYOUT)
						new StringBuilder().append("[updateFromPanelLineInfo] bannerView, rect=").append(item.bounds.toString())
								.append(", zone=").append(String.valueOf(item.payload));

					// The listener set here replaces any earlier one on the adapter's shared
					// banner config.
					final AdViewConfig bannerAdView = adapter.getBanner();
					final VMWrappedArticleView finalWrapped = wrapped;
					bannerAdView.setAdListener(new AdRequestListener() {
						@Override
						public void onAdLoaded(AdView adView) {
							super.onAdLoaded(adView);

							// Example: a 320x50 dp creative at density 2 gives 640x100 px; with a
							// 700 px cell and spacing 10, newW is 680 and newH is 100*680/640 =
							// 106, so the cell becomes 126 high.
							if (!DeviceTypes.isTablet(finalWrapped.getContext())) {
								// scale the creative to the cell width, keeping its aspect ratio
								int adWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adView.getCreativeWidth(),
										finalWrapped.getContext().getResources().getDisplayMetrics());
								int adHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adView.getCreativeHeight(),
										finalWrapped.getContext().getResources().getDisplayMetrics());

								int newW = finalWrapped.getLayoutParams().width - spacing * 2;
								// Multiplying before dividing keeps integer precision; the result
								// is truncated toward zero.
								int newH = adHeight * newW / adWidth;

								adView.getLayoutParams().width = newW;
								adView.getLayoutParams().height = newH;

								finalWrapped.getLayoutParams().height = spacing * 2 + newH;

								Rect newBannerRect = new Rect();
								newBannerRect.set(0, 0, newW, newH);
								// Storing the size makes later rebuilds of this panel take the
								// branch that uses bannerRect directly.
								bannerPanel.setCellSize(newBannerRect);
							} else {
								// On tablets the ad fills the cell minus the spacing on each side,
								// with no aspect-ratio scaling.
								adView.getLayoutParams().width = finalWrapped.getLayoutParams().width - spacing * 2;
								adView.getLayoutParams().height = finalWrapped.getLayoutParams().height - spacing * 2;
							}
						}

						@Override
						public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
							finalWrapped.setVisibility(GONE);
							if (adView != null) {
								// Placement ids are parsed as integers to match the slot-id keys;
								// a non-numeric id throws NumberFormatException.
								wrappedViews.remove(Integer.parseInt(adView.getPlacementID()));
							}
							if (adListener != null) {
								adListener.onAdRequestFailed(adView, resultCode);
							}
						}

						// A native response counts as a failure with INVALID_REQUEST, passing the
						// AdView found as the first child of the banner image, or null when there
						// is no banner view.
						@Override
						public void onAdLoaded(NativeAdResponse nativeAdResponse) {
							// native ads are not supported in a banner cell
							VMBannerView bannerView = bannerPanel.getBannerView();
							onAdRequestFailed(bannerView != null ? ((AdView) ((DKAdView) bannerView.getBannerImage()).getChildAt(0)) : null,
									ResultCode.getNewInstance(ResultCode.INVALID_REQUEST));
						}

					});
					bannerPanel.setBannerServiceConfig(bannerAdView);
				} else {
					width = bannerRect.width();
					height = bannerRect.height();
				}

				wrapped.setShowPremium(false);
				wrapped.setShowMediaIndicator(false);

			} else {
				if (DEBUG_LAYOUT)
					new StringBuilder().append("[updateFromPanelLineInfo] articleView, rect=").append(item.bounds.toString());
				// Only payloads of type VMCollectableDetail are shown; any other payload leaves
				// the cell GONE, but the cell is still added.
				if (item.payload instanceof VMCollectableDetail) {
					wrapped.setShowPremium(true);
					wrapped.setShowMediaIndicator(true);
					wrapped.setShowPosition(position);
					wrapped.setFilterTabsEnabled(filterTabsEnabled);
					wrapped.setDetail((VMCollectableDetail) item.payload, eofhFlag, eofvFlag);
				} else {
					wrapped.setVisibility(GONE);
				}
			}
			if (articleView != null) {
				articleView.setContentDescription("articleView");
			}
			// The cell grows by the spacing on both sides; for example, a width of 300 with
			// spacing 8 gives 316.
			lp = new RelativeLayout.LayoutParams(width + (spacing + spacing), height + (spacing + spacing));
			// A negative left margin lines the content up with rect.left. With top 0 and spacing
			// 8, the top margin is 8 on the first line and 4 on later lines.
			lp.setMargins(rect.left - spacing, rect.top + (first ? spacing : (spacing / 2)), 0 - spacing, 0 - spacing);
			addView(wrapped, lp);
			totalItemsInRow++;
		}

		return totalItemsInRow;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Only read while building plain article cells, so a change shows at the next
	 * updateFromPanelLineInfo2 call.
	 */
	public void setFilterTabsEnabled(boolean filterTabsEnabled) {
		this.filterTabsEnabled = filterTabsEnabled;
	}

}
