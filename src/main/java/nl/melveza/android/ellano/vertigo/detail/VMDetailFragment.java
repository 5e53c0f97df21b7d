/*
 * Shows the detail page for one collectable. It remembers the requested identifier, builds a
 * network request whose variant depends on that identifier's content type, turns the response into
 * a collectable, and binds it to the DetailFragment helper held in mLocalIndexes. On success it
 * records the loaded identifier in mProgramID, looks up bookmark parent data for the favourite
 * button, redraws the heart icon and sends analytics. Change events are handled on the UI thread
 * from the time the page resumes until onDestroy. The initialView overloads reset the helper and
 * switch the page to a new target.
 */
package nl.melveza.android.ellano.vertigo.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import ads.view.AdViewConfig;
import app.ads.BannerZones;
import cache.BookmarkCache;
import app.config.AppConfig;
import app.core.CrashlyticsLogger;
import detail.DetailFragment;
import ellano.ui.helpers.TvGuideViewUtil;
import app.support.UsageStats;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.gui.ObservableScrollView;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.ScrollListener;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.gui.grid.GridViewRenderer;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.mgr.VMTriggerManager;
import nl.melveza.android.ellano.DetailActivity;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.network.TaggedJsonRequest;
import nl.melveza.android.ellano.vertigo.CollectableUtil;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.data.Help_ContentDetail;

import org.json.JSONObject;

/**
 * Implements ScrollListener so scroll, fling and over-scroll callbacks can be delivered here.
 * Change events arrive through onChangeEvent and onDetailChangeEvent.
 */
public class VMDetailFragment extends VMDetailFragmentBase implements ScrollListener
{
	/**
	 * True only on beta builds.
	 */
	protected static final boolean DEBUG = AppConfig.IS_BETA && true;
	protected static final boolean DEBUG_SCROLL = false;
	protected static final boolean SCROLL_AFFECTS_IMAGE = false;
	protected static final String TAG = "VMDetailFragment";

	/**
	 * Set through setDeepLink when a factory method builds the page.
	 */
	protected ContentManager.RefreshState			mDeepLink = null;
	/**
	 * Its keyB becomes the collectable's contentKey when the loaded collectable has no key of its
	 * own.
	 */
	protected ContentManager.KeyPair				mRelatedData = null;
	/**
	 * setUp sets this to the program id the page was created for.
	 */
	public String									tagID = null;

	// member variables

	private String mProgramID = null;
	/**
	 * The identifier the next data request asks for. mProgramID is the identifier read back from
	 * the response, and getMustRefreshData compares the two.
	 */
	private String mCollectableIdRequested = null;
	private String mChannelRequested = null;

	/**
	 * Helper that owns the detail views. It is reset, bound to the collectable, given a content
	 * width, and has its change events switched on and off with the page lifecycle.
	 */
	private DetailFragment mLocalIndexes = new DetailFragment();
	/**
	 * Holds the anotherview flag passed to the initialView overloads.
	 */
	public boolean mIsExternal = false;

	private boolean mFavouriteEnabled = true;
	/**
	 * Any pending post of this runnable is removed from mHandler when initialView() is called with
	 * no arguments.
	 */
	private Runnable mOnLoadedRunnable = null;
	private VMCollectable mCollectableItem = null;
	/**
	 * Null until the first onResume, which stores "/context/detail". Each later resume makes this
	 * value the selected tag again.
	 */
	private String mOnResumeContext = null;
	/**
	 * Receives the updateProgram and updateProgramsWithBookmark calls when one is set.
	 */
	protected GridViewRenderer.ProgramUpdateListener mSelectCallback = null;
	/**
	 * Bookmark parent JSON that onClick passes to updateFavoriteForUser. It is null until
	 * checkBookmarkData finishes, and again after a failed lookup.
	 */
	private JSONObject mParentItem = null;

