/*
 * Flattens a set of per-section sub-adapters into one ListView row sequence, with a header row
 * before each shown section and banner rows placed at chosen list rows. Public section numbers are
 * shifted by headerOffset to internal indices into sections, sectionCounts, headerIndices and
 * headerViews. Loading goes through setItemsForSection, which stores items in the sub-adapter,
 * updates sectionCounts and lets fixHeaderIndices recompute each header's row and totalRows before
 * the list is notified. getItem, getItemViewType and getView first remove banner rows from a
 * position, then find its section through headerIndices and delegate to that sub-adapter.
 * headerIndices is only allocated by init or by the sectionCount constructor when the count is
 * positive, so one of these must run before rows are requested.
 */
package nl.melveza.android.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;

import ads.view.AdViewConfig;

import nl.melveza.android.gui.AdRequestListener;

import app.ui.broadcast.BroadcastCardView;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.VMBannerView;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.TextCalloutDrawer;

/**
 * An adapter for a dynamically loading listview with headers before each section
 */
public class DynamicListViewAdapter extends BaseAdapter implements CollectableAdapter.ItemClickListener {

	/**
	 * Pairs a section index with a fractional position inside it; getRelativeOffset fills in the
	 * public index (headerOffset removed), while getView passes the internal index with offset 0.
	 */
	public static class DynamicListViewOffset {
		public Integer sectionIndex = null;
		public Float offset = null;

		public DynamicListViewOffset(final int sectionIndex, final float offset) {
			this.sectionIndex = sectionIndex;
			this.offset = offset;
		}

		public int getSectionIndex() {
			return this.sectionIndex;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("[DynamicListViewOffset");
			sb.append(" sectionIndex=").append(this.sectionIndex);
			sb.append(", offset=").append(this.offset);
			sb.append("]");
			return sb.toString();
		}
	}

	/**
	 * Receives the button clicks that sub-adapters report to onButtonClick, with the position
	 * inside the section.
	 */
	public static interface OnListItemAlertListener {
		public void onListItemAlertClicked(final CollectableAdapter collectableAdapter, final View v, final int position);
	}

	/**
	 * Implemented by clickHandler, which createSubAdapter hands to every new sub-adapter;
	 * returning true marks the click as handled.
	 */
	public interface OnSubItemClickListener {
		boolean onSubItemClick(int sectionIndex, View view, int positionInAdapter, long id);
	}

	public interface OnSubItemLongClickListener {

		/**
		 * Callback method to be invoked when an item in a sub-adapter has been clicked and held
		 * 
		 * @param sectionIndex
		 *            The section number
		 * @param view
		 *            The view within the sub-adapter that was clicked
		 * @param positionInAdapter
		 *            The position of the view within the sub-adapter
		 * @param id
		 *            The row id of the item that was clicked
		 * @return true if the callback consumed the long click, false otherwise
		 */
		public boolean onSubItemLongClick(final int sectionIndex, final View view, final int positionInAdapter, final long id);

	}

	/**
	 * The three view types match getViewTypeCount, so ListView recycles headers, items and banners
	 * separately.
	 */
	public final int VIEW_TYPE_HEADER = 0;

	public final int VIEW_TYPE_ITEM = 1;

	public final int VIEW_TYPE_BANNER = 2;

	/**
	 * Ad configurations; showBannerAt picks the one whose index equals the number of banners
	 * already placed.
	 */
	private List<AdViewConfig> adRequests = new ArrayList<AdViewConfig>();

	protected boolean alwaysNotify = false;

	protected boolean ascending = true;

	/**
	 * Banner rows in full list numbering, banners included; banners holds the matching views in
	 * the same order, so indexOf on this list finds a row's view.
	 */
	protected List<Integer> bannerPositions = new ArrayList<Integer>();

	protected List<VMBannerView> banners = new ArrayList<VMBannerView>();

	private boolean animateChanges;

	/**
	 * Number of search keywords; zero means no search, and several row lookups then use
	 * sectionCounts and banner rows.
	 */
	protected int contextSearchCount = 0;

	/**
	 * Rows shown during a search, tallied like header rows: count + 1 per section with items, 1
	 * per shown empty section.
	 */
	protected int contextSearchFound = 0;

	private boolean contextSearchActive = false;

	protected String[] contextSearchItems = null;

	private Context context;

	/**
	 * Cache of inflated header views keyed by internal section index; created on demand by
	 * getView.
	 */
	private SparseArray<BroadcastCardView> headerViews = null;

	protected int endHour = 0;

	/**
	 * Always equal to the number of banner positions; getCount adds it to totalRows.
	 */
	protected int extraRows;

	private int firstSection;

	private int headerLayout;

	/**
	 * Shift from a public section number to an internal index; init replaces this default with
	 * -startHour when startHour is not positive, else 0.
	 */
	protected int headerOffset = 2;

	/**
	 * For each internal section, the list row of its header counted without banners, or -1 when
	 * the section is hidden.
	 */
	private int[] headerIndices = null;

	protected boolean hideHeaders = false;

	private int hoursRange;

	private OnListItemAlertListener itemAlertListener = null;

	private LayoutInflater inflater = null;

	protected boolean showEmptySections = true;

	private boolean keepHeaders = true;

	private AdapterView.OnItemClickListener onItemClickListener = null;

	private AdapterView.OnItemLongClickListener onItemLongClickListener = null;

	private boolean dividersVisible = false;

	private boolean headersSticky = true;

	protected boolean showHeaders;

	private boolean showFooters;

	private boolean loadingEnabled = true;

	/**
	 * Item count per internal section, read by fixHeaderIndices and the position helpers.
	 */
	private SparseIntArray sectionCounts = new SparseIntArray();

	private SparseIntArray sectionSizes = null;

	protected int sectionCount;

	private String[] sectionIds;

	private String[] sectionTitles;

	protected ArrayList<ContentItemAdapter> sections = new ArrayList<ContentItemAdapter>();

	protected int startHour = 0;

	/**
	 * Section rows without banners; fixHeaderIndices overwrites it with its own sum.
	 */
	protected int totalRows;

	private int adapterCount = 0;

	private int dividerHeight = 0;

	private boolean loadMore;

