/*
 * Backs a list in which each row is one panel line of editorial cells. bindSeries or
 * bindCollectionItems first builds a flat list of LineItem entries from a series.
 * VMEditorialPanelLine.buildPanelLinesWithLayout then groups them into lines, and applyLines
 * stores those lines and runs prepareLayout to give every cell its bounds. getView draws each line
 * through a VMEditorialPanelLineView and attaches an ad-failure listener that removes matching
 * items and rebuilds the lines. The setters for banner position, banner and compact mode must be
 * called before binding or drawing to take effect, and getCount needs a prior bind.
 */
package editorial;

import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.ResultCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import ads.view.AdViewConfig;
import app.core.AppConfig;
import nl.melveza.android.gui.AdRequestListener;
import common.DeviceTypes;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.columnlayout.VMEditorialPanelLine;
import nl.melveza.android.gui.columnlayout.VMEditorialPanelLineView;
import nl.melveza.android.ellano.vertigo.editorial.EditorialPanelFragment;

public class EditorialLineAdapter extends BaseAdapter
{
	private final VMColumnLayoutManager layoutProvider;
	private Fragment fragment = null;
	private Context context = null;
 	/**
 	 * The rows shown by the list; null until a bind applies lines.
 	 */
 	private VMEditorialPanelLine[] lines = null;
	private AdViewConfig banner = null;
	private boolean filterTabsEnabled = true;
	private boolean showHeaders = false;
	private double totalHeight = 0;
	/**
	 * The flat cell list that every rebuild, including refresh and the ad-failure handler,
	 * regroups into lines.
	 */
	private ArrayList<LineItem> items = null;
	/**
	 * A negative value makes bindSeries skip the banner; only the sign is read.
	 */
	private int bannerPosition = -1;
	private boolean hasBanner;
	private boolean compact = false;


	
	/**
	 * Appends an advertorial cell that offers three ad sizes, with its primary slot chosen by
	 * device type and a fixed secondary slot.
	 */
	private void addBannerItem()
	{
		LineItem li = new LineItem(CellStyle.getAdvertorialItemStyle());
		ArrayList<AdSize> sizes = new ArrayList<AdSize>(Arrays.asList(new AdSize(320, 100), new AdSize(320,240), new AdSize(300, 250)));
		li.setPrimaryAd(new AdViewConfig(DeviceTypes.isTablet(context) ? 12579540 : 12579677, sizes));
		li.setSecondaryAd(new AdViewConfig(12579677, sizes));

		items.add(li);
	}
	
	public EditorialLineAdapter(Fragment fragment, Context context, VMColumnLayoutManager layoutProvider)
	{
		this.fragment = fragment;
		this.context = context;
		this.layoutProvider = layoutProvider;
		this.hasBanner = false;
		this.compact = false;
		// Ads. Banner is NULL until set.
		this.banner = null;
	}


