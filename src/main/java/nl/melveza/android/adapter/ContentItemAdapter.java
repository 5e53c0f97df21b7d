/*
 * Adapts a list of content items to list rows, optionally narrowed by search keywords. When
 * keywords are set, getCount and countItems rebuild the filteredItems cache whenever the keywords
 * differ from the snapshot taken at the last filter run, and getItem and getView then index that
 * cache instead of the full list. getView recycles inflated rows through an ItemViewHolder holding
 * layout mode and a cache key, so an unchanged row is not rebound. It returns a single text row
 * when nothing is left to show and a placeholder is wanted. Clicks and long clicks go to listeners
 * along with this adapter's position in an outer list.
 */
package nl.melveza.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.core.CrashlyticsLogger;
import app.support.ImageSize;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.view.VMTextView;
import nl.melveza.android.R;
import nl.melveza.android.gui.VMBannerView;
import nl.melveza.android.gui.ItemViewHolder;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class ContentItemAdapter extends CollectableAdapter {
  /**
   * Index of this adapter within an enclosing list; passed as the first argument to both
   * listeners.
   */
  private int listPosition = 0;
  private DynamicListViewAdapter.OnSubItemLongClickListener longClickListener = null;
  private DynamicListViewAdapter.OnSubItemClickListener clickListener = null;
  protected List<VMContentItem> items;
  protected List<VMContentItem> filteredItems;
  protected boolean showEmptyPlaceholder;
  private String[] filterKeywords = null;
  private int filterKeywordCount = 0;
  /**
   * Snapshot of filterKeywords at the last applyFilter run; matchesAppliedFilter compares against
   * it to tell whether filteredItems is stale.
   */
  private String[] appliedFilter = null;
  private int appliedFilterCount = 0;

  public ContentItemAdapter(List<VMContentItem> items, Context ctx, boolean showChannelLogos) {
    this.items = items;
    this.filteredItems = null;
    this.context = ctx;
    this.channelRepository = ContentManager.getInstance().getAssetCollection();
    // Channel logos use the superclass image config, while item images are fixed at the 130 square
    // size.
    this.logoConfig = getImageConfig();
    this.imageConfig = ImageSize.getSquare130();

    this.highlightBroadcasts = showChannelLogos;
    this.selectable = true;
    init();
  }

  /**
   * Empty hook run at the end of the constructor, once every field is set.
   */
  public void init() {
  }

  /**
   * True when no filter was ever applied and no keywords are set, false when the keyword counts
   * differ, else true only if every keyword equals its applied one ignoring case. Example: applied
   * ["news","sport"] against ["news","Sport"] matches; against ["news"] the counts 2 and 1 differ,
   * so it is false.
   */
  private boolean matchesAppliedFilter() {
    boolean isAMatch = true;
    if (appliedFilter == null && filterKeywordCount == 0) {
      return isAMatch;
    }
    if (appliedFilterCount != filterKeywordCount) {
      return !isAMatch;
    }
    int matchCount = 0;
    for (int i = 0; i < filterKeywordCount; i++) {
      if (i < appliedFilterCount && appliedFilter != null && appliedFilter[i] != null && filterKeywords[i].equalsIgnoreCase(appliedFilter[i])) {
        matchCount++;
      }
    }
    return matchCount == filterKeywordCount ? isAMatch : !isAMatch;
  }

  /**
   * With null or empty items it returns 0 and leaves filteredItems and the snapshot as they were.
   * Otherwise it reuses the cached list, skips null items and keeps those whose matchesSearch
   * accepts the keywords against the asset and tag collections.
   */
  private int applyFilter() {
    if (items == null || items.size() == 0) {
      return 0;
    }
    if (filteredItems != null) {
      filteredItems.clear();
    } else {
      filteredItems = new ArrayList<VMContentItem>();
    }
    int size = items.size();
    int matchCount = 0;
    for (int i = 0; i < size; i++) {
      VMContentItem item = items.get(i);
      if (item == null) {
        continue;
      }
      if (item.matchesSearch(filterKeywords, ContentManager.getInstance().getAssetCollection(), ContentManager.getInstance().getTagCollection(), false)) {
        filteredItems.add(item);
        matchCount++;
      }
    }
    // Keeps the array reference itself, so a later array with the same words, ignoring case,
    // counts as already applied and is not filtered again.
    appliedFilter = filterKeywords;
    appliedFilterCount = filterKeywords == null ? 0 : filterKeywords.length;
    return matchCount;
  }

  public synchronized int findLiveItemIndex() {
    if (items != null) {
      // Seconds, the unit passed to isAiringAt.
      long timeNow = System.currentTimeMillis() / 1000;
      for (int i = 0; i < items.size(); i++) {
        VMContentItem item = items.get(i);
        if (item.selectedBroadcast != null && item.selectedBroadcast.isAiringAt(timeNow)) {
          return i;
        }
      }
    }
    // Also returned for a null list or when nothing is airing, so 0 cannot be told apart from a
    // live first item.
    return 0;
  }

  public synchronized int countItems() {
    // Runs the filter first when keywords are set and the cache is missing or stale, so the size
    // checks below read current results.
    if (filterKeywordCount > 0 && (filteredItems == null || !matchesAppliedFilter())) {
      applyFilter();
    }
    if (items == null || items.size() == 0 || (filterKeywordCount > 0 && filteredItems.size() == 0)) {
      return 0;
    }
    if (filterKeywordCount > 0) {
      // Like getCount but with no placeholder row: an empty or fully filtered-out list always
      // counts 0.
      return matchesAppliedFilter() ? filteredItems.size() : applyFilter();
    }
    return items.size();
  }

  public View getViewWithCheckbox(int position, View convertView, ViewGroup parent, boolean isCheckable) {
    View v = getView(position, convertView, parent);
    if (v != null) {
      CheckBox checkbox = (CheckBox) v.findViewById(R.id.cb_select);
      if (checkbox != null) {
        checkbox.setVisibility(isCheckable ? View.VISIBLE : View.GONE);
      }
    }
    return v;
  }

  public void setListPosition(int position) {
    this.listPosition = position;
  }

  public synchronized void setFilterKeywords(String[] keywords) {
    this.filterKeywords = keywords;
    this.filterKeywordCount = keywords == null ? 0 : keywords.length;
    for (int i = 0; i < filterKeywordCount; i++) {
      // Lowercases the caller's array in place with the US locale, so matching does not depend on
      // the device locale; keywords must not contain nulls.
      filterKeywords[i] = filterKeywords[i].toLowerCase(AppConfig.LOCALE_US);
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.new_item;
  }

  public void setShowEmptyPlaceholder(boolean showEmptyPlaceholder) {
    this.showEmptyPlaceholder = showEmptyPlaceholder;
  }

  public synchronized void setItems(List<VMContentItem> items) {
    this.items = items;
  }

  public void setItemClickListener(DynamicListViewAdapter.OnSubItemClickListener itemClickListener) {
    this.clickListener = itemClickListener;
  }

  public void setItemLongClickListener(DynamicListViewAdapter.OnSubItemLongClickListener itemLongClickListener) {
    this.longClickListener = itemLongClickListener;
  }

  @Override
  public synchronized int getCount() {
    boolean isMatch = matchesAppliedFilter();
    // A non-null but empty keyword array with a stale snapshot also triggers a refilter, which
    // resets the snapshot count to 0.
    if ((filterKeywordCount > 0 && filteredItems == null) || (filterKeywords != null && !isMatch)) {
      applyFilter();
      isMatch = true;
    }
    if (showEmptyPlaceholder) {
      if (items == null || items.size() == 0 || (filterKeywordCount > 0 && filteredItems.size() == 0)) {
        // One row is reported so that getView has a position at which to return the placeholder
        // text.
        return 1;
      }
    } else {
      if (items == null || items.size() == 0 || (filterKeywordCount > 0 && filteredItems.size() == 0)) {
        return 0;
      }
    }
    if (filterKeywordCount > 0) {
      // Example: 5 items with one keyword matching 2 of them gives 2; with no match it gives 0, or
      // 1 with the placeholder on.
      return isMatch ? filteredItems.size() : applyFilter();
    }
    return items.size();
  }

  @Override
  public synchronized Object getItem(int position) {
    if (items == null) {
      return null;
    }
    if (filterKeywordCount > 0) {
      // Indexes the filtered cache while keywords are set; a position past the end yields null
      // rather than an exception.
      return filteredItems.size() > position ? filteredItems.get(position) : null;
    }
    return items.size() > position ? items.get(position) : null;
  }

  @Override
  public synchronized View getView(int position, View convertView, ViewGroup parent) {
    View convertViewToUse = convertView;
    // Text and banner views are not inflated item rows (the placeholder is a VMTextView), so they
    // are never recycled here.
    if (convertView instanceof VMTextView || convertView instanceof TextView || convertView instanceof VMBannerView) {
      convertViewToUse = null;
    }
    // Placeholder text when there is nothing to show
    if (showEmptyPlaceholder &&
        ((filterKeywordCount > 0 && (filteredItems == null || filteredItems.size() == 0)) || items == null || items.size() == 0)) {
      VMTextView btn = new VMTextView(context);
      btn.setBackgroundColor(0x00000000);
      int padding = context.getResources().getDimensionPixelSize(R.dimen.default_inner_padding);
      btn.setPadding(padding, 20, padding, 20);
      btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
      btn.setTextColor(0x99163050);
      // defaultLayout is read here as a string resource id for the placeholder text.
      btn.setText(context.getResources().getString(defaultLayout));
      return btn;
    }
    if (inflater == null) {
      inflater = LayoutInflater.from(context);
    }
    // 0 means landscape and 1 portrait; on a switch the small size and image config are reset
    // before any row is bound.
    int newLayoutMode = VertigoUI.getInstance().isLandscape() ? 0 : 1;
    if (layoutMode != newLayoutMode) {
      // Reset stuff
      smallSize = 0;
      refreshImageConfig();
      layoutMode = newLayoutMode;
    }
    long timeNow = System.currentTimeMillis() / 1000;
    VMContentItem item;
    if (filterKeywordCount > 0 && filteredItems != null) {
      item = filteredItems.get(position);
    } else if (items != null && items.size() > position) {
      item = items.get(position);
    } else {
      item = null;
      CrashlyticsLogger.logError("BroadcastRowAdapter", "[getView(" + position + ")] The list is null or empty!");
    }
    String cacheKey = buildCacheKey(item);
    ItemViewHolder holder = null;
    if (convertViewToUse != null) {
      holder = (ItemViewHolder) convertViewToUse.getTag();
      // A recycled row inflated for the other orientation is dropped and a fresh one is inflated.
      if (holder != null && holder.layoutMode != newLayoutMode) {
        convertViewToUse = null;
      }
    }
    if (convertViewToUse == null) {
      convertViewToUse = SafeInflater.inflateWithRetry(inflater, this.getLayoutId(), parent, false);
      holder = new ItemViewHolder();
      holder.layoutMode = newLayoutMode;
      convertViewToUse.setTag(holder);
    } else {
      holder = (ItemViewHolder) convertViewToUse.getTag();
      if (holder == null) {
        // A recycled view without a holder is returned as it is, without binding.
        return convertViewToUse;
      }
      convertViewToUse.setTag(holder);
    }
    // Binding is skipped when the holder already shows the same cache key, so scrolling back to an
    // unchanged row costs no rebind.
    if (holder.cacheKey == null || !holder.cacheKey.equals(cacheKey)) {
      holder.position = position;
      bindView(context.getResources(), convertViewToUse, holder, item, timeNow, position);
      convertViewToUse.setOnLongClickListener(this);
      holder.cacheKey = cacheKey;
    }
    return convertViewToUse;
  }

  @Override public boolean handleButtonClick(View view) {
    if (!super.handleButtonClick(view)) {
      // While selectable is true, as the constructor sets it, unhandled clicks return false and
      // never reach clickListener.
      if (selectable) {
        return false;
      }
      if (clickListener != null) {
        // Forwards the outer list position, the last touched row and its position, and the clicked
        // view's id.
        clickListener.onSubItemClick(listPosition, lastTouchedView, lastTouchedPosition, view.getId());
        return true;
      }
      return false;
    }
    return true;
  }

  @Override public void onClick(View v) {
    handleButtonClick(v);
  }

  @Override public boolean onLongClick(View view) {
    if (longClickListener != null) {
      // getView registers this adapter as long-click listener on every row it binds, so each long
      // press comes through here with the same arguments as a click.
      return longClickListener.onSubItemLongClick(listPosition, lastTouchedView, lastTouchedPosition, view.getId());
    }
    return false;
  }
}