	private boolean bannerBottomLine = false;

	/**
	 * Seconds bounding the shown sections, set by updateInternalState; swapped when not ascending.
	 */
	private long rangeStart = 0;

	private long rangeEnd = 0;

	private long timeOffset = 0;

	/**
	 * Hook for subclasses; returning false makes getView set the section title itself.
	 */
	public boolean bindHeaderView(BroadcastCardView headerView, int position, DynamicListViewOffset dlvOffset) {
		return false;
	}

	/**
	 * Hook passed to every new sub-adapter as its require-media flag.
	 */
	public boolean hasCustomHeader() {
		return false;
	}

	/**
	 * Together with isEnabled returning false, ListView treats no row as clickable; clicks reach
	 * listeners through the sub-adapter handlers at the end.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public void setItemAlertListener(final OnListItemAlertListener listener) {
		this.itemAlertListener = listener;
	}

	/**
	 * Applies to banners already created; addBanner reads the flag for later ones.
	 */
	public void setBannerBottomLine(boolean enabled) {
		bannerBottomLine = enabled;
		if (!banners.isEmpty()) {
			for (VMBannerView bannerView : banners) {
				bannerView.setBottomLineEnabled(bannerBottomLine);
			}
		}

	}

	/**
	 * Only banners already created and already holding layout params are changed; banners added
	 * later do not get these margins.
	 */
	public void setBannerMargins(int topMargin, int bottomMargin, int sideMargin) {
		if (banners.isEmpty())
			return;
		for (VMBannerView bannerView : banners) {
			LinearLayout.LayoutParams orig = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
			if (orig != null) {
				orig.leftMargin = sideMargin;
				orig.rightMargin = sideMargin;
				orig.topMargin = topMargin;
				orig.bottomMargin = bottomMargin;
				bannerView.setLayoutParams(orig);
				bannerView.setBannerSideMargin(sideMargin);
			}
		}
	}

	/**
	 * Appends the request even if already present; showBannerAt later picks requests by banner
	 * order.
	 */
	public void addAdRequest(String placementId, AdViewConfig request) {
		adRequests.add(request);
	}

	/**
	 * The value goes to each existing sub-adapter as its layout id, and createSubAdapter passes it
	 * to new ones.
	 */
	public void setFirstSection(final int which) {
		firstSection = which;
		if (sections != null) {
			for (int i = 0; i < sectionCount; i++) {
				CompactCollectableAdapter subAdapter;
				if (sections.size() > i)
					subAdapter = (CompactCollectableAdapter) sections.get(i);
				else
					subAdapter = null;
				if (subAdapter != null)
					subAdapter.setLayoutId(firstSection);
			}
		}
	}

	/**
	 * Applies keywords to every sub-adapter, then rebuilds header rows from the filtered counts;
	 * null or an empty array ends the search and zero keywords makes getCount use totalRows again.
	 */
	public void setContextSearchItems(final String[] items) {
		contextSearchItems = items;
		contextSearchCount = items == null ? 0 : items.length;
		contextSearchActive = contextSearchCount > 0;
		contextSearchFound = 0;
		if (sections != null && sections.size() > 0) {
			int items_found = 0;
			for (int i = 0; i < sections.size(); i++) {
				ContentItemAdapter sub_adapter = sections.get(i);
				if (sub_adapter != null) {
					sub_adapter.setFilterKeywords(items);
					final int item_count = sub_adapter.getCount();
					// Same row rule as fixHeaderIndices: with counts 3, 0, 2 and empty sections
					// shown, headers land on rows 0, 4 and 5, and the tally reaches 8.
					headerIndices[i] = item_count == 0 && !showEmptySections ? -1 : items_found;
					if (item_count == 0 && !showEmptySections) {
						items_found += 0;
					} else if (item_count == 0 && showEmptySections) {
						items_found++;
					} else {
						items_found += item_count + 1;
					}
					// The raw filtered count is stored, so a shown empty section is 0 here.
					sectionCounts.put(i, item_count);
					if (showEmptySections && item_count == 0) {
						contextSearchFound++;
					} else if (!showEmptySections && item_count == 0) {
						contextSearchCount += 0;
					} else {
						contextSearchFound += item_count + 1;
					}
					sub_adapter.notifyDataSetChanged();
				}
			}
		}
		// Notifies even when there are no sections, so a cleared search redraws.
		notifyDataSetChanged();
	}

	public void setShowHeaders(boolean doShow) {
		showHeaders = doShow;
	}

	public void setHeaderLayout(int resourceId) {
		headerLayout = resourceId;
	}

	/**
	 * fixHeaderIndices does not read headerOffset, so this notifies only when stored header rows
	 * differed from what sectionCounts gives.
	 */
	public void setHeaderOffset(int offset) {
		headerOffset = offset;
		if (fixHeaderIndices()) {
			notifyDataSetChanged();
		}
	}

	public void setLoadingEnabled(final boolean loadingEnabled) {
		this.loadingEnabled = loadingEnabled;
	}

