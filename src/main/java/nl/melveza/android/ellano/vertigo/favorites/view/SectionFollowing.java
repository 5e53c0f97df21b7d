/*
 * Builds a followed-content section that stacks a favorites strip above news, on-TV and on-demand
 * strips inside itemsContainer. Callers hand in collections through the three setters. In normal
 * mode the TV and on-demand setters redraw both of those strips, while the news setter redraws
 * only the news strip. On-demand items are merged into vodItems by qualified id, and ids still
 * lacking details are fetched in one queued request; the strip is redrawn when the response
 * arrives. updateFavorites decides from the current user's bookmarks whether the other strips are
 * shown or the section goes empty.
 */
package nl.melveza.android.ellano.vertigo.favorites.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Iterator;

import app.config.AppConfig;
import app.core.CrashlyticsLogger;
import app.watchlist.WatchListUpdateThread;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.VMEpisodeTileView;
import nl.melveza.android.gui.VMNewsTileView;
import nl.melveza.android.gui.VMSingleBroadcastTileView;
import nl.melveza.android.gui.VMTileView;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.TaggedJsonRequest;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.detail.panels.FavoriteStrip;
import nl.melveza.android.views.detail.panels.VMDetailStrip;
import nl.melveza.android.views.detail.panels.VMMyGuideDetailStrip;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Section whose strips are built once in the constructor and then refilled. DEBUG follows the beta
 * flag and gates building some of the per-item strings in the on-demand path.
 */
@SuppressWarnings("ResultOfMethodCallIgnored") public class SectionFollowing extends SectionView { private static final boolean DEBUG = AppConfig.IS_BETA;
    /**
     * Created in the constructor before the other strips and never replaced. It shows the user's
     * bookmarks and is the only strip told about section-mode changes.
     */
    private FavoriteStrip favoriteStrip;

    /**
     * These strip fields stay null until the constructor creates them, which happens after
     * updateFavorites has already run once; that is why updateFavorites checks each for null.
     */
    private VMMyNewsDetailStrip newsStrip;
    private VMMyOnDemandDetailStrip vodStrip;
    private VMMyOnTVDetailStrip tvStrip;

    /**
     * On-demand entries keyed by qualified id. A null value marks an id seen only as an episode's
     * owner whose details must still be fetched. Entries are only ever added or replaced here, so
     * ids from earlier collections stay.
     */
    private ArrayMap<String, VMCollectableDetail> vodItems;

    /**
     * Last collections handed in by the setters. Each may be null, and every update path checks
     * for that before reading its collectables.
     */
    private VMCollectableCollection newsCollection;
    private VMCollectableCollection vodCollection;
    private VMCollectableCollection tvCollection;

    public SectionFollowing(Context context) { this(context, null); }

    public SectionFollowing(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SectionFollowing(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle);
        this.vodItems = new ArrayMap<>();
        this.vodCollection = null;
        this.tvCollection = null;
        this.collectables = null;

        this.newsStrip = null;
        this.vodStrip = null;
        this.tvStrip = null;

        // The favorites strip is added first so it sits at the top of itemsContainer.
        // updateFavorites then runs while the three other strips are still null.
        this.favoriteStrip = new FavoriteStrip(this.context);

        favoriteStrip.setId(2131362473);
        favoriteStrip.setParentSection(this);
        itemsContainer.addView(favoriteStrip);
        updateFavorites();

        // News, TV and on-demand strips start hidden and are added in that order below the
        // favorites strip. Each reports "more" clicks back to this section.
        newsStrip = new VMMyNewsDetailStrip(this.context);
        newsStrip.setId(2131362486);
        newsStrip.setTitle(resources.getString(2131820731));
        newsStrip.setOnMoreClickedListener(SectionFollowing.this);
        newsStrip.setVisibility(View.GONE);

        resources.getDimensionPixelSize(2131165413);
        itemsContainer.addView(newsStrip);

        tvStrip = new VMMyOnTVDetailStrip(this.context);
        tvStrip.setId(2131362485);
        tvStrip.setTitle(resources.getString(2131820733));
        tvStrip.setVisibility(View.GONE);
        tvStrip.setOnMoreClickedListener(SectionFollowing.this);
        itemsContainer.addView(tvStrip);

        vodStrip = new VMMyOnDemandDetailStrip(this.context);
        vodStrip.setId(2131362487);
        vodStrip.setTitle(resources.getString(2131820735));
        vodStrip.setOnMoreClickedListener(SectionFollowing.this);
        vodStrip.setVisibility(View.GONE);
        itemsContainer.addView(vodStrip);

        // Title, highlight colour and the results text come from fixed resources; the results text
        // holds the same message that getNoResultsTextId returns.
        setTitle(2131820737);
        setHighlightColor(0xFFCC0000);
        resultsText.setText(2131820736);
    }

