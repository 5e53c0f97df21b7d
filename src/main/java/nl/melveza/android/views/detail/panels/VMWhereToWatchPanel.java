/*
 * Shows where a collectable can be watched: a broadcast group and a video-on-demand row of
 * provider logos stacked in one section, plus a watch list toggle button beside the section title.
 * updateFromCollectable fills both groups, hides the whole panel when neither has content, and
 * caches the collectable, its key and its watch list entry. The button and the change listener
 * read that cached state later. While attached to a window, the panel listens to
 * ChangeEventsManager so watch list changes relabel the button on the UI thread. Taps on provider
 * logos and on the button both reach onClick, which either forwards a play request or opens watch
 * list dialogs.
 */
package nl.melveza.android.views.detail.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cache.BookmarkCache;
import collectable.CollectablePanel;
import app.config.AppConfig;
import app.config2.ConfigStore;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.content.elements.VMVideoElement;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.gui.GlanceDialogs;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.favorites.WatchListFragment;

import org.json.JSONObject;

public class VMWhereToWatchPanel extends VMDetailPanel implements ChangeEventsManager.ChangeListener
{
    private static final String TAG = VMWhereToWatchPanel.class.getSimpleName();
    private static final boolean DEBUG = AppConfig.IS_BETA;

    public VMWhereToWatchPanel(Context context)
    {
        this(context, null, 0);
    }

    public VMWhereToWatchPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMWhereToWatchPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both views are built lazily, once, by onCreateSection and onCreateViewNextToTitle, and stay
     * null until then, which is why later code null-checks them.
     */
    private LinearLayout mBottom;
    private Button mAttr;
    private VMBroadcastViewGroup mBroadcastGroup;
    private VMVodGroup mVodGroup;

    /**
     * Null means the collectable is not on the watch list; set in updateFromCollectable and
     * refreshed on watch list change events.
     */
    private VMDbStore.WatchListItem watchListInfo = null;
    /**
     * Key of the current collectable, used for the watch list lookup and as the first
     * BookmarkCache key in onClick; null until the first update.
     */
    private String collectableIdentifier = null;
    // The broadcast handed to the watch list dialog holds its program weakly; the panel keeps the
    // program until the dialog has loaded it.
    private VMContentItem tappedItem = null;
    /**
     * onClick dereferences this without a null check, so updateFromCollectable must run before the
     * button can be tapped.
     */
    private VMCollectableDetail mCollectable = null;

    @Override
    protected void onDetailPanelCreated()
    {
    }

    /**
     * The item count is ignored; every layout gets the same diary side margin.
     */
    @Override
    protected int getContentSideMargin(final Resources res, final int count)
    {
        return res.getDimensionPixelSize(R.dimen.fragment_diary_side_margin);
    }

    @Override
    public int getInnerTopMargin()
    {
        return mResources.getDimensionPixelSize(R.dimen.content_detail_inner_top_margin);
    }

    @Override
    protected String getSectionTitle(final Resources res)
    {
        return res.getString(R.string.where_can_i_see_it);
    }

    @Override
    public boolean getApplyCardViewCorrection()
    {
        return false;
    }

    @Override
    protected boolean getApplyTitleMargin()
    {
        return false;
    }