	/**
	 * Takes a public index. A section that already has an adapter and a visible header is updated
	 * in place; a hidden or missing one gets a provisional header row, an adapter, and gap
	 * adapters so that list indices line up.
	 */
	public void setItemsForSection(final int sectionIndex, final List<VMContentItem> newItems) {
		int tempSectionIndex = sectionIndex + headerOffset;
		if (sections.size() > tempSectionIndex && (tempSectionIndex < 0 || headerIndices.length <= tempSectionIndex || headerIndices[tempSectionIndex] != -1)) {
			// Existing adapter
			ContentItemAdapter sub_adapter = (tempSectionIndex < sections.size()) ? sections.get(tempSectionIndex) : null;
			// A shown empty section occupies one row, so its old count is taken as 1 before it is
			// subtracted.
			int oldCount = sub_adapter == null ? 0 : sub_adapter.getCount();
			if (oldCount == 0 && showEmptySections)
				oldCount = 1;
			// The guard keeps totalRows from going negative; fixHeaderIndices at the end replaces
			// it anyway.
			if (totalRows > 0) {
				totalRows -= oldCount;
			}
			if (sub_adapter != null)
				sub_adapter.setItems(newItems);
			int newItemsCount = sub_adapter == null ? 0 : sub_adapter.getCount();
			if (newItemsCount == 0 && showEmptySections) {
				newItemsCount = 1;
			}
			// A shown empty section is stored as 1 here, so fixHeaderIndices treats it as a
			// section with one item.
			sectionCounts.put(tempSectionIndex, newItemsCount);
			totalRows += newItemsCount;

		} else {
			// Grows headerIndices to fit the slot and sets a provisional header row equal to the
			// item count of all earlier sections, headers not counted; with earlier counts 3 and 2
			// it is 5.
			if (newItems != null && headerIndices != null) {
				if (tempSectionIndex >= headerIndices.length) {
					headerIndices = Arrays.copyOf(headerIndices, tempSectionIndex + 1);
				}
				headerIndices[tempSectionIndex] = 0;

				if (tempSectionIndex > 0) {
					for (int i = 0; i < tempSectionIndex; i++) {
						if (sections.size() > i) {
							headerIndices[tempSectionIndex] += sections.get(i).getCount();
						}
					}
				}
			}
			ContentItemAdapter sub_adapter;
			// An adapter already in the slot is reused with the new items; otherwise a new one is
			// created holding them.
			if (sections.size() <= tempSectionIndex) {
				sub_adapter = null;
			} else {
				sub_adapter = (CompactCollectableAdapter) sections.get(tempSectionIndex);
			}
			if (sub_adapter == null) {
				sub_adapter = (ContentItemAdapter) createSubAdapter(loadMore, newItems, firstSection, context);
			} else {
				sub_adapter.setItems(newItems);
			}

			// Fills sections up to sectionCount inclusive. The new adapter goes at its own slot
			// and freshly created empty adapters fill every gap, so indices stay aligned with
			// headerIndices. An adapter that already had its slot keeps it, with its new count.
			if (sections.size() <= sectionCount) {
				while (sections.size() <= sectionCount) {
					int adapterIndex = sections.size();
					if (adapterIndex == tempSectionIndex) {
						sections.add(tempSectionIndex, sub_adapter);
						sectionCounts.put(tempSectionIndex, sub_adapter.getCount());

						totalRows += sub_adapter.getCount();
						sub_adapter = null;
					} else {
						final ContentItemAdapter emptyAdapter = (ContentItemAdapter) createSubAdapter(loadMore, null, firstSection, context);
						sectionCounts.put(adapterIndex, emptyAdapter.getCount());
						sections.add(adapterIndex, emptyAdapter);
					}
				}
			}
			// Reached when the slot already existed, so the fill loop did not place this adapter.
			if (sub_adapter != null && tempSectionIndex < sections.size()) {
				sections.set(tempSectionIndex, sub_adapter);
				sectionCounts.put(tempSectionIndex, sub_adapter.getCount());
				totalRows += sub_adapter.getCount();
			}
		}
		// Header rows and totalRows are recomputed from sectionCounts after every change, and the
		// list is told of the section's new rows even when no header moved (the last section).
		fixHeaderIndices();
		notifyDataSetChanged();
	}

	/**
	 * Read only by updateInternalState, so a change takes effect on the next init.
	 */
	public void setAscending(final boolean flag) {
		ascending = flag;
	}

	public void setShowFooters(final boolean showFooters) {
		this.showFooters = showFooters;
	}

	public void setAnimateChanges(final boolean doAnimate) {
		this.animateChanges = doAnimate;
	}