    private ArrayList<VMCollectable> collectables = null;

    /**
     * Shows the strip container and all three strips and hides the results text. It then refills
     * the TV strip and rebuilds the on-demand items. The news strip keeps whatever
     * setNewsCollection last gave it.
     */
    private void refreshSections() {
        logCollectableKinds(tvCollection);
        logCollectableKinds(vodCollection);
        logCollectableKinds(newsCollection);

        itemsContainer.setVisibility(View.VISIBLE);
        resultsText.setVisibility(View.GONE);

        tvStrip.setVisibility(View.VISIBLE);
        vodStrip.setVisibility(View.VISIBLE);
        newsStrip.setVisibility(View.VISIBLE);
        initPlaceholder();

        updateTvStrip();
        processVodItems();

    }

    /**
     * Returns at once for a null collection or array. Otherwise it creates the collectables list
     * on first use and walks each item, building a descriptive string for each recognised kind:
     * series, episode, season or person.
     */
    private void logCollectableKinds(VMCollectableCollection collectableCollection) { if (collectableCollection == null || collectableCollection.collectables == null) return;
        if (this.collectables == null) {
            this.collectables = new ArrayList<>();
        }

        for (VMCollectableDetail collectable : collectableCollection.collectables) {
            if (DEBUG) new StringBuilder().append("[checkSeriesAtTop] ").append(collectable.key.qualifiedId).append(" = ").append(collectable.toString());

            if (collectable.isSeries()) {
                new StringBuilder().append("[checkSeries] ADD SERIE: ").append(collectable.toString());
            } else if (collectable.isEpisode()) {
                new StringBuilder().append("[checkSeries] ADD EPISODE: ").append(collectable.toString());
            } else if (collectable.isSeason()) {
                new StringBuilder().append("[checkSeries] ADD SEASON: ").append(collectable.toString());
            } else if (collectable.isPerson()) {
                new StringBuilder().append("[checkSeries] ADD PERSON: ").append(collectable.toString());
            }
        }
    }

    /**
     * Forwards a "more" click from any of the three strips to the base section.
     */
    @Override public void onMoreClicked(VMMyGuideDetailStrip strip) { notifyMoreClicked(strip); }

    /**
     * Editing is allowed only when VertigoUI.requireLogin() returns true.
     */
    @Override protected boolean getCanEdit() { if(!VertigoUI.requireLogin()) return false;

        return true;
    }

    private void initPlaceholder() {
    }

    /**
     * Shows the news strip only for a non-null collection with at least one item. Before handing
     * the collection over, it overwrites the collection's title with the fixed news title;
     * otherwise the strip is hidden.
     */
    private void updateNewsStrip() { if (this.newsCollection != null && this.newsCollection.collectables != null && this.newsCollection.collectables.length != 0) {
            this.newsStrip.setVisibility(View.VISIBLE);
            this.newsCollection.title = getResources().getString(2131820731);
            this.newsStrip.updateFromCollection(this.newsCollection, false);
        } else {
            this.newsStrip.setVisibility(View.GONE);
        }
    }