	private void attachChangedEventListener() { ChangeEventsManager.getInstance().addChangeListener(this); }
	/**
	 * Uses the cached bookmark entry when BookmarkCache has one. Otherwise it queues a request
	 * through RequestManager under the tag "bookmarkRequest". Both paths end in
	 * finaliseCheckBookmarkData. The request reads mProgramID rather than the parameter, which
	 * works because onDataRequestSuccess sets mProgramID before calling this method.
	 */
	private void checkBookmarkData(final String programID)
	{
		final JSONObject parentItem = BookmarkCache.getInstance().get(programID);
		if (parentItem == null) {
			Runnable runnable = new Runnable() {
				@Override public void run() {
					GridCollectableRequest request = GridCollectableRequest.newInstanceForCollectableKey(mContext, "bookmarkRequest", mProgramID, new TaggedJsonRequest.ObjectResponseListener() {
						@Override public void onResponse(JSONObject jsonObject) {
							mParentItem = jsonObject;
							finaliseCheckBookmarkData();
						}						
						@Override public void onErrorResponse(VolleyError volleyError) {
							CrashlyticsLogger.logError("VMDetailFragment", "[checkBookmarkData.onErrorResponse]", volleyError);
							// A failed lookup leaves no parent item, so a later favourite is added
							// with a null parent.
							mParentItem = null;
							finaliseCheckBookmarkData();
						}
					});
					EllaNoApp.getInstance().addNetworkRequest(request);
				}
			};
			// The runnable is handed to RequestManager, so the request is built and queued only
			// when RequestManager runs it.
			RequestManager.getInstance().doRequest2(runnable, "bookmarkRequest");
		}
		else {
			mParentItem = parentItem;
			finaliseCheckBookmarkData();
		}
	}

	private void detachChangedEventListener() { ChangeEventsManager.getInstance().removeChangeListener(this); }

	/**
	 * Runs on the UI thread through onChangeEvent. DETAIL_INVALIDATED reloads the data.
	 * PROFILE_CHANGED rebinds the current collectable. CONFIGURATION_CHANGED recomputes the page
	 * width and passes it to the helper.
	 */
	private void handleChangeEvent(Object data, ChangeEventsManager.EventType eventType)
	{
		if (DEBUG) new StringBuilder().append("[onChangeEvent] eventType=").append(eventType);
		if (ChangeEventsManager.EventType.DETAIL_INVALIDATED == eventType) {
			doDataRequest();
		}
		else if (ChangeEventsManager.EventType.PROFILE_CHANGED == eventType) {
			if (mContext != null && mLocalIndexes != null && mCollectableItem != null) {
				// Clears the helper before binding the same collectable again, so views that
				// depend on the profile are rebuilt rather than left as they were.
				mLocalIndexes.clearCollectable();
				mLocalIndexes.bindCollectable(mContext, mCollectableItem);
			}
		}
		else if (ChangeEventsManager.EventType.CONFIGURATION_CHANGED == eventType) {
			// The standard width is set first so that getDetailWidth returns the new value.
			setStandardDetailWidth(R.id.composite_detail_view);
			if (mLocalIndexes != null) {
				mLocalIndexes.setContentWidth(getDetailWidth());
			}
		}
		else if (eventType == ChangeEventsManager.EventType.ALERT_CHANGED) {
			if (data instanceof VMContentItem) {
			}
		}
	}

	 // factory method

	public static VMDetailFragment newInstanceForProgramId(Context appContext, final String programID, final ContentManager.RefreshState deeplink, final boolean showText, final ContentManager.KeyPair relatedData)
	{
		// The application context is stored on the page. appContext itself is cast to
		// DetailActivity in setUp, so callers must pass a DetailActivity. A null programID yields
		// null instead of a page.
		Context context = appContext.getApplicationContext();
		if (programID == null || context == null) return null;
		if (DEBUG) new StringBuilder().append("[newInstanceForProgramId] programId=").append(programID);

		return setUp(new VMDetailFragment(), context, appContext, programID, deeplink, showText, relatedData);
	}