	/**
	 * Index -1 resets: every banner view is hidden, its ad released and detached from its parent,
	 * and positions and extraRows cleared; adRequests is kept. A row that already has a banner is
	 * ignored.
	 */
	public void addBanner(final int atIndex, AdViewConfig adRequest, final boolean doNotify) {
		if (atIndex == -1) {
			// Reset
			if (banners != null && !banners.isEmpty()) {
				for (VMBannerView bannerView : banners) {
					bannerView.setVisibility(View.GONE);
					bannerView.releaseAd();
					ViewGroup bannerParent = (ViewGroup) bannerView.getParent();
					if (bannerParent != null)
						bannerParent.removeView(bannerView);
				}
				banners.clear();
			}
			bannerPositions.clear();
			extraRows = 0;
			return;
		}
		if (bannerPositions.contains(atIndex))
			return;
		bannerPositions.add(atIndex);
		extraRows = bannerPositions.size();
		if (!adRequests.contains(adRequest))
			adRequests.add(adRequest);
		// The same padding is passed to the banner view and set as its side margin below.
		final int padding = context.getResources().getDimensionPixelSize(R.dimen.vm_standard_padding);
		final VMBannerView bv = new VMBannerView(EllaNoApp.getInstance().getCurrentActivity(), adRequest, padding, true);
		bv.setBottomLineEnabled(bannerBottomLine);
		// Without a request the banner neither resizes nor contacts an ad service.
		if (adRequest == null) {
			bv.setDoResizeBanner(false);
		} else {
			bv.setBannerMargins(context.getResources().getDimensionPixelSize(R.dimen.vm_bannerview_side_margin), context.getResources().getDimensionPixelSize(
					R.dimen.vm_bannerview_bottom_margin));
			// Both outcomes collapse the banner the same way: margins zeroed, ad text hidden, view
			// set to GONE.
			adRequest.setAdListener(new AdRequestListener() {

				@Override
				public void onAdLoaded(NativeAdResponse nativeAdResponse) {
					bv.setBannerMargins(0, 0);
					bv.setAdTextVisible(false);
					bv.setVisibility(View.GONE);
				}

				@Override
				public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
					bv.setBannerMargins(0, 0);
					bv.setAdTextVisible(false);
					bv.setVisibility(View.GONE);
				}
			});
			bv.setBannerService("appnexus", adRequest);
		}
		bv.setBannerSideMargin(padding);
		banners.add(bv);
		// Passing false lets a caller add several banners and notify once.
		if (doNotify) {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Hours per section; updateInternalState multiplies it by 3600 to get section length in
	 * seconds.
	 */
	public void setHoursRange(final int hours) {
		this.hoursRange = hours;
	}

	/**
	 * Only stores the count and reserves room for count + 1 adapters; it neither creates adapters
	 * nor resizes headerIndices.
	 */
	public void setSectionCount(final int count) {
		sectionCount = count;
		sections.ensureCapacity(count + 1);
	}

	public void setLoadMore(final boolean flag) {
		this.loadMore = flag;
	}

	public void setShowEmptySections(final boolean flag) {
		showEmptySections = flag;
	}

	public void setHeadersSticky(final boolean headersSticky) {
		this.headersSticky = headersSticky;
	}

	public void setDividersVisible(final boolean dividersVisible) {
		this.dividersVisible = dividersVisible;
	}

	public void setKeepHeaders(final boolean keepHeaders) {
		this.keepHeaders = keepHeaders;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	public void setAlwaysNotify(boolean always) {
		alwaysNotify = always;
	}

	public void setHideHeaders(final boolean flag) {
		hideHeaders = flag;
	}

	/**
	 * Converts hours to seconds: 2 becomes 7200.
	 */
	public void setTimeOffset(final long hours) {
		timeOffset = hours * 3600;
	}

	/**
	 * After this the cache is gone; the next getView creates a new one and inflates fresh header
	 * views.
	 */
	public void releaseHeaderViews() {
		if (headerViews != null) {
			for (int i = headerViews.size() - 1; i >= 0; i--) {
				headerViews.remove(i);
			}
			headerViews = null;
		}
	}

	/**
	 * setHeaderView only fills empty slots, so clearing the slot is what lets getView store a
	 * newly inflated header; headerViews must already exist.
	 */
	public void invalidateHeaderView(final int sectionIndex) {
		if (headerViews.get(sectionIndex) != null)
			headerViews.put(sectionIndex, null);
	}

	/**
	 * The date text appears only when showTime is set; the time comes from the item's selected
	 * broadcast start, or is null for a null item.
	 */
	public void bindItemDetails(final TextCalloutDrawer textCalloutDrawer, final DynamicListViewOffset dlvOffset, final long showDayOffset, final VMContentItem item,
			final boolean showTime) {
		String dateText = !showTime ? null : Util.formatDisplayDate(showDayOffset, true, false, false);
		textCalloutDrawer.setTexts(dateText, item == null ? null : Util.formatTime(item.getSelectedBroadcast().getStart()));
	}

	/**
	 * Sets keys 0 to size - 1 to null but keeps the map, so setHeaderView can fill those slots
	 * again.
	 */
	public void clearHeaderViews() {
		if (headerViews != null) {
			for (int i = headerViews.size() - 1; i >= 0; i--) {
				headerViews.put(i, null);
			}
		}
	}

	@Override
	public int getCount() {
		// Banner rows come on top of section rows, except during a search, when the filtered
		// row count is used alone.
		return contextSearchActive ? contextSearchFound : totalRows + extraRows;
	}

	/**
	 * Banner rows have no item; any other row is first shifted down by the number of banners above
	 * it, so with banners at 3 and 7, row 9 becomes 7.
	 */
	@Override
	public Object getItem(int position) {
		if (!bannerPositions.isEmpty()) {
			if (bannerPositions.contains(position)) {
				return null;
			}
			int orig_pos = position;
			for (int bannerPos : bannerPositions) {
				if (orig_pos > bannerPos)
					position--;
			}
		}
		// With headers at rows 0 and 4 and counts 3 and 2, row 5 falls in section 1 starting at 5,
		// giving its item 0; row 0 gives section 0's item 0.
		for (int i = 0; i < getSectionCount(); i++) {
			int count = 0;
			if (contextSearchCount == 0)
				count = sectionCounts.get(i);
			else
				count = sections.get(i).getCount();
			// A section's items follow its header row, as getView shows them, and a hidden section
			// has no rows. A header row's item is its section's first item (null when empty).
			if (headerIndices[i] == -1)
				continue;
			int start_pos = headerIndices[i] + 1;
			int items_count = start_pos + count;
			if (position < items_count) {
				ContentItemAdapter sub_adapter = sections.get(i);
				if (sub_adapter == null) {
					throw new IllegalStateException("Expected a non-null subAdapter!");
				}
				return sub_adapter.getItem(Math.max(position - start_pos, 0));
			}
		}
		return null;
	}

	/**
	 * With hasStableIds true, the id of a row is its position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Always false, so ListView never shows an empty view for this adapter.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Banner rows are told apart only outside a search; during a search positions are used
	 * unshifted.
	 */
	@Override
	public int getItemViewType(int position) {
		int tempPosition = position;
		if (contextSearchCount == 0 && !bannerPositions.isEmpty()) {
			if (bannerPositions.contains(tempPosition)) {
				return VIEW_TYPE_BANNER;
			}
			int orig_pos = tempPosition;
			for (int banner_pos : bannerPositions) {
				if (orig_pos > banner_pos)
					tempPosition--;
			}
		}
		// With headers [0, 4, -1, 6], row 5 is past section 0 (next header 4), lies in section 1
		// because section 2 is skipped and the next header is 6, so it is an item; row 6 is
		// section 3's header.
		for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {

			int header_position = headerIndices[sectionIndex];
			if (header_position != -1) {
				int next_position_idx = 1 + sectionIndex;
				// Skips hidden sections to find the next visible header. Rows before it belong to
				// this section; otherwise the scan goes on. Header indices are list rows that
				// already count the headers, so the position is compared as it is.
				while (next_position_idx < headerIndices.length && headerIndices[next_position_idx] == -1) {
					next_position_idx++;
				}
				int next_header_position = -1;
				if (next_position_idx < headerIndices.length) {
					next_header_position = headerIndices[next_position_idx];
				}
				if (tempPosition == header_position) {
					return VIEW_TYPE_HEADER;
				} else {
					if (next_header_position == -1 || tempPosition < next_header_position) {
						return VIEW_TYPE_ITEM;
					}
				}
			}
		}
		// Rows before the first shown header are reported as headers.
		return VIEW_TYPE_HEADER;
	}

	/**
	 * Banner rows return their banner view with full-width, wrap-height list params; header rows
	 * return a cached or newly inflated header; item rows are converted to a position inside a
	 * sub-adapter and drawn by it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
			inflater = LayoutInflater.from(context);
		if (contextSearchCount == 0 && !bannerPositions.isEmpty()) {
			if (bannerPositions.contains(position)) {
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				int bannerIndex = bannerPositions.indexOf(position);
				VMBannerView banner = banners.get(bannerIndex);
				banner.setLayoutParams(lp);
				return banner;
			}
			int orig_pos = position;
			for (int bannerPos : bannerPositions) {
				if (orig_pos > bannerPos)
					position--;
			}
		}
		if (headerViews == null) {
			headerViews = new SparseArray<BroadcastCardView>();
		}
		int sectionIndex = -1;
		for (int i = 0; i <= sectionCount; i++) {
			final int header_position = headerIndices[i];
			if (header_position != -1) {
				int next_position_idx = 1 + i;
				while (next_position_idx < headerIndices.length && headerIndices[next_position_idx] == -1 && next_position_idx < headerIndices.length) {
					next_position_idx++;
				}
				int next_header_position = -1;
				if (next_position_idx < headerIndices.length) {
					next_header_position = headerIndices[next_position_idx];
				}
				if (position == header_position) {

					// Orientation is tagged on each header view as 0 for landscape and 1 for
					// portrait; a recycled header tagged otherwise is dropped and its cache slot
					// cleared.
					Integer orientation = VertigoUI.getInstance().isLandscape() ? 0 : 1;
					boolean orientationChanged = convertView != null && convertView.getTag() != null && convertView instanceof BroadcastCardView
							&& ((Integer) convertView.getTag()).intValue() != orientation;
					// getHeaderView adds headerOffset back, so this reads the same key i that
					// setHeaderView writes.
					BroadcastCardView headerView = orientationChanged ? null : (BroadcastCardView) getHeaderView(i - headerOffset);
					if (orientationChanged) {
						invalidateHeaderView(i);
					}
					if (headerView == null) {
						headerView = (BroadcastCardView) SafeInflater.inflateWithRetry(inflater, headerLayout, parent, false);
						setHeaderView(i, headerView);
						((View) headerView).requestLayout();
					}
					// sectionTitles is indexed by the internal index; without enough titles the
					// header reads "Section" plus that index.
					if (sectionTitles != null && sectionTitles.length > i) {
						boolean handled = bindHeaderView(headerView, position, new DynamicListViewOffset(i, 0));
						if (!handled) {
							headerView.setPrimaryText(sectionTitles[i]);
						}
					} else {
						headerView.setPrimaryText("Section " + i);
					}
					View headerResult = (View) headerView;
					headerResult.setTag(orientation);
					return headerResult;
				} else {
					// Turns the list row into an index within the section by dropping the header
					// and everything before it: header 4, row 6 gives index 1.
					if (position != next_header_position && (next_header_position == -1 || position < next_header_position)) {
						if (next_header_position == -1 || next_header_position > 0) {
							position -= header_position + 1;
						} else {
							position--;
						}
						sectionIndex = i;
						break;
					}
				}
			}
		}
		// Header, banner and plain text views are not passed on, so sub-adapters never get a view
		// of another kind to recycle.
		if (convertView instanceof VMTextView || convertView instanceof BroadcastCardView || convertView instanceof VMBannerView) {
			convertView = null;
		}
		if (sectionIndex > -1) {
			// The index is clamped to the last existing adapter.
			int listSectionIndex = sectionIndex;
			while (listSectionIndex >= sections.size()) {
				listSectionIndex--;
			}
			ContentItemAdapter adapter = sections.get(listSectionIndex);
			int currentCount = adapter.getCount();
			// While the index is past the adapter's items, it becomes that adapter's last index
			// (currentCount - 1) and the next adapter with items is taken: index 5 with 3 items
			// becomes 2 in the next adapter; the walk stops at an empty or missing adapter.
			while (currentCount <= position) {
				listSectionIndex++;
				position -= position - currentCount + 1;
				if (sections.size() > listSectionIndex) {
					if (sections.get(listSectionIndex).getCount() != 0) {
						adapter = sections.get(listSectionIndex);
						currentCount = adapter.getCount();
					} else {
						break;
					}
				} else {
					break;
				}
			}
			// A negative index in section 1 is drawn with section 0's adapter, and any negative
			// index is drawn as 0.
			ContentItemAdapter adapterToUse = position < 0 && sectionIndex == 1 ? sections.get(0) : adapter;
			return adapterToUse.getViewWithCheckbox(position < 0 ? 0 : position, convertView, parent, false);
		}
		// Returned when no section holds the row; it shows text only in beta builds.
		TextView dummy_result = new TextView(context);
		if (AppConfig.IS_BETA) {
			dummy_result.setText("BUG!");
		}
		return dummy_result;
	}

	/**
	 * Makes sure that sub-adapters exist up to the specified section (header offset included)
	 * 
	 * @param sectionIndex
	 *            the index of the section
	 * @return always null
	 */
	public ContentItemAdapter ensureSection(final int sectionIndex) {
		// Compares the given index with the adapter count but creates adapters through
		// sectionIndex + headerOffset: with 2 adapters, headerOffset 2 and index 3, adapters 2 to
		// 5 are added, each with count 0.
		int len = sections.size();
		if (len <= sectionIndex) {
			sections.ensureCapacity(sectionIndex + 1);
			int tempSectionIndex = sectionIndex + headerOffset;
			for (int i = 0; i <= tempSectionIndex; i++) {
				if (sections.size() <= i) {
					CompactCollectableAdapter newSection = createSubAdapter(false, null, firstSection, context);
					sections.add(newSection);
					sectionCounts.put(i, 0);
				}
			}
			// Slots for new sections are set to -1, so they stay hidden until fixHeaderIndices
			// runs.
			if (headerIndices.length < sections.size()) {
				int[] newHeaderIndices = new int[sections.size()];
				for (int i = 0; i < headerIndices.length; i++) {
					newHeaderIndices[i] = headerIndices[i];
				}
				for (int i = headerIndices.length; i < sections.size(); i++) {
					newHeaderIndices[i] = -1;
				}
				headerIndices = newHeaderIndices;
			}
		}

		return null;
	}

	/**
	 * Counts header plus items for each earlier internal section, hidden ones included, and no
	 * banners: headerOffset 2 with counts 3 and 0 gives row 5 for public section 0.
	 */
	public int getPositionForSection(final int sectionIndex) {
		int tempSectionIndex = sectionIndex + headerOffset;
		int pos = 0;
		for (int i = 0; i < tempSectionIndex; i++) {
			pos += 1 + sectionCounts.get(i);
		}
		return pos;
	}

	/**
	 * Create a new sub adapter; it always uses the adapter's own load-more flag and first section
	 */
	private CompactCollectableAdapter createSubAdapter(boolean showLastEntry, final List<VMContentItem> newItems, final int layoutId, final Context context) {
		CompactCollectableAdapter sub_adapter = new CompactCollectableAdapter(loadMore, newItems, firstSection, context, getHeaderStyle());
		// this and clickHandler are of different listener types; this receives button clicks
		// through onButtonClick, clickHandler receives row clicks.
		sub_adapter.setItemClickListener(this);
		sub_adapter.setItemLongClickListener(longClickHandler);
		sub_adapter.setItemClickListener(clickHandler);
		// Each adapter gets the next number in creation order; the counter is only reset by the
		// constructors.
		sub_adapter.setListPosition(adapterCount);
		adapterCount++;
		// Each new adapter copies the current flags; adapters created earlier keep the values they
		// were created with.
		sub_adapter.setShowEmptyPlaceholder(showEmptySections);
		sub_adapter.setHighlightBroadcasts(showHeaders);
		sub_adapter.setShowImages(loadingEnabled);
		sub_adapter.setShowDuration(loadingEnabled);
		sub_adapter.setDoChannels(showFooters);
		sub_adapter.setDoVod(animateChanges);
		sub_adapter.setShowBadges(headersSticky);
		sub_adapter.setShowAccessIcons(dividersVisible);
		sub_adapter.setShowSubtitle(keepHeaders);
		sub_adapter.setRequireMedia(hasCustomHeader());
		return sub_adapter;
	}

	/**
	 * Recompute the header index of each section
	 * 
	 * @return true if any header index was changed
	 */
	private boolean fixHeaderIndices() {
		// A hidden empty section takes 0 rows and header -1, a shown empty one 1 row, n items n +
		// 1 rows: counts 3, 0, 2 give headers 0, 4, 5 and 8 rows when empty sections are shown,
		// and 0, -1, 4 with 7 rows when not.
		int totalCount = 0;
		boolean hasChanges = false;
		int changeCount = 0;
		for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
			int count = sectionCounts.get(sectionIndex);
			boolean emptySection = count == 0 && !showEmptySections;
			if (count == 0 && showEmptySections)
				count = 1;
			else if (count > 0)
				count++;
			// Sections past the end of headerIndices add no rows.
			if (sectionIndex < headerIndices.length) {
				if (emptySection) {
					headerIndices[sectionIndex] = -1;
					changeCount++;
				} else {
					int diff = headerIndices[sectionIndex] - totalCount;
					if (diff != 0) {
						headerIndices[sectionIndex] = totalCount;
						if (sectionIndex > 0) {
							if (headerIndices[sectionIndex] < headerIndices[sectionIndex - 1]) {
								headerIndices[sectionIndex] = -1;
							}
						}
						changeCount++;
						hasChanges = true;
					}
				}
				totalCount += count;
			}
		}
		totalRows = totalCount;
		// A hidden section counts as a change every time, so callers notify whenever one exists.
		return hasChanges || changeCount > 0;
	}

	/**
	 * Get the section and the relative position within that section for a list item
	 * 
	 * @param itemIndex
	 * @return the offset, or null if the item lies beyond all sections
	 */
	public DynamicListViewOffset getRelativeOffset(int itemIndex) {
		boolean hasInsertedBanner = false;
		int totalCount = 0;
		for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
			// Each section spans its header plus its items, and a shown empty section spans 1
			// row. The first section whose running end passes the last banner position grows by
			// one row, and only once.
			int countPerSection = 1 + sectionCounts.get(sectionIndex, 0);
			// A hidden empty section is skipped without consuming any index.
			if (countPerSection == 1 && !showEmptySections) {
				continue;
			}
			if (countPerSection > 0) {
				totalCount += countPerSection;
				if (!bannerPositions.isEmpty() && (totalCount > bannerPositions.get(bannerPositions.size() - 1).intValue()) && !hasInsertedBanner) {
					countPerSection += 1;
					totalCount += 1;
					hasInsertedBanner = true;
				}
				if (itemIndex <= countPerSection - 1) {
					float offset = countPerSection > 1 ? (itemIndex) / ((float) (countPerSection - 1)) : 0f;
					return new DynamicListViewOffset(sectionIndex - headerOffset, offset);
				}
			}
			itemIndex -= countPerSection;
		}
		return null;
	}