    /**
     * Same semi-transparent colour that updateWatchListTextView gives the button when the item is
     * not listed.
     */
    @Override
    public int getTitleColor()
    {
        return 0x99163050;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow so a detached panel stops receiving
        // change events.
        ChangeEventsManager.getInstance().addChangeListener(this);
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Unregistering before super means no event arrives while the view is being torn down.
        ChangeEventsManager.getInstance().removeChangeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Only the two watch list event types act; the event may come off the UI thread, so the
     * refresh is posted to the current activity. With no current activity the update is dropped
     * until the next updateFromCollectable. The entry is looked up again by the cached key, so an
     * item added elsewhere turns the button into its remove state.
     */
    @Override
    public void onChangeEvent(final Object data, final ChangeEventsManager.EventType eventType)
    {
        if (DEBUG) {
            new StringBuilder().append("[onChangeEvent] eventType=").append(eventType);
        }
        switch (eventType) {
            case LOCAL_WATCHLIST_MODIFIED_BY_USER:
            case LOCAL_WATCHLIST_MODIFIED:
                final Activity activity = EllaNoApp.getInstance().getCurrentActivity();
                if (activity == null) {
                    break;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VMDbStore.WatchListItem uwasInfo = ProfileManager.getInstance().getWatchList().getInfoForKey(collectableIdentifier);
                        watchListInfo = uwasInfo;
                        boolean isInWatchList = (watchListInfo != null);
                        updateWatchListTextView(isInWatchList);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The button is created once and reused. Width 0 with weight 1 makes it take the rest of the
     * title row, with its text aligned to the end. The panel is its click listener, so onClick
     * tells it apart by its id. It starts in the not-listed state until updateFromCollectable sets
     * the real one.
     */
    @Override
    protected View onCreateViewNextToTitle(final Context context)
    {
        if (mAttr == null) {
            mAttr = new Button(new ContextThemeWrapper(context, R.style.TextButtonLight), null, R.style.TextButtonLight);
            mAttr.setId(R.id.watchlistTextView);
            mAttr.setTextSize(TypedValue.COMPLEX_UNIT_PX, mResources.getDimension(R.dimen.text_size_small2));
            mAttr.setGravity(Gravity.END);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAttr.setClipToOutline(false);
            }
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp.weight = 1.0f;
            mAttr.setLayoutParams(lp);
            mAttr.setClickable(true);
            mAttr.setFocusable(true);
            mAttr.setOnClickListener(this);
            // Enlarges the touch area around the small text button through a delegate on this
            // panel.
            Util.TouchAreaHelper.applyTouchDelegate(this, mAttr, 5, 15);
            updateWatchListTextView(false);
        }
        return mAttr;
    }

    @Override
    protected View onCreateSection(final Context context)
    {
        // Broadcast group on top, then the VOD group with a top margin; built once so repeated
        // calls return the same container.
        if (mBottom == null) {
            mBottom = new LinearLayout(context);
            mBottom.setOrientation(LinearLayout.VERTICAL);
            mBroadcastGroup = new VMBroadcastViewGroup(context);
            mVodGroup = new VMVodGroup(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.content_detail_inner_bottom_margin);
            mBottom.addView(mBroadcastGroup);
            mBottom.addView(mVodGroup, lp);
        }
        return mBottom;
    }

    /**
     * Casts to VMCollectableDetail, so any other VMCollectable fails here. Each created group adds
     * to groupCt and, when it reports no content, to the invisible count. Example: both groups
     * exist, broadcast returns false and VOD true, so 2 groups and 1 invisible gives a visible
     * panel. Both false gives 2 == 2, and the panel is GONE. If no group was created yet, groupCt
     * is 0 and the panel is GONE.
     */
    @Override
    public boolean updateFromCollectable(final VMCollectable col)
    {
        boolean isAnyGroupVisible = false;
        mCollectable = (VMCollectableDetail)col;
        collectableIdentifier = mCollectable.getKeyString();
        watchListInfo = ProfileManager.getInstance().getWatchList().getInfoForKey(collectableIdentifier);
        int boadcastGroupInvisibleCt = 0;
        int groupCt = 0;
        if (mBroadcastGroup != null) {
            ++groupCt;
            final boolean isVisible = mBroadcastGroup.updateFromCollectable(col);
            if (!isVisible) {
                ++boadcastGroupInvisibleCt;
            }
        }
        if (mVodGroup != null) {
            ++groupCt;
            final boolean isVisible = mVodGroup.updateFromCollectable(col);
            if (!isVisible) {
                ++boadcastGroupInvisibleCt;
            }
        }
        if (groupCt > 0 && boadcastGroupInvisibleCt != groupCt) {
            isAnyGroupVisible = true;
        }
        setVisibility(isAnyGroupVisible ? View.VISIBLE : View.GONE);
        // The button is relabelled only when the panel shows; a hidden panel keeps its old label.
        if (isAnyGroupVisible) {
            final boolean isInWatchList = watchListInfo != null;
            updateWatchListTextView(isInWatchList);
        }
        return isAnyGroupVisible;
    }

    @Override
    public void onClick(View v)
    {
        boolean DEBUG = AppConfig.IS_BETA;
        Object tag = v.getTag();
        // Logo taps are handled first: VOD logos carry a VideoPlayInfo tag when a video id was
        // resolved. Untagged logos fall through and are dropped by the id check below.
        if (tag instanceof ChangeEventsManager.VideoPlayInfo) {
            final ChangeEventsManager.VideoPlayInfo vpi = (ChangeEventsManager.VideoPlayInfo) tag;
            if (DEBUG) {
                new StringBuilder().append("[onClick] Tapped on provider \"").append(vpi.url).append("\"");
            }
            ChangeEventsManager.getInstance().notifyVideoPlay(vpi);
            return;
        }
        if (v.getId() != R.id.watchlistTextView) {
            return;
        }
        final ProfileManager profileManager = ProfileManager.getInstance();
        // Without a logged-in user a tap on the button does nothing.
        if (profileManager.getUser() == null) {
            return;
        }
        // Captured at tap time; each dialog callback compares the new state with it and tracks an
        // alert toggle only when membership actually changed.
        final boolean isInWatchList = watchListInfo != null;
        JSONObject json = BookmarkCache.getInstance().get(this.collectableIdentifier);
        // Falls back to the cached JSON of the content it belongs to when the collectable itself
        // has none; with neither cached the tap does nothing.
        if (json == null) {
            json = BookmarkCache.getInstance().get(this.mCollectable.contentKey != null ? this.mCollectable.contentKey.getQualifiedId() : null);
        }
        if (json == null) {
            return;
        }
        VMContentItem parentItem = VMContentItem.createFromJson(json);
        tappedItem = parentItem;
        // A missing parse or a content item without broadcasts leaves no broadcast to offer, so
        // only the collectable-level dialog or the removal confirmation can apply.
        if (parentItem == null || parentItem.broadcasts == null || parentItem.broadcasts.length == 0) {
            new StringBuilder().append("[onClick] The parentItem could not be resolved for ").append(this.collectableIdentifier);
            // Confirm removal when already listed, or when no watch list dialog was shown
            if (isInWatchList || !GlanceDialogs.showCollectableWatchListDialog(this.getContext(), collectableIdentifier, mCollectable, new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs after the collectable dialog; the favourite state is read fresh and
                    // compared with the state captured at tap time.
                    final boolean isFavorite = profileManager.isCollectableFavorite(mCollectable);
                    if (isFavorite != isInWatchList) {
                        VMAnalytics.getInstance().trackAlertToggle(VMWhereToWatchPanel.this.getContext(), isFavorite);
                    }
                }
            }))  {
                WatchListFragment.confirmDeleteFromWatchList(mContext, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Removes the alerts, then broadcasts the change so this panel's
                        // onChangeEvent and other listeners refresh. The tracked value is the
                        // watch list size after removal.
                        VMDbStore.getInstance().removeAlertsForItem((VMContentItem) mCollectable, null);
                        ChangeEventsManager.getInstance().notifyWatchlistModified();
                        final String msg = getResources().getString(R.string.watchlist_remove_alert, mCollectable.getRootTitle());
                        Util.showIconToast(mContext, 2131231478, msg, false);
                        VMAnalytics.getInstance().trackEventWithValue("content", "watchlist", "verwijderd", (long) VMDbStore.getInstance().getWatchList().size());
                    }
                });
            }
            return;
        }
        // Listed items with broadcasts only get the removal confirmation, never the add dialog.
        if (isInWatchList) {
            WatchListFragment.confirmDeleteFromWatchList(mContext, new Runnable()
            {
                @Override
                public void run()
                {
                    VMDbStore.getInstance().removeAlertsForItem((VMContentItem) mCollectable, null);
                    ChangeEventsManager.getInstance().notifyWatchlistModified();
                    final String msg = getResources().getString(R.string.watchlist_remove_alert, mCollectable.getRootTitle());
                    Util.showIconToast(mContext, 2131231478, msg, false);
                    VMAnalytics.getInstance().trackEventWithValue("content", "watchlist", "verwijderd", (long) VMDbStore.getInstance().getWatchList().size());
                }
            });
            return;
        }
        // Without a selected broadcast the collectable-level dialog is used; otherwise the dialog
        // targets that single broadcast element.
        final VMBroadcastElement selectedBroadcast = parentItem.getSelectedBroadcast();
        if (selectedBroadcast == null) {
            GlanceDialogs.showCollectableWatchListDialog(this.getContext(), this.collectableIdentifier, this.mCollectable, new Runnable() {
                @Override
                public void run() {
                    boolean isFavorite = profileManager.isCollectableFavorite(mCollectable);
                    if (isFavorite != isInWatchList) {
                        VMAnalytics.getInstance().trackAlertToggle(VMWhereToWatchPanel.this.getContext(), isFavorite);
                    }
                }
            });
            return;
        }
        GlanceDialogs.showWatchListDialogForElement(this.getContext(), selectedBroadcast, new Runnable() {
            @Override
            public void run() {
                // Membership is checked for the broadcast element rather than the collectable,
                // matching what the element dialog changes.
                boolean isInList = profileManager.isElementInWatchlist(selectedBroadcast);
                if (isInList != isInWatchList) {
                    VMAnalytics.getInstance().trackAlertToggle(VMWhereToWatchPanel.this.getContext(), isInList);
                }
            }
        });
    }

    @Override
    public void onTileRemoved()
    {
    }

    @Override
    public void onAllTilesRemoved()
    {
    }

    /**
     * Does nothing before the button exists. Listed items get the remove text, opaque 0xFFCC0000
     * text and a filled heart as the end drawable; others get the add text, the title colour and
     * an outline heart.
     */
    private void updateWatchListTextView(boolean inWatchList) {
        if (mAttr != null) {
            mAttr.setText(inWatchList ? R.string.remove_from_watch_list : R.string.add_to_watch_list_alt);
            mAttr.setTextColor(inWatchList ? 0xFFCC0000 : 0x99163050);
            Util.ViewHelper.setDrawablesRelativeCompat(mAttr, 0, 0, inWatchList ? R.drawable.ic_heart_filled : R.drawable.ic_heart, 0);
        }
    }

    /**
     * Logos of premium platforms go in the top row and all others in the bottom row. Each logo's
     * click goes to the outer panel, not to this group.
     */
    public class VMVodGroup extends LinearLayout implements CollectablePanel, View.OnClickListener {
        private final LinearLayout top;
        private final LinearLayout bottom;

        public VMVodGroup(Context context) {
            this(context, null, 0);
        }

        public VMVodGroup(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public VMVodGroup(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setOrientation(LinearLayout.VERTICAL);
            top = new LinearLayout(context);
            top.setOrientation(LinearLayout.HORIZONTAL);
            top.setPadding(0, 2, 0, 0);
            bottom = new LinearLayout(context);
            bottom.setOrientation(LinearLayout.HORIZONTAL);
            bottom.setPadding(0, 4, 0, 0);
            addView(top);
            addView(bottom);
        }

        @Override
        public boolean updateFromCollectable(VMCollectable col) {
            // Rows are cleared first so repeated updates do not stack logos, and any early false
            // return leaves both rows empty.
            top.removeAllViews();
            bottom.removeAllViews();
            VMCollectableDetail collectableDetail = (VMCollectableDetail)col;
            VMVideoElement[] videoElements = collectableDetail.videoElements;

            if (videoElements == null || videoElements.length == 0) {
                return false;
            }

            // The item's tags serve as platform ids; only series and content items supply them,
            // and every other kind passes null.
            String[] cableCompanies = null;
            if (collectableDetail.isSeriesItem()) {
                cableCompanies = ((VMSeriesItem)col).tags;
            } else if (collectableDetail.isContentItem()) {
                cableCompanies = ((VMContentItem)col).tags;
            } else {
                cableCompanies = null;
            }

            // No logged-in user means no platforms to match, so the group reports no content.
            if (ProfileManager.getInstance().getUser() == null) {
                return false;
            }
            VMPlatform[] vodPlatformsWithLogos = ProfileManager.getInstance().getUser().getPlatformsByIds(cableCompanies, false);

            if (vodPlatformsWithLogos == null || vodPlatformsWithLogos.length <= 0) {
                return false;
            }

            // 5 dp in pixels, used both as the logo's horizontal padding and its right margin.
            int padding = Util.dpToPx(getContext(), 5f);
            VMVideoElement[] itemReactions = collectableDetail.videoElements;
            ConfigStore settings = ContentManager.getSettings();

            // The same array as videoElements, already checked non-empty above.
            if (itemReactions != null && itemReactions.length > 0) {
                for (VMPlatform vmVideoPlatform : vodPlatformsWithLogos) {
                    ImageView img = new ImageView(getContext());
                    VMVideoElement matchingVideoElement = null;

                    // The first non-null element on an active platform whose code equals this
                    // platform's code wins. Platforms with no match add no view.
                    for (VMVideoElement videoElement : itemReactions) {
                        if (videoElement != null &&
                                videoElement.platform != null &&
                                videoElement.platform.active &&
                                videoElement.platform.code.equals(vmVideoPlatform.code)) {
                            matchingVideoElement = videoElement;
                            break;
                        }
                    }

                    if (matchingVideoElement != null) {
                        String videoId;
                        // Movies use the movie field, seasons and programs the program field, and
                        // every other kind the episode field.
                        if (col.isMovie()) {
                            videoId = settings.getMovieField(vmVideoPlatform.code, matchingVideoElement.uri);
                        } else if (col.isSeason()) {
                            videoId = settings.getProgramField(vmVideoPlatform.code, matchingVideoElement.uri);
                        } else if (col.isProgram()) {
                            videoId = settings.getProgramField(vmVideoPlatform.code, matchingVideoElement.uri);
                        } else {
                            videoId = settings.getEpisodeField(vmVideoPlatform.code, matchingVideoElement.uri);
                        }

                        // With no resolved id the logo is still shown and clickable but has no
                        // tag, so onClick ignores the tap.
                        if (videoId != null) {
                            img.setTag(new ChangeEventsManager.VideoPlayInfo(vmVideoPlatform.name, videoId, collectableDetail.getDisplaySubtitle()));
                        }

                        img.setOnClickListener(VMWhereToWatchPanel.this);
                        img.setPadding(padding, 0, padding, 0);
                        img.setAdjustViewBounds(false);
                        final LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lParams.rightMargin = padding;

                        if (vmVideoPlatform.isPremium) {
                            img.setBackgroundResource(R.drawable.provider_premium_button_background);
                            img.setImageResource(vmVideoPlatform.premiumLogoResId);
                            top.addView(img, lParams);
                        } else {
                            img.setBackgroundResource(R.drawable.provider_button_background);
                            img.setImageResource(vmVideoPlatform.iconRes);
                            bottom.addView(img, lParams);
                        }
                    }
                }
            }

            // True whenever the user has at least one matching platform, even if no logo was added
            // to either row.
            return true;
        }

        /**
         * Left empty: logos are wired to the outer panel's onClick instead.
         */
        @Override
        public void onClick(View view) {
        }
    }
}