	/**
	 * Example at cellScaling 1: cells are 300 by 250, spacing is 10 and a half row is (250-10)/2 =
	 * 120. A standard line is therefore 260 high and a half line is 130. Within a line, cells
	 * stack downward until the next one would pass the line height, and then start a new column
	 * one cellWidth plus spacing to the right.
	 */
	private void prepareLayout() {
		// Rebuild lines as though they are going to be layed out on-screen.
		ColumnLayoutInfo li = layoutProvider.getLayoutInfo();
		
		int sz = (lines == null) ? 0 : lines.length;
		// Cell metrics, scaled by the layout's cell scaling.
		double cellWidth = li.cellScaling * 300.0;
		double cellHeight = li.cellScaling * 250.0;
		double itemSpacing = li.cellScaling * 10.0;
		double fraction = (cellHeight - itemSpacing) / 2;
		
		if (AppConfig.DEBUG) {
			StringBuilder s = new StringBuilder();
			s.append("[prepareLayout] numLines=")
					.append(sz)
					.append(", cellWidthPx=")
					.append(cellWidth)
					.append(",cellHeight=")
					.append(cellHeight)
					.append(", halfRowHeight=")
					.append(fraction)
					.append(", scaledSpacing=")
					.append(itemSpacing);
		}
		
		// The totalHeight includes the top and bottom borderSpacing
		totalHeight = 2 * li.borderSpacing + (sz - 1) * itemSpacing;
		double lineHeight;
		double currentLeft, currentTop;

		// Bounds are scaled by this device factor for a value of 1, not by cellScaling, which is
		// already in the sizes.
		double density = Util.scaleByDensity(EllaNoApp.getInstance(),1);
		
		for (int i = 0; i < sz; i++) {
			VMEditorialPanelLine pli = lines[i];
			lineHeight = (pli.isStandardHeight() ? cellHeight : fraction);
			lineHeight += itemSpacing;

			// Accumulate the total height (including spacing!)
			totalHeight += lineHeight;

			currentLeft = li.borderSpacing;
			currentTop = 0;

			// Now, assign each item its bounds.
			for (int k = 0, szz = pli.size(); k < szz; k++) {
				LineItem item = pli.get(k);
				// Null items, styles or sizes are logged and skipped, so they get no bounds and do
				// not advance the offsets.
				if (item == null) {
					Log.wtf("EditorialLineAdapter", "[prepareLayout] Encountered a null item, which we'll skip!");
					continue;
				}

				CellStyle style = item.style;
				if (style == null) {
					Log.wtf("EditorialLineAdapter", "[prepareLayout] Encountered a null style, skipping item!");
					continue;
				}

				if (style.size == null) {
					Log.wtf("EditorialLineAdapter", "[prepareLayout] Encountered a null size in style, skipping item!");
					continue;
				}

				PointF scaledSize = style.getScaledSize(li.cellScaling);
				if (currentTop + scaledSize.y > lineHeight) {
					currentLeft += cellWidth + itemSpacing;
					currentTop = 0;
				}

				// A line holding a single cell starts at itemSpacing instead of borderSpacing.
				double xOffset = (szz == 1) ? itemSpacing : currentLeft;
				item.bounds = li.cellBounds(density, xOffset, currentTop, scaledSize.x, scaledSize.y);

				// Advance the offsets, of course incrementing in the storyboard spacing and line height.
				if ("standard".equals(style.name)
						|| "banner".equals(style.name)
						|| "editorial_item".equals(style.name)
						|| "advertorial_item".equals(style.name)
						|| "standardImage".equals(style.name)
						||"vertical".equals(style.name)) {
					currentLeft += scaledSize.x + itemSpacing;
				} else if ("horizontal".equals(style.name)) {
					currentTop += scaledSize.y + itemSpacing;
				}
			}
		}
	}
	
	/**
	 * A null array is stored without layout; an empty array still runs prepareLayout, which then
	 * sets only the border-based totalHeight.
	 */
	private void applyLines(VMEditorialPanelLine[] newLines) 
	{
		lines = newLines;
		
		if (newLines != null) {
			prepareLayout();
		}
	}

	public AdViewConfig getBanner() {
		return banner;
	}

	/**
	 * Delegates to the editorial panel fragment's default, and returns -1 for any other fragment.
	 */
	public int getViewType() 
	{
		if ( fragment instanceof EditorialPanelFragment ) {
			return ((EditorialPanelFragment) fragment).getDefaultViewType();
		}
		
		return -1;
	}
	
	public int getCount() {
		return lines.length;
	}