	public int getSectionCount() {
		return sectionCount;
	}

	/**
	 * Returns an internal index: with counts 3 and 2, position 2 gives 0 and position 5 gives 1,
	 * because each section consumes count + 1; -1 past the last section.
	 */
	public int getSectionForPosition(int position) {
		int count = 0;
		for (int i = 0; i < sectionCount; i++) {
			count = sectionCounts.get(i, 0);
			if (position < count) {
				return i;
			} else {
				position -= count + 1;
			}
		}
		return -1;
	}

	/**
	 * position is a distance in rows after the last live item: live items ending at row 4 with
	 * position 3 place the banner at row 7.
	 */
	public void showBannerAt(final int position) {
		// Finds the last row of the first run of on-air items (earlier rows are skipped). The
		// banner goes that many rows further down, clamped to the last row.
		int totalRows = getCount();
		long currentTime = System.currentTimeMillis() / 1000;
		int lastLivePos = -1;
		for (int i = 0; i < totalRows; i++) {
			Object item = getItem(i);
			if (item instanceof VMContentItem) {
				VMContentItem listItem = (VMContentItem) item;
				if (listItem.getSelectedBroadcast().isAiringAt(currentTime)) {
					lastLivePos = i;
				} else if (lastLivePos > -1) {
					break;
				}
			}
		}
		if (lastLivePos > -1) {
			int bannerPos = lastLivePos + position;
			if (bannerPos >= totalRows) {
				bannerPos = totalRows - 1;
			}
			AdViewConfig bannerRequest = null;
			if (!adRequests.isEmpty()) {
				try {
					// The request is looked up by the new banner's order. Without a request for it,
					// the thrown exception is swallowed, leaving the request null.
					bannerRequest = adRequests.get(bannerPositions.size());
				} catch (Exception e) {
				}
			}
			addBanner(bannerPos, bannerRequest, true);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public DynamicListViewAdapter(Context context) {
		// No sections: headerIndices and the titles stay null until init is called.
		this(context, 0, 0, null, null);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param sectionCount
	 *            The number of sections to start with
	 * @param sectionTitles
	 *            Optionally the headers of each section
	 */
	public DynamicListViewAdapter(Context context, int sectionCount, String[] sectionTitles) {
		this(context, sectionCount, 0, null, sectionTitles);
	}

	/**
	 * 
	 * Constructor
	 * 
	 * @param context
	 * @param sectionCount
	 *            The number of sections to start with
	 * @param hoursRange
	 *            The number of hours covered by each section
	 * @param sectionIds
	 *            Optionally the ids of each section
	 * @param sectionTitles
	 *            Optionally the headers of each section
	 */
	public DynamicListViewAdapter(Context context, int sectionCount, int hoursRange, String[] sectionIds, String[] sectionTitles) {
		// Creates no sub-adapters and keeps the default headerOffset of 2; sections are filled
		// later by setItemsForSection or ensureSection.
		super();
		loadingEnabled = true;
		contextSearchActive = false;
		animateChanges = false;
		showFooters = true;
		showHeaders = true;
		adapterCount = 0;

		this.context = context;
		extraRows = 0;
		loadMore = true;
		firstSection = 0;
		headerLayout = R.layout.dynamic_loading_list_section_header;
		setSectionCount(sectionCount);
		setHoursRange(hoursRange);
		if (sectionCount > 0) {

			dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.vm_thin_layer_height) + 1;
			// One slot more than sections; rows 0 and 1 start at 0 and the rest hidden until
			// fixHeaderIndices.
			headerIndices = new int[sectionCount + 1];
			for (int i = 0; i < headerIndices.length; i++) {
				headerIndices[i] = i > 1 ? -1 : 0;
			}

			// If only one of the arrays is given, the other stays null; when both are null, empty
			// arrays sized to the sections are used.
			if (sectionIds != null || sectionTitles != null) {
				this.sectionIds = sectionIds;
				this.sectionTitles = sectionTitles;
			} else if (sectionCount > 0) {
				this.sectionIds = new String[sectionCount];
				this.sectionTitles = new String[sectionCount];
			}
			updateInternalState();
		}
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param startHour
	 *            The first section
	 * @param endHour
	 *            The last section
	 * @param hoursRange
	 *            The number of hours covered by each section
	 * @param sectionIds
	 *            Optionally the ids of each section
	 * @param sectionTitles
	 *            Optionally the headers of each section
	 * @param doChannels
	 *            The load-more flag for the sub-adapters
	 */
	public DynamicListViewAdapter(Context context, int startHour, int endHour, int hoursRange, String[] sectionIds, String[] sectionTitles, boolean doChannels) {
		// Everything section-related is set up by init.
		super();
		loadingEnabled = true;
		contextSearchActive = false;
		adapterCount = 0;
		this.context = context;
		totalRows = 0;
		init(startHour, endHour, hoursRange, sectionIds, sectionTitles, doChannels);
	}

	/**
	 * Can be called again to re-range the list. A negative startHour shifts public numbers so
	 * startHour maps to internal 0: startHour -2, endHour 5 gives 8 sections and headerOffset 2.
	 */
	public final void init(final int startHour, final int endHour, final int hoursRange, final String[] sectionIds, final String[] sectionTitles, final boolean doChannels) {
		if (context == null)
			return;
		this.startHour = startHour;
		this.endHour = endHour;
		firstSection = 0;
		headerLayout = R.layout.dynamic_loading_list_section_header;
		loadMore = doChannels;
		final int sectionCount = endHour - startHour + 1;
		if (startHour > 0) {
			headerOffset = 0;
		} else {
			headerOffset = 0 - startHour;
		}

		// Fewer ids than sections is rejected; more is allowed.
		if (sectionIds != null && sectionIds.length < sectionCount) {
			throw new RuntimeException("The number of headers is smaller than the number of sections in ctor!");
		}
		if (sectionCount >= 0)
			setSectionCount(sectionCount);
		setHoursRange(hoursRange);
		dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.vm_thin_layer_height) + 1;

		// headerIndices is only reallocated when too short, so a larger array from an earlier call
		// keeps its values.
		if (headerIndices == null || headerIndices.length <= sectionCount) {
			headerIndices = new int[sectionCount + 1];
			for (int i = 0; i < headerIndices.length; i++) {
				headerIndices[i] = i > 1 ? -1 : 0;
			}
		}

		if (sectionIds != null || sectionTitles != null) {
			this.sectionIds = sectionIds;
			this.sectionTitles = sectionTitles;
		} else if (sectionCount > 0) {
			this.sectionIds = new String[sectionCount];
			this.sectionTitles = new String[sectionCount];
		}
		// Creates missing sub-adapters and recomputes the time range.
		configureAdapters();
	}

	public synchronized View getHeaderView(int sectionIndex) {
		if (headerViews != null) {
			// Callers pass a public index; setHeaderView stores under the index with headerOffset added.
			return (View) headerViews.get(headerOffset + sectionIndex);
		}
		return null;
	}

	/**
	 * An existing header is never replaced here; invalidateHeaderView or clearHeaderViews must
	 * clear the slot first.
	 */
	private synchronized void setHeaderView(int sectionIndex, BroadcastCardView headerView) {
		if (headerView != null && headerViews != null && headerViews.get(sectionIndex) == null) {
			headerViews.put(sectionIndex, headerView);
		}
	}

	/**
	 * Appends adapters until there are sectionCount of them, adding their counts to totalRows
	 * without recomputing header rows.
	 */
	private void configureAdapters() {
		while (sections.size() < sectionCount) {
			ContentItemAdapter sub_adapter = (ContentItemAdapter) createSubAdapter(loadMore, null, firstSection, context);
			int adapterPosition = sections.size();
			final int sub_adapter_count = sub_adapter.getCount();
			sectionCounts.put(adapterPosition, sub_adapter_count);
			sections.add(adapterPosition, sub_adapter);
			totalRows += sub_adapter_count;
		}
		updateInternalState();
	}

	/**
	 * rangeStart is the day's base second plus startHour sections; rangeEnd runs to the last
	 * second of endHour's section: hoursRange 1, hours 0 to 23 give base and base + 86399.
	 */
	private void updateInternalState() {
		final long before = rangeStart;
		final int rangeSeconds = hoursRange * 3600;
		rangeStart = Util.getDateSecondsForOffset(0) + startHour * rangeSeconds;
		rangeEnd = Util.getDateSecondsForOffset(0) + endHour * rangeSeconds + (rangeSeconds - 1);
		if (!ascending) {
			long tmp = rangeStart;
			rangeStart = rangeEnd;
			rangeEnd = tmp;
		}
		if (rangeStart != before && sections.size() > 0) {
			ContentItemAdapter sub_adapter = sections.get(0);
		}
	}

	/**
	 * Returns the array itself, so changes by a caller alter this adapter's layout.
	 */
	public int[] getHeaderIndices() {
		return headerIndices;
	}

	public int getHoursRange() {
		return hoursRange;
	}

	public int getHeaderOffset() {
		return headerOffset;
	}

	/**
	 * idx is used as given, without adding headerOffset.
	 */
	public String getSectionId(int idx) {
		return sectionIds != null && sectionIds.length > idx ? sectionIds[idx] : null;
	}

	/**
	 * Takes a public index; null when it falls outside the adapters.
	 */
	public Object getSectionItem(int sectionIndex, final int positionInSection) {
		sectionIndex += headerOffset;
		if (sectionIndex < 0 || sectionIndex >= sections.size())
			return null;
		ContentItemAdapter subAdapter = sections.get(sectionIndex);
		return subAdapter == null ? null : subAdapter.getItem(positionInSection);
	}

	public String getSectionTitle(final int i) {
		int sectionIndex = i;
		sectionIndex += headerOffset;
		return sectionTitles != null && sectionTitles.length > sectionIndex ? sectionTitles[sectionIndex] : null;
	}

	/**
	 * Takes an internal index and counts every earlier section as header plus items, hidden ones
	 * included; an index past the sections gives the total.
	 */
	public int getSectionPosition(final int which) {
		int position = 0;
		for (int i = 0; i < sectionCount; i++) {
			if (which == i)
				return position;
			position += 1 + sectionCounts.get(i);
		}
		return position;
	}

	public int getSectionItemCount(int which) {
		which += headerOffset;
		if (which < 0 || which >= sections.size())
			return 0;
		ContentItemAdapter sub_adapter = sections.get(which);
		return sub_adapter == null ? 0 : sub_adapter.getCount();
	}

	/**
	 * Adds header and item rows of the sections before public section 0 to that section's live
	 * item index: headerOffset 2, counts 3 and 1, live index 2 gives 8.
	 */
	public int getCurrentPosition() {
		int position = 0;
		int animateFrom = 0;
		for (int sectionIndex = 0; sectionIndex < headerOffset; sectionIndex++) {
			position += sectionCounts.get(sectionIndex) + 1;
		}

		ContentItemAdapter collectableAdapter = sections.get(headerOffset);
		if (collectableAdapter != null)
			animateFrom = collectableAdapter.findLiveItemIndex();
		animateFrom += position;
		return animateFrom;
	}

	/**
	 * The section index is not passed on; the listener gets only the position inside the section.
	 */
	@Override
	public void onButtonClick(CollectableAdapter collectableAdapter, View view, int sectionIndex, int positionInSection) {
		if (itemAlertListener != null)
			itemAlertListener.onListItemAlertClicked(collectableAdapter, view, positionInSection);

	}

	/**
	 * Hook for subclasses; each new sub-adapter receives the returned value as its header style.
	 */
	public CollectableAdapter.ImageConfigProvider getHeaderStyle() {
		return null;
	}

	/**
	 * Maps a sub-adapter position to a list row. Only visible headers before this section are
	 * subtracted.
	 */
	private int listPosition(int sectionIndex, int positionInAdapter) {
		// With headers [0, 4, -1, 6], section 3 and index 1, two visible headers precede it,
		// giving 1 + 6 - 2 = 5; section 0 positions pass unchanged.
		int headers_before = 0;
		for (int i = sectionIndex - 1; i >= 0; i--) {
			if (headerIndices[i] > -1)
				headers_before++;
		}
		return positionInAdapter + (sectionIndex == 0 ? 0 : headerIndices[sectionIndex] - headers_before);
	}

	/**
	 * Without a listener it returns false, so the long click is not consumed.
	 */
	private OnSubItemLongClickListener longClickHandler = new OnSubItemLongClickListener() {

		@Override
		public boolean onSubItemLongClick(int sectionIndex, View view, int positionInAdapter, long id) {
			if (onItemLongClickListener != null) {
				// Mapped as in the click handler.
				return onItemLongClickListener.onItemLongClick(null, view, listPosition(sectionIndex, positionInAdapter), id);
			}
			return false;
		}
	};

	private CollectableAdapter.ItemClickListener alertHandler = new CollectableAdapter.ItemClickListener() {

		@Override
		public void onButtonClick(CollectableAdapter collectableAdapter, View view, int sectionIndex, int positionInSection) {
		}
	};

	/**
	 * Returns true once a listener has taken the click, false otherwise.
	 */
	private OnSubItemClickListener clickHandler = new OnSubItemClickListener() {

		@Override
		public boolean onSubItemClick(int sectionIndex, View view, int positionInAdapter, long id) {
			if (onItemClickListener != null) {
				// The listener is called with a null parent.
				onItemClickListener.onItemClick(null, view, listPosition(sectionIndex, positionInAdapter), id);
				return true;
			}
			return false;
		}
	};

}