	/**
	 * Fills a new page with what the factory methods were given.
	 */
	protected static <T extends VMDetailFragment> T setUp(T fragment, Context context, Context appContext, final String programID, final ContentManager.RefreshState deeplink, final boolean showText, final ContentManager.KeyPair relatedData)
	{
		// Nothing is fetched here: setProgramRequested runs with refresh false, so it only records
		// the id and, while mContext is still null, the context.
		fragment.setDeepLink(deeplink);
		fragment.setRelatedData(relatedData);
		fragment.setProgramRequested(context, null, programID);
		// Throws ClassCastException if appContext is not a DetailActivity.
		fragment.setAnalyticsContext(((DetailActivity)appContext).getAnalyticsContext());
        fragment.mTextOnly = showText;
		fragment.tagID = programID;
		return fragment;
	}

	// view updating
	
	private void updateInterfaceForData()
	{
		// Called from onDataRequestSuccess, and from onCreateView when data arrived before the
		// view existed. It assumes mCollectableItem is a VMCollectableDetail, because the cast
		// further down is not checked.
		updateGUI();
		checkControlBar();
		
		// check heart //
		
			if (mDetailControls != null) {
				ImageView heartImage = mDetailControls.getHeartControl();
				if (heartImage != null) {
					// The heart icon shows whether mProgramID is in the watchlist: on means it is,
					// off means it is not.
					heartImage.setImageResource(ProfileManager.getInstance().isInWatchlist(mProgramID) ? R.drawable.schedule_icon_on : R.drawable.schedule_icon_off);
				}				
			}

		// store the related content key on the collectable if it has none
		
		if (mRelatedData != null && mCollectableItem instanceof VMCollectableDetail) {
			VMCollectableDetail collectable = (VMCollectableDetail) mCollectableItem;
			// Fills the key only when it is missing and never overwrites one sent by the server.
			if (collectable.contentKey == null) collectable.contentKey = mRelatedData.keyB;
		}

		// view updating

		mLocalIndexes.bindCollectable(mContext, mCollectableItem);

		// With no selected broadcast, the channel, date and time stay null and are passed to
		// analytics as null.
		VMBroadcastElement broadcast = ((VMCollectableDetail) mCollectableItem).selectedBroadcast;
		String channelName = null;
		String date = null;
		String time = null;
		if (broadcast != null) {
			channelName = ContentManager.getInstance().getAssetCollection().getChannelName(broadcast.channelId);
			date = Util.formatDate(broadcast.getStart());
			time = Util.formatTime(broadcast.getStart());
		}

		// Article tracking depends on getAnalyticsContext, which returns the selected tag from
		// VertigoUI. The general detail event below is sent in every case.
		if (getAnalyticsContext() != null) VMAnalytics.getInstance().trackArticleDetail(mContext, VertigoUI.getInstance().getSelectedTag(), (VMCollectableDetail) mCollectableItem, channelName, date, time);
		VMAnalytics.getInstance().trackDetail(mContext, (VMCollectableDetail) mCollectableItem, channelName, date, time);
	}

	private void updateGUI() { }
	private void finaliseCheckBookmarkData() { }
	/**
	 * Decides whether a vertical scroll would change the image size, judged from the helper's
	 * offsets. With offsetY 0, an offset of 5 gives true and an offset of -3 gives false. With
	 * offsetY 10 and offsetX 4 the result is true. With both offsets at 10 it is false.
	 */
	private boolean willScrollUpdateImageSize(float offset)
	{
		float offsetX = mLocalIndexes.getOffsetX();
		float offsetY = mLocalIndexes.getOffsetY();
		if (offsetY == 0) {
			if (offset > 0) return true;
		} else if (offsetX != offsetY) {
			return true;
		}
		return false;
	}