	public Object getItem(int position) {
		return (position < lines.length ? lines[position] : null);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ids are plain positions and lines are rebuilt on every bind, so an id does not follow its
	 * line.
	 */
	public boolean hasStableIds() {
		return false;
	}
	
	public View getView(int position, View convertView, final ViewGroup parent) 
	{
		// A view is reused only if it is a panel line view; the filter-tab state is copied only
		// when a view is created, so later setFilterTabsEnabled calls reach only new views.
		if ( !(convertView instanceof VMEditorialPanelLineView) ) {
			convertView = new VMEditorialPanelLineView(parent.getContext(), this);
			// and transfer the state of the tab filter
			((VMEditorialPanelLineView) convertView).setFilterTabsEnabled(filterTabsEnabled);
		}
		
		VMEditorialPanelLine pli = lines[position];
		if (pli != null) {
			ColumnLayoutInfo li = layoutProvider.getLayoutInfo();
			((VMEditorialPanelLineView)convertView).setAdListener( new AdRequestListener(){

				@Override
				public void onAdRequestFailed(AdView adView, ResultCode errorCode) {
					// Only tablets react. Every item whose secondary ad slot equals the failed
					// placement id is removed, and a non-numeric placement id makes
					// Integer.valueOf throw.
					if (adView == null || !DeviceTypes.isTablet(parent.getContext()))
						return;
					boolean removedViews = false;
					Iterator<LineItem> itemIter = items.iterator();
					LineItem item;
					while(itemIter.hasNext()){
						item = itemIter.next();
						if(null != item && null != item.getSecondaryAd() && item.getSecondaryAd().getSlotId() == Integer.valueOf(adView.getPlacementID())){
							itemIter.remove();
							removedViews = true;
						}
					}
					if(!removedViews)
						return;
					
					// The new lines are built from the reduced items first; the list is then
					// notified once with zero lines and once with the rebuilt ones.
					VMEditorialPanelLine[] resetLines = VMEditorialPanelLine.buildPanelLinesWithLayout(layoutProvider, items);
					applyLines(new VMEditorialPanelLine[0]);
					notifyDataSetChanged();
					
					applyLines(resetLines);
					notifyDataSetChanged();
					
				}});
			
			((VMEditorialPanelLineView)convertView).updateFromPanelLineInfo2(pli, showHeaders, compact, hasBanner);
			int itemSpacing = (li == null) ? 0 : li.getItemSpacingPx(context);
			// NOTE: Compat
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// Apply height to set heights for the list items based on the spacing and height
				int lineHeight = itemSpacing;
				lineHeight += layoutProvider.getLayoutInfo().getCellHeightPx(context, !pli.isStandardHeight());
				
				if (position == 0) {
					lineHeight -= itemSpacing / 2;
				}
				
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
				if ( params == null ) {
					convertView.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.FILL_PARENT, 
							lineHeight));
				} else {
					params.height = lineHeight;
				}
			} // NOTE End: Compat
 		}
		return convertView;
	}

	/**
	 * The layout is recalculated before regrouping, so a width change reaches the lines. With no
	 * items the previous lines remain.
	 */
	public void refresh() 
	{
		// Load editorial panel and refresh
		if (layoutProvider != null) {
			layoutProvider.recalculateLayout();
			if (items != null && items.size() > 0) {
				applyLines(VMEditorialPanelLine.buildPanelLinesWithLayout(layoutProvider, items));
			} else {
				boolean debug = AppConfig.DEBUG;
			}
		}
	}
	
	/**
	 * The stored banner is read only by bindCollectionItems, so it must be set before that bind to
	 * reach the banner cell.
	 */
	public void setBanner(AdViewConfig banner)
	{
		String message = "[setBanner(" + String.valueOf(banner) + ")]";
		this.banner = banner;
		notifyDataSetChanged();
	}

	public void setBannerPosition(int position) {
		bannerPosition = position;		
	}


	public void setFilterTabsEnabled(boolean filterTabsEnabled) {
		this.filterTabsEnabled = filterTabsEnabled;
	}


	/**
	 * Needs at least one collectable, because only the first one's first collection is read; an
	 * empty array throws.
	 */
	public void bindSeries(VMSeriesItem series) {
		if (series == null
				|| series.defaultCollection == null
				|| series.defaultCollection.collectables == null) {
			return;
		}
		LineItem bannerItem = bannerPosition >= 0 ? new LineItem(CellStyle.getBannerStyle()) : null;
		items = new ArrayList<LineItem>();
		VMCollectableCollection rootCollection = series.defaultCollection.collectables[0].getFirstCollection();
		if (rootCollection == null) {
			// A first detail without a collection shows no cells.
			applyLines(VMEditorialPanelLine.buildPanelLinesWithLayout(layoutProvider, items));
			return;
		}
		rootCollection.sortCollectablesByOriginalPosition();
		int firstPhotoPosition = -1;
		for (int nCollectable = 0; nCollectable < rootCollection.collectables.length; nCollectable++) {
			VMCollectableDetail collectableDetail = rootCollection.collectables[nCollectable];
			// Giveaways become standard-image cells and the first one's index is recorded. Other
			// available details take a style from their settings, and the rest are dropped.
			if (collectableDetail.isGiveaway()) {
				LineItem li = new LineItem(CellStyle.getStandardImageStyle());
				li.payload = collectableDetail;
				items.add(li);
				if (firstPhotoPosition == -1) {
					firstPhotoPosition = items.size() - 1;
				}
			} else if (collectableDetail.isAvailable()) {
				CellStyle style = CellStyle.findStyleFromSettings(collectableDetail.settings);
				LineItem li = new LineItem(style);
				li.payload = collectableDetail;
				items.add(li);
			}
		}
		if (bannerItem != null) {
			// Insert the banner two cells after the first photo, or at position 5 when there is none
			int bannerIndex = firstPhotoPosition > -1 ? firstPhotoPosition + 2 : 5;
			if (bannerIndex < items.size()) {
				items.add(bannerIndex, bannerItem);
			}
		}
		applyLines(VMEditorialPanelLine.buildPanelLinesWithLayout(layoutProvider, items));
	}


	/**
	 * Only top-level collectables 1 and 2 are read, each through its first collection in original
	 * order.
	 */
	public void bindCollectionItems(VMSeriesItem seriesItem, boolean forceEditorial) {
		if (seriesItem == null || seriesItem.defaultCollection == null || seriesItem.defaultCollection.collectables == null) {
			return;
		}
		items = new ArrayList<LineItem>();
		VMCollectableDetail[] detailData = seriesItem.defaultCollection.collectables;
		for (int nCollectable = 0; nCollectable < detailData.length; nCollectable++) {
			VMCollectableDetail collectableDetail = detailData[nCollectable];
			if (nCollectable == 1 || nCollectable == 2) {
				VMCollectableCollection collection = collectableDetail.getFirstCollection();
				if (collection != null) {
					VMCollectableDetail[] cds = collection.sortedCollectablesByOriginalPosition(true);
					LineItem li = null;
					for (int nCollectable2 = 0; nCollectable2 < cds.length; nCollectable2++) {
						VMCollectableDetail cd = cds[nCollectable2];
						if (cd != null) {
							// Per collection, the first detail with a valid series key becomes an
							// editorial cell at the front of the list, so collection 2's cell ends
							// up before collection 1's. Later keyed details fall through to the
							// availability check.
							if (cd.hasValidSeriesKey() && li == null) {
								li = new LineItem(CellStyle.getEditorialItemStyle());
								li.payload = cd;
								items.add(0, li);
							} else if (cd.isAvailable()) {
								CellStyle style = null;
								if (!forceEditorial) {
									style = CellStyle.findStyleFromSettings(cd.settings);
								} else {
									// With forceEditorial, collection 2's cells get a null style,
									// which prepareLayout skips.
									if (nCollectable == 1) {
										style = CellStyle.getStandardStyle();
									}
								}
								LineItem item = new LineItem(style);
								item.payload = cd;
								items.add(item);
							}
						}
					}
				}
			}
		}
		if (!items.isEmpty()) {
			LineItem bannerItem = new LineItem(CellStyle.getBannerStyle());
			bannerItem.setSecondaryAd(getBanner());
			// Example: 5 items put the banner at index 3, and addBannerItem then appends an
			// advertorial cell, giving 7 cells.
			if (items.size() > 3) {
				items.add(3, bannerItem);
			} else {
				items.add(bannerItem);
			}
			addBannerItem();
		}
		applyLines(VMEditorialPanelLine.buildPanelLinesWithLayout(layoutProvider, items));
	}

	public void setHasBanner(boolean hasBanner) {
		this.hasBanner = hasBanner;
		
	}

	public void setShowHeaders(boolean showHeaders)
	{
		this.showHeaders = showHeaders;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}
}