    /**
     * With no on-demand items, the strip is redrawn from vodItems as it stands, which may still
     * hold entries from earlier calls.
     */
    private void processVodItems() { if (this.vodCollection == null || this.vodCollection.collectables == null || this.vodCollection.collectables.length == 0) {
            updateVodStrip();
            return;
        }

        if (DEBUG) new StringBuilder().append("[processVodItems] Processing ").append(this.vodCollection.collectables.length).append(" items...");
        for (final VMCollectableDetail item : this.vodCollection.collectables) {
            if (DEBUG) new StringBuilder().append("[processVodItems] ").append(item.key.qualifiedId).append(" = ").append(item.toString());

            // An episode always replaces its own entry. Its owner's id gets a null placeholder
            // unless that id is already present, so the owner can be fetched. For example, episode
            // E with owner S adds E and S=null. If series S follows in the same array, it is not
            // stored because the key already exists, so S is fetched instead.
            if (item.isEpisode()) {
                vodItems.put(item.key.qualifiedId, item);

                final String ownerKeyQualifiedId = item.ownKey != null ? item.ownKey.qualifiedId : null;
                if (ownerKeyQualifiedId != null) {
                    if (DEBUG) new StringBuilder().append("[processVodItems] add EPISODE for ").append(ownerKeyQualifiedId);
                    if (!this.vodItems.containsKey(ownerKeyQualifiedId)) {
                        this.vodItems.put(ownerKeyQualifiedId, null);
                    }
                }
            } else if (item.isSeries()) {
                if (!vodItems.containsKey(item.key.qualifiedId)) {
                    vodItems.put(item.key.qualifiedId, item);
                }
            } else if (item.isProgram()) {
                if (!vodItems.containsKey(item.key.qualifiedId)) {
                    vodItems.put(item.key.qualifiedId, item);
                }
            } else if (item.isCollectableType()) {
                if (!vodItems.containsKey(item.key.qualifiedId)) {
                    vodItems.put(item.key.qualifiedId, item);
                }
            } else if (item instanceof VMEditorialItem) {
                // Editorial items are skipped
            }
        }

        // Collects every id whose value is still null; the contains check keeps each id in the
        // list once.
        Iterator<String> keys = vodItems.keySet().iterator();
        final ArrayList<String> missingIds = new ArrayList<>();
        while (keys.hasNext()) {
            final String qualifiedId = keys.next();
            final VMCollectableDetail item = vodItems.get(qualifiedId);
            if (item != null) continue;
            if (!missingIds.contains(qualifiedId)) missingIds.add(qualifiedId);
        }

        // When ids are missing, the fetch is queued through RequestManager and the strip is
        // redrawn only after the response. Only when nothing is missing is it redrawn right away.
        if (missingIds.size() > 0) {
            RequestManager.getInstance().doRequest2(new Runnable() { @Override public void run() { final StringBuilder str_ids = new StringBuilder();

                    // Joins the missing ids with commas; for example, ids a, b and c become
                    // "a,b,c".
                    for (int i = 0; i < missingIds.size(); i++) {
                        if (i > 0) str_ids.append(",");

                        str_ids.append(missingIds.get(i));
                    }

                    final WatchListUpdateThread.CollectablesRequest request = WatchListUpdateThread.CollectablesRequest.create(str_ids.toString(), new TaggedJsonRequest.ArrayResponseListener() { @Override
                                                                                                          public void onResponse(JSONArray response) { if (DEBUG) new StringBuilder().append("[onResponse] response=").append(response.toString());

                            // Each returned object is parsed and stored under its "id" field,
                            // filling the placeholders. The strip is then redrawn once for the
                            // whole batch.
                            for (int i = 0; i < response.length(); i++) {
                                final JSONObject obj = response.optJSONObject(i);
                                final String id = obj.optString("id");
                                if (id != null) {
                                    vodItems.put(id, VMContentItem.createFromJson(obj));
                                }
                            }

                            updateVodStrip();
                        }

                        // On a failed request the error is only reported. The placeholders remain,
                        // and the strip is not redrawn by this call.
                        @Override
                        public void onErrorResponse(VolleyError error) { CrashlyticsLogger.logError("SectionFollowing", "[processVodItems.onErrorResponse]", error); } });

                    EllaNoApp.getInstance().addToRequestQueue("settings", request, "updateTopSeries", false);

                } }, "updateTopSeries");
        } else {
            updateVodStrip();
        }
    }

    /**
     * Stores the TV collection. Outside normal mode nothing is redrawn, and the value waits for a
     * later refresh.
     */
    public void setTvCollection(VMCollectableCollection collection) { this.tvCollection = collection;
        if (getSectionMode() != SECTIONMODE_NORMAL) return;

        refreshSections();
    }
    /**
     * Same as the TV setter: the on-demand collection is stored, and a full refresh runs only in
     * normal mode.
     */
    public void setVodCollection(VMCollectableCollection collection) { this.vodCollection = collection;
        if (getSectionMode() != SECTIONMODE_NORMAL) return;

        refreshSections();
    }
    /**
     * Only the news strip is refreshed here, and only in normal mode.
     */
    public void setNewsCollection(VMCollectableCollection collection) { this.newsCollection = collection;
        if (getSectionMode() != SECTIONMODE_NORMAL) return;

        updateNewsStrip();
    }
    /**
     * A missing or empty TV collection turns scrolling off and shows the empty text, leaving the
     * strip's visibility as it was. Otherwise the fixed title is written onto the collection
     * before the strip is filled.
     */
    private void updateTvStrip() { if (this.tvCollection == null || this.tvCollection.getCollectableCount() == 0) {
            this.tvStrip.setScrollingEnabled(false);
            this.tvStrip.setEmptyText(getResources().getString(2131820732));
            return;
        }

        this.tvCollection.title = getResources().getString(2131820733);
        this.tvStrip.setScrollingEnabled(true);
        this.tvStrip.updateFromCollection(this.tvCollection, true);
    }
    /**
     * A map holding only null placeholders still has a size above zero. It therefore reaches
     * updateFromVodItems, which skips the nulls and then hides the strip because no tile was
     * added.
     */
    private void updateVodStrip() { if (this.vodItems == null || this.vodItems.size() <= 0) {
            this.vodStrip.setScrollingEnabled(false);
            this.vodStrip.setEmptyText(getResources().getString(2131820734));
            return;
        }
        this.vodStrip.setScrollingEnabled(true);
        this.vodStrip.updateFromVodItems(this.vodItems);
    }