	@Override public boolean getOnDataRequestPending() { return true; }
	/**
	 * Shares only when the page has an activity and the loaded item is a VMCollectableDetail;
	 * otherwise nothing happens.
	 */
	@Override public void doShareAction(String service) {
		if (mActivity != null) {
			if (mCollectableItem instanceof VMCollectableDetail) {
				if (DEBUG) new StringBuilder().append("[doShareAction] collectable=").append(mCollectableItem.toString());
				CollectableUtil.shareCollectable(mActivity, (VMCollectableDetail) mCollectableItem, service);
			}
		}
	}
	@Override public String getAnalyticsContext() { return VertigoUI.getInstance().getSelectedTag(); }
	@Override public String getBannerZone(Util.ScreenConfig screenConfig) {
		// The banner zone is looked up by the requested identifier, not the loaded one. It is null
		// when no zone is mapped.
		String bannerZone = BannerZones.zoneForId(mCollectableIdRequested);
		if (bannerZone != null) {
			if (DEBUG) new StringBuilder().append("[getBannerZone] bannerZone=").append(bannerZone).append(" for ").append(mCollectableIdRequested);
			return bannerZone;
		}
		else {
			if (DEBUG) new StringBuilder().append("[getBannerZone] No banner for ").append(String.valueOf(mCollectableIdRequested));
			return null;
		}
	}
	/**
	 * Counts each request made, reads the content type from a VMCollectableKey built on the
	 * requested id, and picks a builder. Type "nl.v-m.epg.bc" uses the broadcast builder, which
	 * also receives the text after the colon as returned by getValueAfterColon. The two editorial
	 * types use newInstanceForCollectable. Every other type uses newInstanceForCollectableKey. The
	 * page itself is the response listener.
	 */
	@Override public TaggedJsonRequest getDataRequest() {
		if (DEBUG) new StringBuilder().append("[getDataRequest] mProgramRequested=").append(mCollectableIdRequested);
		mNumDataRequestsMade++;
		VMCollectableKey key = new VMCollectableKey(mCollectableIdRequested, null);
		String contentType = key.type.typeId;
		TaggedJsonRequest request = null;
		switch (contentType) {
			case "nl.v-m.epg.bc":
				request = GridCollectableRequest.newInstanceForBroadcastKey(mActivity, mRequestTag, mCollectableIdRequested, TvGuideViewUtil.getValueAfterColon(mCollectableIdRequested), this);
				break;
			case "nl.v-m.editorial.giveaway":
			case "nl.v-m.editorial.text-poll":
				request = GridCollectableRequest.newInstanceForCollectable(mActivity, mRequestTag, mCollectableIdRequested, this);
				break;
			default:
				request = GridCollectableRequest.newInstanceForCollectableKey(mActivity, mRequestTag, mCollectableIdRequested, this);
				break;
		}
		// Responses of these two types bypass the request cache, so each load fetches them again.
		if (contentType.equals("nl.v-m.editorial.text-poll") || contentType.equals("nl.v-m.editorial.giveaway")) {
			if (AppConfig.IS_BETA) new StringBuilder().append("[getDataRequest] ** never cache for ").append(contentType).append(" **");
			request.setShouldCache(false);
		}
		return request;
	}
	/**
	 * Returns 0 in the guide layout and the fade-in animation resource otherwise. The exit variant
	 * below follows the same rule.
	 */
	@Override public int getHasCustomTransition() { return SessionManager.getInstance().isGuideLayout() ? 0 : R.anim.fade_in_detail; }
	@Override public int getHasCustomTransitionExit() { return SessionManager.getInstance().isGuideLayout() ? 0 : R.anim.fade_out_detail; }
	@Override protected HelpInfo getHelpInfoFirstShow() { return new Help_ContentDetail(); }
	/**
	 * The page counts as blocked for as long as a refresh is running.
	 */
	@Override public boolean getIsBlocked() { return mIsRefreshing; }
	@Override protected boolean getMustRefreshData()
	{
		// Asks for a refresh only when no request tag is set yet and the requested id differs from
		// the loaded one. For example, with mProgramID "a", a request for "b" and a null tag the
		// result is true. Once a tag is set, or when both ids are "b", it is false.
		if (mRequestTag == null && mCollectableIdRequested != null && (mProgramID == null || !mCollectableIdRequested.equals(mProgramID))) {
			if (DEBUG) new StringBuilder().append("[getMustRefreshData] current=").append(mProgramID).append(", request=").append(mCollectableIdRequested).append("; so refresh.");
			return true;
		}
		return false;
	}
	@Override public boolean getShowFavoriteButton() {
		// Prefers the identifier of the loaded item and falls back to the requested id.
		String programID = mCollectableIdRequested;
		if (mCollectableItem != null && mCollectableItem instanceof VMCollectableDetail) {
			VMCollectableDetail detailItem = (VMCollectableDetail) mCollectableItem;
			programID = detailItem.getIdentifierString();
		}
		// True only for ids that start with "nl.v-m.sdb" or "nl.v-m.person". A null id hides the
		// button.
		return (programID != null && (programID.startsWith("nl.v-m.sdb") || programID.startsWith("nl.v-m.person") || programID.startsWith("nl.v-m.sdb.episode") || programID.startsWith("nl.v-m.sdb.series") || programID.startsWith("nl.v-m.sdb.season") || programID.startsWith("nl.v-m.sdb.production")));
	}
	@Override public boolean getShowShareButton() {
		if (mCollectableItem != null && mCollectableItem instanceof VMCollectableDetail) {
			VMCollectableDetail detailItem = (VMCollectableDetail) mCollectableItem;
			if (detailItem.isEditorialItem()) {
				// An editorial item can be shared only by a user whose access level is at least
				// the item's. A missing user or user level hides the button. Non-editorial items,
				// and the state before any item has loaded, always show it.
				VMAccessLevel level = ((VMEditorialItem) mCollectableItem).getAccessLevel();
				VMUser user = ProfileManager.getInstance().getUser();
				return user != null && user.accessLevel != null && user.accessLevel.isAtLeast(level);
			}
		}
		return true;
	}
	@Override public void hideBanners() { }