    @Override public int getResultsTextId() { return 0; }

    @Override public int getNoResultsTextId() { return 2131820736; }

    @Override protected boolean getShowAddButtonIfEmpty() { return false; }

    /**
     * Once contents run out, the section switches to empty mode, which toggleSectionMode then
     * refuses to leave.
     */
    @Override public void onContentsEmptied() { setSectionMode(SECTIONMODE_EMPTY); }

    /**
     * Section-mode changes are passed to the favorites strip only; the news, TV and on-demand
     * strips are not told.
     */
    @Override public void onSectionModeChanged(int newSectionMode) {
        this.favoriteStrip.updateForTileMode(newSectionMode, true);
    }

    /**
     * Flips modes by testing bits: with the normal bit set the new mode is edit, otherwise it is
     * normal. With the empty bit set the call does nothing.
     */
    public void toggleSectionMode() {
        int sectionMode = getSectionMode();
        if ((sectionMode & SECTIONMODE_EMPTY) == SECTIONMODE_EMPTY) return;

        sectionMode = (sectionMode & SECTIONMODE_NORMAL) == SECTIONMODE_NORMAL ? SECTIONMODE_EDIT : SECTIONMODE_NORMAL;
        setSectionMode(sectionMode);
    }

    /**
     * Runs only when the normal bit is set in the section mode. With no user or no favorites, it
     * clears the favorites strip with null, hides the other strips and marks the section empty.
     */
    public void updateFavorites() { if ((getSectionMode() & SECTIONMODE_NORMAL) != SECTIONMODE_NORMAL) return;

        final VMUser currentUser = ProfileManager.getInstance().getUser();
        if (currentUser == null || !currentUser.hasFavorites()) {
            this.favoriteStrip.updateFromCollectable(null);

            if (tvStrip != null) tvStrip.setVisibility(View.GONE);
            if (vodStrip != null) vodStrip.setVisibility(View.GONE);
            if (newsStrip != null) newsStrip.setVisibility(View.GONE);
            setEmpty(true);

            return;
        }

        if (this.favoriteStrip == null) return;

        // Whether the favorites strip accepted the bookmarks decides if the other three strips are
        // shown or hidden.
        final boolean updateSuccess = this.favoriteStrip.updateForCollectables(currentUser.getBookmarks());
        if (!updateSuccess) {
            if (tvStrip != null) tvStrip.setVisibility(View.GONE);
            if (vodStrip != null) vodStrip.setVisibility(View.GONE);
            if (newsStrip != null) newsStrip.setVisibility(View.GONE);
        } else {
            if (tvStrip != null) tvStrip.setVisibility(View.VISIBLE);
            if (vodStrip != null) vodStrip.setVisibility(View.VISIBLE);
            if (newsStrip != null) newsStrip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On-demand strip whose tiles are rebuilt from scratch on each update.
     */
    public static class VMMyOnDemandDetailStrip extends FollowingBaseStrip { @Override protected Class<?> getViewItemClass() { return VMTileView.class; }

        public VMMyOnDemandDetailStrip(Context context) { super(context); }

        /**
         * Removes the empty-text view and every existing tile, then adds one fixed-size episode
         * tile per non-null entry. Programs get a default-styled tile and all other entries the
         * series style, both with channels off and on-demand on. The strip hides itself when no
         * tile was added, for example when every entry is still a placeholder.
         */
        public void updateFromVodItems(ArrayMap<String, VMCollectableDetail> vodItems) {
            if (mEmptyText != null) {
                mInnerLayout.removeView(mEmptyText);
                mEmptyText = null;
            }

            for (int i = mInnerLayout.getChildCount() - 1; i >= 0; i--) {
                if (mInnerLayout.getChildAt(i) instanceof VMTileView) mInnerLayout.removeViewAt(i);
            }

            int inflated = 0;
            if (vodItems != null && vodItems.size() != 0) {
            if (VMDetailStrip.DEBUG) new StringBuilder().append("[updateVodItems] ").append(vodItems.size()).append(" items");

            final Iterator<String> keys = vodItems.keySet().iterator();

            final Resources res = getResources();
            final int itemWidth = res.getDimensionPixelSize(2131165330);
            final int itemHeight = res.getDimensionPixelSize(2131165328);

            while (keys.hasNext()) {
                final VMCollectableDetail item = vodItems.get(keys.next());
                if (item == null) continue;

                VMTileView itemView;
                if (item.isProgram()) {
                    VMEpisodeTileView view = new VMEpisodeTileView(getContext());
                    itemView = view;
                    view.setDoChannels(false);
                    view.setDoVOD(true);
                } else {
                    VMEpisodeTileView view = new VMEpisodeTileView(getContext());
                    itemView = view;
                    view.setTileViewStyle(VMTileView.VMTileViewStyle.SERIES);
                    view.setDoChannels(false);
                    view.setDoVOD(true);
                }

                itemView.updateFromCollectable(item);

                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                mInnerLayout.addView(itemView, layoutParams);
                inflated++;
            }
            }

            if (inflated == 0) setVisibility(View.GONE);
            else setVisibility(View.VISIBLE);
        }
    }

    /**
     * On-TV strip whose tiles are added to the children already there; earlier tiles are not
     * removed first.
     */
    public static class VMMyOnTVDetailStrip extends FollowingBaseStrip { @Override protected Class<?> getViewItemClass() { return VMSingleBroadcastTileView.class; }

        public VMMyOnTVDetailStrip(Context context) { super(context); }

        /**
         * For a null or empty map, the fixed empty text is set, yet the strip then hides because
         * no tile was added. Otherwise each entry gets a fixed-size tile: a plain tile for
         * programs and a series-style episode tile for everything else.
         */
        public void updateFromLinearItems(ArrayMap<String, VMCollectableDetail> linearItems) {
            int inflated = 0;

            if (linearItems == null || linearItems.size() == 0) {
                setEmptyText("Nix op TV");
            } else {
                if (VMDetailStrip.DEBUG) new StringBuilder().append("[updateVodItems] ").append(linearItems.size()).append(" items");

                final Iterator<String> keys = linearItems.keySet().iterator();
                final int itemWidth = getResources().getDimensionPixelSize(2131165330);
                final int itemHeight = getResources().getDimensionPixelSize(2131165328);

                while (keys.hasNext()) {
                    final VMCollectableDetail item = linearItems.get(keys.next());

                    VMTileView itemView;
                    if (item.isProgram()) {
                        itemView =new VMTileView(getContext());
                    } else {
                        VMEpisodeTileView view = new VMEpisodeTileView(getContext());
                        itemView = view;
                        view.setTileViewStyle(VMTileView.VMTileViewStyle.SERIES);
                        view.setDoChannels(false);
                        view.setDoVOD(true);
                    }

                    itemView.updateFromCollectable(item);

                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    mInnerLayout.addView(itemView, layoutParams);
                    inflated++;
                }
            }

            if (inflated == 0) setVisibility(View.GONE);
            else setVisibility(View.VISIBLE);
        }
    }

    /**
     * News strip that only names its tile class; filling it goes through the base strip's
     * updateFromCollection.
     */
    public static class VMMyNewsDetailStrip extends FollowingBaseStrip { @Override protected Class<?> getViewItemClass() { return VMNewsTileView.class; }

        public VMMyNewsDetailStrip(Context context) { super(context); }
    }

    /**
     * Layout rules shared by the three strips: title and inner-content margins are on, and the
     * empty text gets no margin.
     */
    public static class FollowingBaseStrip extends VMMyGuideDetailStrip { @Override protected boolean getApplyTitleMargin() { return true; }
        @Override protected boolean getApplyInnerContentMargin() { return true; }
        @Override protected int getEmptyTextMargin() { return 0; }

        /**
         * Inner padding is the content padding minus the side margin and one further dimension.
         * For example, 24, 8 and 4 px would give 12 px. The result can drop below zero when the
         * last two together exceed the first.
         */
        @Override protected int getInnerContentPadding(Resources resources) {
            int contentPadding = resources.getDimensionPixelSize(2131165413);
            int seamPadding = resources.getDimensionPixelSize(2131165469);
            return contentPadding - seamPadding - resources.getDimensionPixelSize(2131165468);

        }

        /**
         * The side margin is the same dimension that getInnerContentPadding subtracts, whatever
         * the spread mode.
         */
        @Override protected int getContentSideMargin(Resources resources, int spreadMode) { return resources.getDimensionPixelSize(2131165469); }

        public FollowingBaseStrip(Context context) { this(context, null, 0); }

        public FollowingBaseStrip(Context context, AttributeSet attrs, int def) { super(context, attrs, def);
        }
    }
}