	// fragment methods

	public void initialView()
	{
		// Cancels a pending posted mOnLoadedRunnable before resetting the helper, so the runnable
		// cannot run against the cleared view.
		if (mLocalIndexes == null) return;
		if (mOnLoadedRunnable != null && mHandler != null) mHandler.removeCallbacks(mOnLoadedRunnable);
		mLocalIndexes.onReset();
	}
	/**
	 * Works on a ProgramTarget or a String id and ignores any other type. mHasRefreshed is reset
	 * and the loading view shown only when the id differs from the one already requested. In every
	 * case the new id is stored without starting a request.
	 */
	public void initialView(Context appContext, Object iobject, boolean anotherview) {
		mIsExternal = anotherview;
		if (mLocalIndexes != null) {
			if (mLocalIndexes.coverImage != null) mLocalIndexes.coverImage.setTag(null);
			mLocalIndexes.onReset();
		}
		if (iobject instanceof ProgramTarget) {
			ProgramTarget target = (ProgramTarget) iobject;
			String programId = target.collectableId;
			String channel = target.channel;
			// target.collectableId must be non-null once an id has been requested, because equals
			// is called on it.
			if (mCollectableIdRequested == null || !programId.equals(mCollectableIdRequested)) {
				mHasRefreshed = false;
				loadingView();
			}
			setProgramRequested(appContext, channel, programId);
		}
		else if (iobject instanceof String)
		{
			String programId = (String) iobject;
			if (mCollectableIdRequested == null || !programId.equals(mCollectableIdRequested)) {
				mHasRefreshed = false;
				loadingView();
			}
			setProgramRequested(appContext, null, programId);
		}
	}
	/**
	 * Same steps as the overload that takes a context, except that mActivity is the context handed
	 * to setProgramRequested.
	 */
	@SuppressLint("NewApi")
	public void initialView(Object iobject, boolean anotherview) {
		mIsExternal = anotherview;
		if (mLocalIndexes != null) {
			if (mLocalIndexes.coverImage != null) mLocalIndexes.coverImage.setTag(null);
			mLocalIndexes.onReset();
		}

		if (iobject instanceof ProgramTarget) {
			ProgramTarget target = (ProgramTarget) iobject;
			String programId = target.collectableId;
			String channel = target.channel;

			if (mCollectableIdRequested == null || !programId.equals(mCollectableIdRequested)) {
				mHasRefreshed = false;
				loadingView();
			}
			setProgramRequested(mActivity, channel, programId);

		} else if (iobject instanceof String)
		{
			String programId = (String) iobject;

			if (mCollectableIdRequested == null || !programId.equals(mCollectableIdRequested)) {
				mHasRefreshed = false;
				loadingView();

			}
			setProgramRequested(mActivity, null, programId);
		}
	}
	public void initialView(Context appContext, final Object iobject) {
		// A null object only shows the loading state and leaves the requested id unchanged.
		if (iobject == null) loadingView();
		else initialView(appContext, iobject, false);
	}
	@Override public void initialView(Object iobject) {
		if (iobject == null) loadingView();
		else initialView(iobject, false);
	}
	@Override public void loadingView() { if (mLocalIndexes != null) mLocalIndexes.onReset(); }
	/**
	 * Hands each event to handleChangeEvent on the UI thread. If mActivity is null the event is
	 * dropped.
	 */
	@Override public void onChangeEvent(final Object object, final ChangeEventsManager.EventType eventType)
	{
		if (DEBUG) new StringBuilder().append("[onChangeEvent] eventType=").append(eventType);
		if (mActivity != null) {
			final Object tmpObject = object;
			final ChangeEventsManager.EventType tmpEventType = eventType;
			mActivity.runOnUiThread(new Runnable() {
				@Override public void run() {
					handleChangeEvent(tmpObject, tmpEventType);
				}
			});
		}
	}
	@Override public void onClick(View view)
	{
		int id = view.getId();
		// Only premium users can toggle the favourite. Other users get an access request for the
		// premium level, and the watchlist and icon stay unchanged.
		if (id == R.id.favorite_btn) {
			if (ProfileManager.hasPremiumAccess()) {
				// This is the state after the click, so the icon is switched before the profile is
				// updated.
				boolean newImageState = !ProfileManager.getInstance().isInWatchlist(mProgramID);
				mDetailControls.getHeartControl().setImageResource(newImageState ? R.drawable.schedule_icon_on : R.drawable.schedule_icon_off);
				if (newImageState) {
					// mParentItem may still be null if the bookmark lookup failed or has not yet
					// finished.
					ProfileManager.getInstance().updateFavoriteForUser(mProgramID,mParentItem);
					int favoriteCount = ProfileManager.getInstance().getFavoriteCount();
					// The count is read after the change, so the analytics value includes this
					// addition. The removal branch below works the same way.
					VMAnalytics.getInstance().trackEventWithValue("content", "favorite", "toegevoegd", Long.valueOf(favoriteCount));
				} else {
					ProfileManager.getInstance().removeFavorite(mProgramID);
					int favoriteCount = ProfileManager.getInstance().getFavoriteCount();
					VMAnalytics.getInstance().trackEventWithValue("content", "favorite", "verwijderd", Long.valueOf(favoriteCount));
				}
				TvGuideViewUtil.showCollectableAddedToast(mActivity, mCollectableItem, newImageState);
			} else {
				VertigoUI.getInstance().requestAccess(VMAccessLevel.getPremium());
			}
			return;
		}
		// Every view other than the favourite button is handled by the base class.
		super.onClick(view);

	}
	@Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
	{
		// The inner view is inflated only once. When the fragment's view is recreated, the same
		// mInnerView is returned.
		super.onCreateView(inflater, viewGroup, savedInstanceState);

		if (mInnerView == null) {
			// get detail content view

			mInnerView = SafeInflater.inflateWithRetry(inflater, R.layout.composite_detail_view, viewGroup, false);
            // The order matters: the detail fragment is set up first, then the helper gets its
            // host, and only then does it see the created view.
            initialiseDetailFragment(mInnerView);
			mLocalIndexes.setHost(getActivity(),this);
           	mLocalIndexes.onViewCreated(mInnerView);

			// title bar

			mTitleBar = (VMTitleBar) mInnerView.findViewById(R.id.detail_titlebar);
            if (mTitleBar!=null){
                mTitleBar.setBottomGrooveEnabled(true);
                setStandardDetailWidth(R.id.composite_detail_view);
            }

			// Binds data that loaded before the view existed.
			if (mCollectableItem != null) this.updateInterfaceForData();
		}

		return mInnerView;
	}
	@Override protected void onDataRequestSuccess()
	{
		// Cleared first so that a missing or unparsable response leaves no stale item behind.
		mCollectableItem = null;
		
		if (mResponse != null) {
			if (DEBUG) new StringBuilder().append("[onDataRequestSuccess] response=").append(mResponse.toString());
			mCollectableItem = VMCollectableType.createCollectable(mResponse, null);
		}
		if (mCollectableItem != null) {
			// The result of createCollectable is cast to VMCollectableDetail without a type check.
			VMCollectableDetail collectableItem = (VMCollectableDetail) mCollectableItem;
			mProgramID = collectableItem.getIdentifierString();
			// mProgramID is set just before this call because the bookmark request reads that
			// field.
			checkBookmarkData(mProgramID);
			if (DEBUG) new StringBuilder().append("[onDataRequestSuccess] mProgramID=").append(mProgramID);
			updateInterfaceForData();
		}
		else {
			Log.wtf(TAG, "[onDataRequestSuccess] No valid response received from server");
		}
		// The base class is notified whether or not a collectable was created.
		super.onDataRequestSuccess();
	}
	@Override public void onDestroy() {
		super.onDestroy();
		// Change events stop only here. onResume attaches the listener again on every resume.
		detachChangedEventListener();
	}
	@Override public void onDestroyView() {
		super.onDestroyView();
		// Clearing mProgramID makes getMustRefreshData report a mismatch, while no request tag is
		// set, even when the same id is requested again.
		mProgramID = null;
	}
	/**
	 * Handles the same event types as handleChangeEvent, but reads the type and data from the
	 * payload.
	 */
	@Override protected void onDetailChangeEvent(final ChangeEventsManager.EventPayload payload)
	{
		if (ChangeEventsManager.EventType.DETAIL_INVALIDATED == payload.type) {
			doDataRequest();
		}
		else if (ChangeEventsManager.EventType.PROFILE_CHANGED == payload.type) {
			if (mContext != null && mLocalIndexes != null && mCollectableItem != null) {
				mLocalIndexes.clearCollectable();
				mLocalIndexes.bindCollectable(mContext, mCollectableItem);
			}
		}
		else if (ChangeEventsManager.EventType.CONFIGURATION_CHANGED == payload.type) {
			setStandardDetailWidth(R.id.composite_detail_view);
			if (mLocalIndexes != null) {
				mLocalIndexes.setContentWidth(getDetailWidth());
			}
		}
		else if (payload.type == ChangeEventsManager.EventType.ALERT_CHANGED) {
			if (payload.data instanceof VMContentItem) {
			}
		}
	}
	@Override public void onErrorResponse(VolleyError error) { 
		// Dropping the item means that later sharing and favouriting no longer act on earlier
		// content.
		mCollectableItem = null;
		super.onErrorResponse(error);
	}
	/**
	 * Returns the opposite of willScrollUpdateImageSize for the vertical distance.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev, float distanceX, float distanceY)
	{
		return !willScrollUpdateImageSize(distanceY);
	}
	public void onFlingLeft() { }
	@Override public void onFlingRight() { }
	@Override public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) { }
	@Override public void onOverScrolled(int x, int y, boolean clampedX, boolean clampedY) {
		if (DEBUG) new StringBuilder().append("[onOverScrolled] ").append(x).append("x").append(y).append(clampedX ? "clampX " : "").append(clampedY ? "clampY" : "");
	}
	@Override public void onPause()
	{
		// The helper's change events are switched off before the base class pauses.
		mLocalIndexes.disableChangeEvents();
		super.onPause();
	}
	@Override public void onResume()
	{
		super.onResume();
		// The count grows by one on every resume and is passed to the trigger manager.
		int detailActivityCount = UsageStats.getInstance().incrementDetailsOpened();
		VMTriggerManager.getInstance().isTickEnabled(detailActivityCount);
		if (mLocalIndexes != null) mLocalIndexes.enableChangeEvents();
		attachChangedEventListener();
		// The first resume stores the default context. Later resumes make it the selected tag
		// again.
		if (mOnResumeContext != null)
			VertigoUI.getInstance().setSelectedTag(mOnResumeContext);

		else
			mOnResumeContext = "/context/detail";
	}
	/**
	 * The tag is GRID_TYPE followed by the requested id. The id must already be set, because
	 * concat throws on null.
	 */
	@Override public void setDataRequestTag() { mRequestTag = GridCollectableRequest.GRID_TYPE.concat(mCollectableIdRequested); }
	protected void setDeepLink(ContentManager.RefreshState deeplink) { this.mDeepLink = deeplink; }
	@Override public void setExternalBanner(AdViewConfig adViewConfig){
				mLocalIndexes.setBannerAd(adViewConfig);

	}
	public void setFavouriteEnabled(boolean flag) { mFavouriteEnabled = flag; updateGUI(); }
	public void setGridSelectCallback(GridViewRenderer.ProgramUpdateListener callback) { mSelectCallback = callback; }
	public void setProgramRequested(Context appContext, String channel, String programId) { setProgramRequested(appContext, channel, programId, false); }
	protected void setRelatedData(ContentManager.KeyPair relatedData) { mRelatedData = relatedData; }
	public void updateProgram(String channel, String collectableId) { if (mSelectCallback != null) mSelectCallback.updateProgram(channel, collectableId); }
	public void updateProgramsWithBookmark(String collectableId) { if (mSelectCallback != null) mSelectCallback.updateProgramsWithBookmark(collectableId); }
	public void updateView(String channel, String collectableId) { }
	/**
	 * Keeps the first context it receives and stores the channel as given, null included. The
	 * collectable id and the helper are touched only when the id changes. A request starts only
	 * when refresh is true and an activity is present.
	 */
	public void setProgramRequested(Context context, String channel, String programId, boolean refresh)
	{
		if (mContext == null) mContext = context;
		if (mChannelRequested == null || !mChannelRequested.equals(channel)) mChannelRequested = channel;
		// programId must be non-null once an id has been requested, because equals is called on
		// it.
		if (mCollectableIdRequested == null || !programId.equals(mCollectableIdRequested))
		{
			mCollectableIdRequested = programId;

			if (DEBUG) new StringBuilder().append("[setProgramRequested(").append(mCollectableIdRequested).append(")] Calling refreshData()");
			// Clears the helper so the previous item is not shown while the new one loads.
			if (mLocalIndexes != null) mLocalIndexes.clearCollectable();

			if (refresh && mActivity != null) doDataRequest();
		}
	}

	// program target

	public static class ProgramTarget {
		public String channel;
		public String collectableId;
	}
}
