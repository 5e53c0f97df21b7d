/*
 * Singleton that links the app's tab navigation to app-wide events. On creation it registers
 * itself with the shared ChangeEventsManager for detail, navigation, external video, error, change
 * and data events. It turns those events into activity launches, dialogs, toasts or tab switches,
 * and posts delayed UI work to a Handler on the main looper. setupTabs stores the foreground
 * activity, tab host and navigation container; populateNavigationItems then builds the fixed panel
 * list, orders it by the user's tab menu order and access level, and configureTabs lays out the
 * navigation views and selects a tab. Collectable taps pass access-level checks before a detail
 * opens, and resetInstance unregisters the listeners so the next getInstance builds a fresh
 * object.
 */
package nl.melveza.android.ellano.vertigo;

import app.content.PlacementElement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import app.stats.StatEntry;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.exceptions.VMException;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.AnimatedFragmentTabHost;
import nl.mirofen.android.lib.view.NavigationItemView;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.gui.GlanceDialogs;
import nl.melveza.android.gui.ItemViewHolder;
import nl.melveza.android.gui.NotificationDialog;
import nl.melveza.android.gui.PopupWindow.VMPopupContextView;
import nl.melveza.android.gui.vaandels.VMPremiumVaandel;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.UrlActionObject;
import nl.melveza.android.mgr.VMTriggerManager;
import nl.melveza.android.ellano.DetailActivity;
import nl.melveza.android.ellano.GalleryViewActivity;
import nl.melveza.android.ellano.GlanceViewActivity;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.VertigoActivityTabhost;
import nl.melveza.android.ellano.VideoPlayActivity;
import nl.melveza.android.ellano.WebActivity;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.vertigo.favorites.FavoritesFragment;
import nl.melveza.android.ellano.vertigo.favorites.WatchListFragment;
import nl.melveza.android.ellano.vertigo.films.MoviesFragment;
import nl.melveza.android.ellano.vertigo.missed.MissedFragment;
import nl.melveza.android.ellano.vertigo.news.EditorialNewsFragment;
import nl.melveza.android.ellano.vertigo.settings.PlatformChoiceFragment;
import nl.melveza.android.ellano.vertigo.settings.SettingsFragment;
import nl.melveza.android.ellano.vertigo.tips.EditorialTipsFragment;

import app.config.AppConfig;
import app.core.CrashlyticsLogger;
import panel.PanelDescriptor;
import app.step.StepBase;
import app.step.StepSetting;
import errors.ErrorResponse;
import app.listeners.UrlActionHandler;

/**
 * Implements six ChangeEventsManager listener interfaces. The constructor registers the object for
 * all six and clearListeners removes the same six, so another interface added here needs a
 * matching add and remove call in both places.
 */
public class VertigoUI implements ChangeEventsManager.DetailListener
                                 ,ChangeEventsManager.NavigationListener
                                 ,ChangeEventsManager.ExternalVideoListener
                                 ,ChangeEventsManager.ErrorListener
                                 ,ChangeEventsManager.ChangeListener
                                 ,ChangeEventsManager.DataListener
{
    /**
     * Looked up once when the class loads. The constructor and clearListeners both use this same
     * manager, so registration and removal always target the same object.
     */
    private static final ChangeEventsManager eventManager = ChangeEventsManager.getInstance();
    /**
     * Created lazily by createInstance and dropped by resetInstance; getInstance is the only way
     * other code reaches the object.
     */
    private static VertigoUI instance = null;
    /**
     * Lets configureTabs select the first navigation item only on its first run with items; later
     * runs reselect the current tab instead. A fresh instance starts with true.
     */
    private boolean firstSetup = true;
    /**
     * Foreground activity used for resources, dialogs and intent launches. setActivity, setupTabs
     * and updateScreenConfig replace it and restartApp sets it to null, so methods that guard
     * against null simply do nothing between those calls.
     */
    private Activity activity = null;
    /**
     * Bound to the main looper, so the runnables posted here (relaunch, premium access request,
     * error dialog) run on the UI thread whatever thread posted them.
     */
    private Handler handler = null;
    /**
     * Panels currently shown in the navigation bar, in the user's tab menu order and filtered by
     * access level. populateNavigationItems clears and rebuilds it, and addNavigationItem keeps it
     * free of duplicates.
     */
    protected final List<NavigationItemSet> navigationItems = new ArrayList<>();
    /**
     * Every panel, filled once when empty. A panel's position in this list is what findTabFragment
     * stores as its tab index, and tabs are added to the host in this same order.
     */
    protected final List<NavigationItemSet> tabFragments    = new ArrayList<>();

    /**
     * Tags for which onDetailEvent opens no DetailActivity; setTagBlocked keeps each tag in it at
     * most once.
     */
    protected final ArrayList<String> blockedTags           = new ArrayList<>();
    /**
     * Tags for which onDataChanged opens no GlanceViewActivity; setSecondaryTagBlocked keeps each
     * tag in it at most once.
     */
    protected final ArrayList<String> secondaryBlockedTags  = new ArrayList<>();
    /**
     * Set by setupTabs. populateNavigationItems and configureTabs return at once while it is null,
     * so no navigation is built before setup.
     */
    protected AnimatedFragmentTabHost tabHost;
    /**
     * Holds the navigation item views; configureTabs empties it and adds the views again on each
     * run.
     */
    protected LinearLayout navigationContainer;
    /**
     * Shared by every navigation view. configureTabs stores each item's tab index as the view's
     * shadow navigation index, and this listener reads it back to switch the tab host.
     */
    protected final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks from any other kind of view are ignored.
            if (view instanceof NavigationItemView) {
                int tabIndex = ((NavigationItemView) view).getShadowNavigationIndex();
                VertigoUI.this.tabHost.setCurrentTab(tabIndex);
            }
        } /* onClick() */
    };
    /**
     * Only stored by setSelectedTag and returned by getSelectedTag.
     */
    private String selectedTag = null;

    //>>------------------------------------------------------------------
    public static class TabInfoList extends ArrayList<AnimatedFragmentTabHost.TabInfo>
    //------------------------------------------------------------------
    {
        /**
         * Builds a TabInfo from a tab spec and appends it. The spec gets a dummy content factory
         * built from the singleton's current activity, so an activity must be set first; setupTabs
         * sets it before it populates. The TabInfo is keyed by the spec's tag and keeps the spec
         * so populateNavigationItems can pass it to addTab later.
         */
        public void add(@NonNull TabHost.TabSpec navigationItemSpec, @NonNull Class<?> fragmentClass, Bundle fragmentArguments, NavigationItemView navigationItemView) {
            navigationItemSpec.setContent(new AnimatedFragmentTabHost.DummyTabFactory(VertigoUI.getInstance().getActivity()));
            String tag = navigationItemSpec.getTag();
            AnimatedFragmentTabHost.TabInfo tabInfo = new AnimatedFragmentTabHost.TabInfo(tag, fragmentClass, fragmentArguments, navigationItemView);
            tabInfo.spec = navigationItemSpec;

            add(tabInfo);
        } /* add() */

    } /* static class TabInfoList */

    /**
     * One entry per panel whose navigation view was created. Entries live as long as this instance
     * and are re-added to the tab host whenever their view has no parent.
     */
    final TabInfoList tabInfos = new TabInfoList();

    /**
     * When set and transitions are enabled, onDetailEvent uses it as the shared element of the
     * detail launch. It is volatile, so a value written on one thread is seen on others.
     */
    private volatile View transitionView = null;
    /**
     * Visible height cached per orientation by getVisibleHeight; 0 means that orientation has not
     * been measured yet.
     */
    protected int landscapeHeight = 0;
    protected int portraitHeight  = 0;
    /**
     * Set while an error dialog or toast is pending, so onErrorEvent drops further errors until it
     * is cleared.
     */
    private boolean inErrorEvent = false;
    /**
     * Activity captured by onChangeEvent; handleChangeEvent uses it to start the email chooser and
     * read the default subject.
     */
    private Activity currentActivity = null;
    /**
     * Dialog built by processNewPlacement; showPendingAlertDialog shows it once and then sets it
     * back to null.
     */
    private NotificationDialog pendingDialog = null;
    /**
     * checkForcedUpgrade shows its dialog only while this is false. It becomes true once the
     * dialog is shown and false again when any dialog button is tapped.
     */
    protected boolean upgradeDialogShown = false;
    /**
     * Set by showRestError while a rest error dialog is up; a second error first closes the open
     * alert, and retryAfterRestError retries only while this is true.
     */
    private boolean restErrorShown = false;
    /**
     * Set when a retryable error was shown; retryAfterRestError retries only when this and
     * restErrorShown are both true, and clears it either way.
     */
    private boolean restErrorPending = false;

    /** Indicates if collectable taps are allowed. */
    private boolean collectableTouchEnabled = true;

    /** The view the loading spinner is placed over; null places it in the middle. */
    private View overlayAnchor = null;

    //--------------------------------------------------------------
    private VertigoUI()
    //--------------------------------------------------------------
    {
        // Registration happens here, so every object made by createInstance receives events.
        // resetInstance unregisters the old object before dropping it, so two instances never
        // listen at once through this path.
        eventManager.addDetailListener(this);
        eventManager.addNavigationListener(this);
        eventManager.addErrorListener(this);
        eventManager.addExternalVideoListener(this);
        eventManager.addDataListener(this);
        eventManager.addChangeListener(this);
        // Uses the main looper rather than the current thread's, so getInstance can first be
        // called from any thread.
        handler = new Handler(Looper.getMainLooper());

        // Prime the TriggerManager
        VMTriggerManager.getInstance();

    } /* constructor VertigoUI */

    //------------------------------------------------------------------
    public static void resetInstance()
    //------------------------------------------------------------------
    {
        AppConfig.log("VertigoUI", "resetInstance");

        // Clears the navigation items and unregisters the listeners before dropping the reference,
        // so the discarded object gets no more events. The next getInstance builds a new object
        // with empty lists and firstSetup set to true.
        if (instance != null) {
            instance.clearNavigationItems();
            instance.clearListeners();
            instance = null;
        }
    }

    /**
     * Returns the singleton instance, creating it when needed.
     * @see #resetInstance()
     * @return VertigoUI singleton instance.
     */
    //------------------------------------------------------------------
    public static VertigoUI getInstance()
    //------------------------------------------------------------------
    {
        // Unsynchronized fast path. createInstance checks again under the class lock, so two
        // threads racing on the first call still create only one object.
        if (instance == null) {
            createInstance();
        }
        return (instance);
    }

    //--------------------------------------------------------------
    private static synchronized void createInstance()
    //--------------------------------------------------------------
    {
        // Second check, made under the lock, after another thread may already have created the
        // instance.
        if (instance == null) {
            instance = new VertigoUI();
        }
    } /* createInstance() */

    /**
     * Checks the login status and requests the login access level
     * when the user is not logged in.
     * @return true when the user is logged in
     */
    //------------------------------------------------------------------
    public static boolean requireLogin()
    //------------------------------------------------------------------
    {
        // Starts as true and is cleared only in the branch that asks for the registered access
        // level.
        boolean ret = true;

        // When not logged in, fires the registered-level access request and returns false, so
        // callers can stop the action the user asked for.
        if (!isLoggedIn()) {
            VertigoUI.getInstance().requestAccess(VMAccessLevel.getRegistered());
            ret = false;
        }

        return (ret);
    }

    /**
     * Are we logged on?
     * @return true when the user is logged on
     */
    //--------------------------------------------------------------
    public static boolean isLoggedIn()
    //--------------------------------------------------------------
    {
        // Same answer as checkLoggedIn(false).
        return checkLoggedIn(false);
    } /* isLoggedIn() */

    //--------------------------------------------------------------
    public static boolean checkLoggedIn(boolean validateToken) {
        // Answers false when the profile has no user, otherwise whatever the user reports.
        boolean ret = false;

        ProfileManager pm = ProfileManager.getInstance();
        VMUser user = pm.getUser();

        // A null user counts as logged out.
        if (user != null) {
            ret = user.isLoggedIn();
        }

        return (ret);

    } /* checkLoggedIn() */

    //------------------------------------------------------------------
    public static boolean requestPlatformSelection(Context context)
    //------------------------------------------------------------------
    {
        // Short-circuits: the platform selection trigger is checked only for a logged-in user.
        // Otherwise requireLogin has already asked for the registered level and false is returned.
        return requireLogin() && VMTriggerManager.getInstance().checkUserTap("mediaPlatformsSelectionButton");

    } /* requestPlatformSelection() */

    //------------------------------------------------------------------
    public static void openDetail(final ChangeEventsManager.DetailType detailType, final String theEventObject, final String tag,
                   @Nullable final View view, final String analyticsContext)
    //------------------------------------------------------------------
    {
        // Static shortcut to the shared manager, so callers need no instance; blocked tags and
        // closing types are handled later in onDetailEvent.
        eventManager.openDetailWithDefaults(detailType, theEventObject, tag, view, analyticsContext);

    } /* openDetail() */

    //------------------------------------------------------------------
    public static void openPlatformChoice(VMFragment fragment, View view, String analyticsContext)
    //------------------------------------------------------------------
    {
        // When platform choice is available, opens a CUSTOM detail carrying a new
        // PlatformChoiceFragment, tagged with the calling fragment's activity UUID. Otherwise asks
        // for the configured platform access level.
        if (ProfileManager.isPlatformChoiceAvailable()) {
            PlatformChoiceFragment platformChoiceFragment = new PlatformChoiceFragment();
            // The fragment object itself is passed as the event object, not a route string.
            ChangeEventsManager.getInstance()
                    .openDetailWithDefaults(ChangeEventsManager.DetailType.CUSTOM, platformChoiceFragment, fragment.getActivityUUID(), view, analyticsContext);
        } else {
            // The configured platform level goes through requestAccess, which fires a trigger only
            // for the premium, registered or personal priorities.
            getInstance().requestAccess(AppConfig.accessLevels.platform);
        }

    } /* openPlatformChoice() */

    //--------------------------------------------------------------
    public static void openBroadcastDetail(final Object data, final String trackingTag, View view, @Nullable final String analyticsContext) {
    //--------------------------------------------------------------
        final long theCurrentTimeStamp = System.currentTimeMillis() / 1000;

        // Picks the route by the runtime type of data; any other type, null included, opens
        // nothing. A String is taken as a ready route and sent without the tracking tag.
        if (data instanceof String) {
            String route = (String) data;
            openDetail(ChangeEventsManager.DetailType.BROADCAST, route, null, view, analyticsContext);
        }

        else if (data instanceof VMContentItem) {
            VMContentItem contentItem = (VMContentItem) data;

            // The timestamp is in seconds. When the content item has a broadcast at that time,
            // that broadcast's route opens; otherwise the item's own key is used.
            VMBroadcastElement currentBroadcastElement = contentItem.findBroadcastAt(theCurrentTimeStamp);
            // For example, a channel item whose broadcast runs now opens that broadcast; between
            // broadcasts the item's own route opens instead.
            if (currentBroadcastElement != null) {
                String localRoute = currentBroadcastElement.key.getQualifiedId();
                openDetail(ChangeEventsManager.DetailType.BROADCAST, localRoute, trackingTag, view, analyticsContext);
            }
            else {
                // Fallback when nothing is broadcast at the current time: the content item's
                // qualified id is the route.
                String arguments = contentItem.key.getQualifiedId();
                openDetail(ChangeEventsManager.DetailType.BROADCAST, arguments, trackingTag, view, analyticsContext);
            }
        }

        else if (data instanceof VMCollectableDetail) {
            // A collectable detail always opens by its own qualified id, whatever its broadcasts.
            VMCollectableDetail collectableDetail = (VMCollectableDetail) data;
            String arguments = collectableDetail.key.getQualifiedId();
            openDetail(ChangeEventsManager.DetailType.BROADCAST, arguments, trackingTag, view, analyticsContext);
        }

        else if (data instanceof VMBroadcastElement) {
            VMBroadcastElement broadcastItem = (VMBroadcastElement) data;
            String arguments = broadcastItem.key.getQualifiedId();
            openDetail(ChangeEventsManager.DetailType.BROADCAST, arguments, trackingTag, view, analyticsContext);
        }

        else if (data instanceof ItemViewHolder) {
            // A view holder can carry a current broadcast, a channel id and a title; these three
            // decide the route.
            ItemViewHolder holder = (ItemViewHolder) data;
            VMBroadcastElement currentBroadcast = holder.broadcast;
            // Computed before the channel check so the fallback below can use the title when there
            // is neither a broadcast nor a channel id.
            String broadcastRoute = (currentBroadcast == null) ? holder.title : currentBroadcast.key.getQualifiedId();

            // Without a broadcast, open a detail for the channel
            if (holder.broadcast == null) {
                String channelRoute = holder.channelId;

                // With a channel id, a COLLECTABLE detail opens without the tracking tag and the
                // method returns before the broadcast route is used.
                if (channelRoute != null) {
                    openDetail(ChangeEventsManager.DetailType.COLLECTABLE, channelRoute, null, view, analyticsContext);
                    return;
                }
            }

            // With no current broadcast and no channel route, this falls back to
            // holder.title, the broadcast route.
            openDetail(ChangeEventsManager.DetailType.BROADCAST, broadcastRoute, trackingTag, view, analyticsContext);
        }
    } /* openBroadcastDetail() */

    //------------------------------------------------------------------
    private void handleChangeEvent(final Object eventData, final ChangeEventsManager.EventType eventType)
    //------------------------------------------------------------------
    {
        // Always runs on the UI thread, because onChangeEvent posts it through runOnUiThread;
        // event types not listed here are ignored.
        switch (eventType) {

            // eventData must be an EmailInfo or null; with no info or no recipient, nothing is
            // sent.
            case REQUEST_SEND_EMAIL:
                ProfileManager.EmailInfo emailInfo = (ProfileManager.EmailInfo) eventData;
                if (emailInfo != null) {
                    if (emailInfo.to != null) {
                        // ACTION_SENDTO with a mailto URI hands the message to apps that send mail
                        // to the given address.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("text/plain");

                        Uri emailData = Uri.parse("mailto:" + emailInfo.to);
                        emailIntent.setData(emailData);

                        String emailSubject = emailInfo.subject;
                        // A missing subject is replaced by a string resource from the current
                        // activity, so a subject is always passed on.
                        if (emailSubject == null) {
                            emailSubject = currentActivity.getResources().getString(2131821477);
                        }

                        // The subject is also the chooser's title.
                        Intent chooser = Intent.createChooser(emailIntent, emailSubject);
                        currentActivity.startActivity(chooser);
                    }
                }
                break;

            // All three placement refresh events take the same path; eventData must be a
            // PlacementElement or null, and null is ignored downstream.
            case BANNER_PLACEMENTS_REFRESHED:
            case NOTIFICATION_PLACEMENTS_REFRESHED:
            case ACTION_PLACEMENTS_REFRESHED:
                // Actions run at once; notifications may open a dialog.
                processNewPlacement((PlacementElement) eventData);
                break;

            // New settings can raise the minimum supported version, so the forced upgrade check
            // runs again.
            case SETTINGS_REFRESHED:
                checkForcedUpgrade();
                break;

            // Navigation is rebuilt only once content is READY; earlier profile changes are picked
            // up when setup builds the navigation.
            case PROFILE_CHANGED:
                if (ContentManager.getInstance().status == ContentManager.ManagerStatus.READY) {
                    refreshNavigation();
                }
                break;
            default:
                break;
        }

    } /* handleChangeEvent() */

    //------------------------------------------------------------------
    private void processNewPlacement(PlacementElement newPlacementElement)
    //------------------------------------------------------------------
    {
        // A null placement does nothing.
        if (newPlacementElement != null) {

            // An action takes precedence: a placement with both an action and a notification only
            // runs its action.
            if (newPlacementElement.hasAction()) {
                Uri placementUri = newPlacementElement.getActionUri();
                handleUrl(placementUri);

            } else if (newPlacementElement.hasNotification()) {
                // Only alert when the stored counter does not exceed the placement's counter
                StatEntry statEntry = ContentManager.getInstance().getNotificationStats(newPlacementElement.placementId);
                // With no stats the alert shows. With impressionCap 3, hits 3 still shows and hits
                // 4 does not.
                boolean doShowAlert = (statEntry == null) || (statEntry.hits <= newPlacementElement.impressionCap);

                if (doShowAlert) {
                    // create may return null, in which case nothing is tracked, shown or recorded.
                    // The assignment keeps the dialog in pendingDialog for showPendingAlertDialog.
                    if ((pendingDialog = NotificationDialog.create(activity, newPlacementElement)) != null) {
                        VMAnalytics.getInstance().trackNotificationScreen(activity, newPlacementElement.getNotificationValue().title);

                        showPendingAlertDialog();
                        // Recorded only after the dialog has been shown, so a placement whose
                        // dialog could not be built is not counted.
                        ContentManager.getInstance().updateNotificationPlacement(newPlacementElement, true);
                    }
                }
            }
        }

    } /* processNewPlacement() */

    //--------------------------------------------------------------
    private void clearListeners()
    //--------------------------------------------------------------
    {
        // Mirrors the six registrations in the constructor; called by resetInstance before the
        // reference is dropped.
        AppConfig.log("VertigoUI", "clearListeners");

        eventManager.removeDetailListener(this);
        eventManager.removeNavigationListener(this);
        eventManager.removeErrorListener(this);
        eventManager.removeExternalVideoListener(this);
        eventManager.removeDataListener(this);
        eventManager.removeChangeListener(this);

    } /* clearListeners() */

    //------------------------------------------------------------------
    public void clearNavigationItems()
    //------------------------------------------------------------------
    {
        // Only the visible items are cleared. tabFragments and tabInfos stay, so a later
        // populateNavigationItems reuses the same panels and tabs.
        navigationItems.clear();

    } /* clearNavigationItems() */

    //------------------------------------------------------------------
    public void clearPendingAlert()
    //------------------------------------------------------------------
    {
        // Sends CLOSE_ALERT_NOTIFICATIONS with no data; showRestError and retryAfterRestError use
        // it to close an open rest error dialog.
        ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.CLOSE_ALERT_NOTIFICATIONS, null);

    } /* clearPendingAlert() */

    //------------------------------------------------------------------
    public void restartApp()
    //------------------------------------------------------------------
    {
        // Tears down and relaunches the UI in this order: mark content not ready, clear
        // navigation, clear request queues, finish the tab host activity, drop the activity
        // reference, then start a fresh tab host activity after a delay.
        final Activity theActivity = getActivity();

        // NOTREADY makes the next ensureContentManagerReady attach a context again before it calls
        // resetAndProcess.
        ContentManager.getInstance().status = ContentManager.ManagerStatus.NOTREADY;
        clearNavigationItems();

        EllaNoApp.getInstance().clearRequestQueues();

        // Only a tab host activity has its tabs cleared and is finished; any other activity is
        // left running.
        if (theActivity instanceof VertigoActivityTabhost) {
            VertigoActivityTabhost theVertigoActivity = (VertigoActivityTabhost) theActivity;

            theVertigoActivity.clearTabs();
            // Retain-content is set before finish; what the activity does with it is decided in
            // that class.
            theVertigoActivity.setRetainContent(true);
            theActivity.finish();
        }

        // From here until the next setupTabs, setActivity or updateScreenConfig, methods that
        // guard against a null activity do nothing.
        activity = null;

        // Only beta builds ask for a garbage collection during the restart.
        if (AppConfig.IS_BETA) {
            System.gc();
        }

        Runnable reloadRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(EllaNoApp.getInstance(), VertigoActivityTabhost.class);
                // The intent is started from the application, not an activity, which Android
                // allows only with FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK removes whatever is left of
                // the old task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                EllaNoApp.getInstance().startActivity(intent);
            }
        };

        // The relaunch runs 500 ms later on the main looper, after the finishing activity has had
        // time to go away.
        handler.postDelayed(reloadRunnable, 500L);

    } /* restartApp() */

    //------------------------------------------------------------------
    public void refreshNavigation()
    //------------------------------------------------------------------
    {
        // Rebuilds the visible items, then lays out their views again; both steps do nothing until
        // setupTabs has set the tab host.
        populateNavigationItems();
        configureTabs();

    } /* refreshNavigation() */

    //------------------------------------------------------------------
    private void configureTabs()
    //------------------------------------------------------------------
    {
        // Setup has not happened yet, so there is nothing to lay out.
        if (tabHost == null) {
            return;
        }

        // With no visible items the container keeps its old views and no tab is selected.
        if ((navigationItems != null) && (navigationItems.size() > 0)) {
            if (navigationContainer != null) {
                // Views are removed and added again so their order follows navigationItems after a
                // reorder or access change.
                navigationContainer.removeAllViews();

                for (int index = 0; index < navigationItems.size(); index++) {
                    NavigationItemSet itemSet = navigationItems.get(index);
                    // Uses the same argument that populateNavigationItems passed to
                    // createNavigationView; items without a view are skipped.
                    NavigationItemView navigationItemView = itemSet.getNavigationView(-1726599088);

                    if (navigationItemView != null) {
                        // The tab index stored here is what tabClickListener reads back when the
                        // view is clicked.
                        navigationItemView.setShadowNavigationIndex(itemSet.getTabIndex());
                        navigationItemView.setHighlited(false);
                        navigationItemView.setOnClickListener(tabClickListener);

                        // Each view gets weight 1, so the views share the container's spare width
                        // equally.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.weight = 1.0f;
                        navigationContainer.addView(navigationItemView, params);
                    }
                }

                // On the first layout the first visible item is selected and highlighted, whatever
                // tab the host shows.
                if (firstSetup) {
                    NavigationItemSet firstItem = navigationItems.get(0);
                    tabHost.setCurrentTab(firstItem.getTabIndex());
                    firstItem.getNavigationView(-1726599088).setHighlited(true);
                    firstSetup = false;
                } else {
                    // Later layouts look up the item whose tab index equals the host's current
                    // tab, not the item at that list position.
                    int currentTab = tabHost.getCurrentTab();
                    NavigationItemSet currentItem = findNavigationItem(currentTab);
                    int tabIndex;

                    if (currentItem != null) {
                        currentItem.getNavigationView(-1726599088).setHighlited(true);
                        tabIndex = currentItem.getTabIndex();
                    } else {
                        // The current tab has no visible item, for example after an access change
                        // removed it; the error is logged and the first item is used instead.
                        CrashlyticsLogger.logError("VertigoUI", "[configureTabs] GUI error: The expected fragment for index " + currentTab + " was not found!");
                        tabIndex = navigationItems.get(0).getTabIndex();
                    }

                    // Switch away first so that selecting the same tab is applied again
                    if (tabIndex == currentTab) {
                        // For example, current tab 0 briefly switches to 1 and current tab 3 to 2,
                        // then setCurrentTab(tabIndex) returns to the wanted tab.
                        tabHost.setCurrentTab((currentTab > 0) ? currentTab - 1 : currentTab + 1);
                    }
                    tabHost.setCurrentTab(tabIndex);
                }
            }
        }

    } /* configureTabs() */

    //------------------------------------------------------------------
    public View createView(@NonNull Class<?> clazz, Context context)
    //------------------------------------------------------------------
    {
        // Builds a view by reflection through the class's public (Context) constructor. It returns
        // null when any of the caught reflection errors occurs or when the object built is not a
        // View.
        View viewObject = null;

        try {
            // Only a public constructor taking exactly one Context qualifies; any other signature
            // ends in the NoSuchMethodException branch.
            Constructor<?> constructor = clazz.getConstructor(Context.class);

            if (constructor != null) {
                // An exception thrown inside the constructor arrives wrapped in
                // InvocationTargetException.
                Object object = constructor.newInstance(context);
                if (object instanceof View) {
                    viewObject = (View) object;
                }
            }
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Null tells the caller that no view could be built.
        return (viewObject);

    } /* createView() */

    /**
     * @see VertigoUI#getSelectedTag()
     */
    //------------------------------------------------------------------
    public void setSelectedTag(String tag)
    //------------------------------------------------------------------
    {
        // Stored only; getSelectedTag returns it unchanged.
        selectedTag = tag;

    } /* setSelectedTag() */

    //------------------------------------------------------------------
    public void disableCollectableTouch()
    //------------------------------------------------------------------
    {
        // Makes onTouchCollectableWithLevel ignore taps until enableCollectableTouch is called,
        // either by that method itself or by a DelayedAction after it runs.
        collectableTouchEnabled = false;
    }

    public void enableCollectableTouch()
    //------------------------------------------------------------------
    {
        // Also called by every DelayedAction once its execute has run.
        collectableTouchEnabled = true;
    }

    /**
     * Returns the tag stored by setSelectedTag().
     * @return the selected tag
     */
    //------------------------------------------------------------------
    public String getSelectedTag()
    //------------------------------------------------------------------
    {
        // Null until setSelectedTag is called.
        return (selectedTag);

    } /* getSelectedTag() */

    //------------------------------------------------------------------
    public void performTabUrlAction(String tag, UrlActionObject urlActionObject)
    //------------------------------------------------------------------
    {
        // Finds the first panel whose URL prefix starts the tag, switches to that tab and passes
        // the action to the active fragment. The position in tabFragments is used as the tab
        // index, so the order of tabFragments decides which panel wins when several prefixes
        // match.
        int numberOfTabs = tabFragments.size();
        for (int i = 0; i < numberOfTabs; i++) {
            NavigationItemSet item = tabFragments.get(i);
            if (item != null) {
                String fragTag = item.getUrlPrefix();
                // tag must not be null. A prefix match means, for example, that prefix "news"
                // matches the tag "news/123".
                if (tag.startsWith(fragTag)) {
                    ((VertigoActivityTabhost) activity).setCurrentTab2(i);

                    // The action reaches only a fragment that implements UrlActionHandler;
                    // otherwise the tab still switches but the action is dropped.
                    Fragment currentFrag = tabHost.getActiveFragment();
                    if (currentFrag instanceof UrlActionHandler) {
                        ((UrlActionHandler) currentFrag).doAction(urlActionObject);
                    }

                    break;
                }
            }
        }

    } /* performTabUrlAction() */

    /**
     * Runs an action after a delay and then re-enables collectable touches.
     */
    //------------------------------------------------------------------
    public static abstract class DelayedAction
    //------------------------------------------------------------------
    {
        /**
         * Delay in milliseconds before execute runs.
         */
        final long delayMillis;

        //----------------------------------------------------------------
        public DelayedAction(long delay)
        //----------------------------------------------------------------
        {
            delayMillis = delay;

        } /* DelayedAction(long delay) constructor */

        //----------------------------------------------------------------
        public DelayedAction()
        //----------------------------------------------------------------
        {
            // The no-argument form uses the configured retry delay.
            delayMillis = AppConfig.retryDelayMillis;

        } /* DelayedAction() constructor */

        /**
         * Called on the thread whose looper executeDelayed used.
         */
        abstract public void execute();

        //----------------------------------------------------------------
        public void executeDelayed()
        //----------------------------------------------------------------
        {
            // Collectable touches are enabled again after execute returns, so an action started
            // with touch disabled gives the user back control.
            Runnable postponedActionRunnable = new Runnable() {
                @Override
                public void run() {
                    execute();
                    VertigoUI.getInstance().enableCollectableTouch();
                }
            };

            // new Handler() binds to the calling thread's looper, so executeDelayed must be called
            // on a thread that has one, such as the main thread.
            new Handler().postDelayed(postponedActionRunnable, delayMillis);

        } /* executeDelayed() */

    } /* class DelayedAction */

    //------------------------------------------------------------------
    public Activity getActivity()
    //------------------------------------------------------------------
    {
        // Null before setup and after restartApp.
        return (activity);

    } /* getActivity() */

    //------------------------------------------------------------------
    public boolean hasActivity()
    //------------------------------------------------------------------
    {
        // Lets callers check before using methods that need an activity.
        return (activity != null);

    } /* hasActivity() */

    //------------------------------------------------------------------
    public void setActivity(Activity foregroundActivity)
    //------------------------------------------------------------------
    {
        // Replaces the activity used for dialogs and launches without touching the tab setup.
        activity = foregroundActivity;

    } /* setActivity() */

    //------------------------------------------------------------------
    public void setupTabs(Activity _foregroundActivity, AnimatedFragmentTabHost _tabHost, LinearLayout _navigationContainer, Bundle savedInstanceState) {
    //------------------------------------------------------------------
        activity = _foregroundActivity;
        // Tab host and container are stored before anything else, because populateNavigationItems
        // and configureTabs return early while the tab host is null.
        tabHost = _tabHost;
        navigationContainer = _navigationContainer;

        // All tabs are removed first; populateNavigationItems adds back each tab whose indicator
        // view has no parent.
        _tabHost.clearAllTabs();

        // Needs the activity just stored, because a NOTREADY content manager is attached to its
        // application context.
        ensureContentManagerReady();

        // A fresh start, or a restore with no panels yet, builds the items. When restoring with
        // panels present, the existing navigationItems are reused and only laid out again.
        if ((savedInstanceState == null) || (tabFragments == null) || (tabFragments.size() <= 0)) {
            populateNavigationItems();
        }

        // Selects a tab and highlights its view; the first call with items selects the first one.
        configureTabs();

    } /* setupTabs() */

    //------------------------------------------------------------------
    public View getTransitionView()
    //------------------------------------------------------------------
    {
        // Read by onDetailEvent when it builds a shared-element launch.
        return (transitionView);

    } /* getTransitionView() */

    //------------------------------------------------------------------
    public void setTransitionView(View view)
    //------------------------------------------------------------------
    {
        // Set to null to launch the next detail without a shared element.
        transitionView = view;

    } /* setTransitionView() */

    //------------------------------------------------------------------
    public void setupPremiumVaandel(VMAccessLevel accessLevel, VMPremiumVaandel vaandel)
    //------------------------------------------------------------------
    {
        // Without an activity, level or view the view's visibility is left as it was.
        if ((activity != null) && (accessLevel != null) && (vaandel != null)) {
            ProfileManager pm = ProfileManager.getInstance();
            VMUser user = (pm == null) ? null : pm.getUser();

            // A user with no level, or no user at all, counts as lacking access, so the view is
            // shown.
            boolean hasAccess = (user != null) && (user.accessLevel != null) && user.accessLevel.isAtLeast(accessLevel);

            // Lacking access: the view is configured for the required level and shown. With enough
            // access it is hidden.
            if (!hasAccess) {
                vaandel.setupVaandelWithAccessLevel(accessLevel);
                vaandel.setVisibility(View.VISIBLE);
            } else {
                vaandel.setVisibility(View.GONE);
            }
        }

    } /* setupPremiumVaandel() */

    //------------------------------------------------------------------
    public void setupPremiumVaandelForDetail(VMCollectableDetail collectableDetail, VMPremiumVaandel vaandel)
    //------------------------------------------------------------------
    {
        // Free is the default, so a null detail hides the view for any user whose level is at
        // least free.
        VMAccessLevel accessLevel = VMAccessLevel.getFree();

        if (collectableDetail != null) {
            // The detail's computed level is used first.
            accessLevel = collectableDetail.getAccessLevel();

            // The level field overrides it only when the detail also has a content key.
            if ((collectableDetail.accessLevel != null) && (collectableDetail.contentKey != null)) {
                accessLevel = collectableDetail.accessLevel;
            }
        }

        setupPremiumVaandel(accessLevel, vaandel);

    } /* setupPremiumVaandelForDetail() */

    /**
     * Screen configuration of the current activity.
     * @return the configuration, or null without an activity
     */
    //------------------------------------------------------------------
    public Util.ScreenConfig getScreenConfig()
    //------------------------------------------------------------------
    {
        // Null without an activity, so isLandscape answers false, getScreenWidth answers -1 and
        // getVisibleHeight answers 0 in that state.
        return (activity == null) ? null : EllaNoApp.getInstance().getScreenInfo(activity);

    } /* getScreenConfig() */

    //------------------------------------------------------------------
    public Util.ScreenConfig updateScreenConfig(Activity activity)
    //------------------------------------------------------------------
    {
        // Also replaces the stored activity, so later launches and dialogs use the activity passed
        // here.
        this.activity = activity;
        return (EllaNoApp.getInstance().getScreenInfo(this.activity));

    } /* updateScreenConfig() */

    //--------------------------------------------------------------
    public void requestAccess(VMAccessLevel accessLevel)
    //--------------------------------------------------------------
    {
        // Null does nothing.
        if (accessLevel != null) {
            // Matched by priority, not identity. Only the premium, registered and personal
            // priorities fire a trigger; any other level, such as free, does nothing.
            if (accessLevel.hasSamePriority(VMAccessLevel.getPremium())) {
                VMTriggerManager.getInstance().checkUserTap("premiumFeature");
            }
            else if (accessLevel.hasSamePriority(VMAccessLevel.getRegistered())) {
                VMTriggerManager.getInstance().checkUserTap("registeredFeature");
            }
            else if (accessLevel.hasSamePriority(VMAccessLevel.getPersonal())) {
                VMTriggerManager.getInstance().checkUserTap("personalFeature");
            }
        }
    } /* requestAccess() */

    /**
     * Reads the navigation dimension from the activity's resources.
     * @return false when there is no activity
     */
    //--------------------------------------------------------------
    public boolean hasNavigationDimension()
    //--------------------------------------------------------------
    {
        // Without an activity there is nothing to read, so false.
        if (activity == null) {
            return false;
        }

        // The size is read but not kept; getDimensionPixelSize throws when the resource cannot be
        // found, so a true result also means the lookup succeeded.
        activity.getResources().getDimensionPixelSize(2131165496);

        return true;
    } /* hasNavigationDimension() */

    //------------------------------------------------------------------
    public int getScreenHeightWithoutStatusBar()
    //------------------------------------------------------------------
    {
        // Full screen height minus getStatusBarHeight, which is 0 without an activity or when the
        // platform has no status bar dimension.
        int adjustedBoundsHeight = EllaNoApp.getInstance().getScreenHeight(getActivity()) - getStatusBarHeight();

        return (adjustedBoundsHeight);

    } /* getScreenHeightWithoutStatusBar() */

    //------------------------------------------------------------------
    public void showPendingAlertDialog()
    //------------------------------------------------------------------
    {
        // Shows the dialog at most once: the reference is cleared after show, so a second call
        // does nothing.
        if (pendingDialog != null) {
            pendingDialog.show();
            // Clearing it also lets processNewPlacement store the next dialog.
            pendingDialog = null;
        }

    } /* showPendingAlertDialog() */

    //------------------------------------------------------------------
    public int getVisibleHeight(Window mainWindow)
    //------------------------------------------------------------------
    {
        // 0 is returned without a screen configuration, which happens without an activity.
        int resultingHeight = 0;

        Util.ScreenConfig screenConfig = getScreenConfig();

        if (screenConfig != null) {
            boolean isLandscape = isLandscape();

            // Measures when the current orientation has no cached height, or when portraitHeight
            // is greater than landscapeHeight. For example, portrait 1800 with landscape 1000
            // measures on every call, while portrait 1000 with landscape 1800 reuses the cache.
            if (((isLandscape && (landscapeHeight <= 0)) || (!isLandscape && (portraitHeight <= 0))) || (portraitHeight > landscapeHeight)) {
                Rect rect = new Rect();
                Rect boundsRect = new Rect();
                View contentView = mainWindow.getDecorView();

                if (contentView != null) {
                    // The decor view's visible display frame is the part of the window not covered
                    // by system bars.
                    contentView.getGlobalVisibleRect(rect);
                    contentView.getWindowVisibleDisplayFrame(boundsRect);
                    if (boundsRect.bottom > boundsRect.top) {
                        resultingHeight = boundsRect.bottom - boundsRect.top;
                    }
                }

                // When the frame gave no positive height, the screen height minus the status bar
                // is used.
                if (resultingHeight == 0) {
                    resultingHeight = getScreenHeightWithoutStatusBar();
                }

                // Only a positive height is cached, so a failed measurement is tried again next
                // call.
                if (resultingHeight > 0) {
                    if (isLandscape) landscapeHeight = resultingHeight;
                    else portraitHeight = resultingHeight;
                }
            }

            // Answers from the cache for the current orientation, which stays 0 if nothing
            // positive was ever measured.
            resultingHeight = (isLandscape) ? landscapeHeight : portraitHeight;
        }

        return resultingHeight;
    } /* getVisibleHeight() */

    //--------------------------------------------------------------
    public void showProgressSpinner(View tappedView, String tag)
    //--------------------------------------------------------------
    {
        // The tapped view becomes the anchor that the spinner is placed over; tag is not used for
        // placement.
        overlayAnchor = tappedView;
        ChangeEventsManager.getInstance().notifyShowProgressSpinner(tappedView);

    } /* showProgressSpinner() */

    //--------------------------------------------------------------
    public View getOverlayAnchor()
    //--------------------------------------------------------------
    {
        return (overlayAnchor);

    } /* getOverlayAnchor() */

    //--------------------------------------------------------------
    public void setOverlayAnchor(View view)
    //--------------------------------------------------------------
    {
        overlayAnchor = view;

    } /* setOverlayAnchor() */

    //------------------------------------------------------------------
    public NavigationItemSet findTabFragment(String tag)
    //------------------------------------------------------------------
    {
        NavigationItemSet navigationItem = null;

        if ((tag != null) && (tabFragments != null)) {
            for (int index = 0; index < tabFragments.size(); index++) {
                NavigationItemSet itemSet = tabFragments.get(index);

                if (itemSet.getTag().equals(tag)) {
                    itemSet.setTabIndex(index);
                    navigationItem = itemSet;
                    break;
                }
            } /* for() */
        } /* if() */

        return (navigationItem);

    } /* findTabFragment() */

    //------------------------------------------------------------------
    public void resetProgressSpinner(String tag)
    //------------------------------------------------------------------
    {
        // Sends a show notification with a null anchor, which places the spinner in the middle;
        // overlayAnchor itself keeps its value.
        ChangeEventsManager.getInstance().notifyShowProgressSpinner(null);

    } /* resetProgressSpinner() */

    //------------------------------------------------------------------
    public void checkForcedUpgrade()
    //------------------------------------------------------------------
    {
        // Without an activity the check does nothing and runs again on the next settings refresh.
        if (activity == null) {
            return;
        }

        // Versions are compared as integers with the installed version code, and the release date
        // is in seconds like nowInSeconds.
        int minimumSupportedVersion = ContentManager.getSettings().getCurrentAppStoreVersion();
        long dateInSeconds = ContentManager.getSettings().getCurrentAppStoreReleaseDate();
        long nowInSeconds = System.currentTimeMillis() / 1000;

        // Shown only when all three hold. For example, store version 120 against installed 118,
        // with a release date already passed and no dialog showing, opens it.
        if ((minimumSupportedVersion > Util.getVersionCode(activity)) &&
                (dateInSeconds <= nowInSeconds) &&
                !upgradeDialogShown) {

            String okTitle = activity.getResources().getString(2131820700);
            String cancelTitle = activity.getResources().getString(2131820666);

            GlanceDialogs.showConfigurableDialog(
                    "ForceUpgrade",
                    2131231528,
                    activity.getResources().getString(2131821329),
                    activity.getResources().getString(2131821328),
                    okTitle,
                    cancelTitle,
                    new StepBase.StringMatcher() {
                        @Override
                        public boolean matches(String clickedActionButton, String slaveData) {

                            // Any button clears the flag, so the next settings refresh can show
                            // the dialog again.
                            VertigoUI.this.setUpgradeDialogShown(false);

                            // Only "ok" opens the store listing for this package, using the store
                            // app's URI scheme first.
                            if (clickedActionButton.equals("ok")) {
                                String appPackageName = activity.getPackageName();

                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                }
                                catch (ActivityNotFoundException anfe) {
                                    // When no app handles the store scheme, the same listing opens
                                    // through a web URL instead.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                            // Returns false for any button; the meaning of the return value is up
                            // to GlanceDialogs.
                            return false;

                        }
                    },
                    false
            );

            // Set right after the dialog is requested, so later checks skip it until a button
            // clears the flag.
            setUpgradeDialogShown(true);
        }
    } /* checkForcedUpgrade() */

    //------------------------------------------------------------------
    public VMSizes getDesiredUserSize()
    //------------------------------------------------------------------
    {
        // LARGE is the answer without an activity, without resources or for an unrecognised value.
        VMSizes selectedUserSize = VMSizes.LARGE;

        if (activity != null) {
            if (activity.getResources() != null) {
                // The size comes from a string resource, so it can differ by resource qualifiers,
                // such as screen size.
                String userSizeAsString = activity.getResources().getString(2131821345);

                switch (userSizeAsString) {
                    case "S":
                        selectedUserSize = VMSizes.SMALL;
                        break;
                    case "M":
                        selectedUserSize = VMSizes.MEDIUM;
                        break;
                    case "L":
                        selectedUserSize = VMSizes.LARGE;
                        break;
                    case "XL":
                        selectedUserSize = VMSizes.XLARGE;
                        break;
                    case "XXL":
                        selectedUserSize = VMSizes.XXLARGE;
                        break;
                    // Any other text keeps LARGE.
                    default:
                        // Fallthrough to VMSizes.LARGE
                        break;
                }
            }
        }

        return (selectedUserSize);

    } /* getDesiredUserSize() */

    //--------------------------------------------------------------
    public void clearNavigationHighlights()
    //--------------------------------------------------------------
    {
        // Removes the highlight from every visible item's view; null items and missing views are
        // skipped.
        for (int index = 0; index < navigationItems.size(); index++) {
            NavigationItemSet itemSet = navigationItems.get(index);

            if (itemSet != null) {
                NavigationItemView navigationItemView = itemSet.getNavigationView(-1726599088);
                if (navigationItemView != null) {
                    navigationItemView.setHighlited(false);
                }
            }

        } /* for(.) */

    } /* clearNavigationHighlights() */

    //--------------------------------------------------------------
    protected NavigationItemSet findNavigationItem(int index)
    //--------------------------------------------------------------
    {
        // Matches on the stored tab index, not the list position, and answers null when no visible
        // item has that index.
        NavigationItemSet navigationItem = null;

        for (int i = 0; i < navigationItems.size(); i++) {
            NavigationItemSet anItem = navigationItems.get(i);

            if ((anItem != null) && (anItem.getTabIndex() == index)) {
                navigationItem = anItem;
                break;
            }
        }

        return (navigationItem);

    } /* findNavigationItem() */

    //--------------------------------------------------------------
    public int getStatusBarHeight()
    //--------------------------------------------------------------
    {
        // Answers 0 without an activity or when the platform's status bar dimension is not found.
        int statusBarHeight = 0;
        int resourceId;

        if (activity != null) {
            if (activity.getResources() != null) {
                // getIdentifier returns 0 for a missing resource, which the check below treats as
                // no status bar.
                resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }

        return (statusBarHeight);

    } /* getStatusBarHeight() */

    //--------------------------------------------------------------
    public void showRestError(final ErrorResponse errorResponse, @Nullable final StepBase.StringMatcher onOKButtonMatcher, boolean showForceCancel)
    //--------------------------------------------------------------
    {
        // Needs an activity for resources and the dialog; otherwise the error is not shown and no
        // flags change.
        if ((activity != null) && (activity.getResources() != null)) {
            String okTitle = activity.getResources().getString(2131820700);
            String cancelTitle = activity.getResources().getString(2131820671);
            // The cancel button appears only when showForceCancel is true; null leaves it out.
            String fullCancelTitle = (showForceCancel) ? cancelTitle : null;
            String title = activity.getResources().getString(2131820701);
            String response = errorResponse.message;

            // Only a retryable error arms retryAfterRestError.
            if (errorResponse.retryable) {
                restErrorPending = true;
            }

            // Errors from the "idmanagement" source map their errorCode through
            // getUserBackendMessageId; any other source starts with 0.
            int messageId = "idmanagement".equals(errorResponse.source) ? getUserBackendMessageId(errorResponse.errorCode) : 0;
            int titleId = 0;

            // A "system" error with code 204 replaces both title and message with fixed resources,
            // overriding the mapping above.
            if ("system".equals(errorResponse.source) && (errorResponse.code == 204)) {
                titleId = 2131821036;
                messageId = 2131821035;
            }

            if (titleId > 0) {
                title = activity.getResources().getString(titleId);
            }

            String message;
            // Message priority: mapped resource, then the description, then the response message.
            // For example, an idmanagement code with no mapping falls back to the description.
            if (messageId > 0) {
                message = activity.getResources().getString(messageId);
            } else {
                message = errorResponse.description;
                if (message == null) {
                    message = response;
                }
            }

            // A dialog already on screen is closed first, so rest errors replace each other rather
            // than stack.
            if (restErrorShown) {
                clearPendingAlert();
                restErrorShown = false;
            }

            // Marks the new dialog for retryAfterRestError and for the next showRestError.
            restErrorShown = true;

            GlanceDialogs.showDialog(
                    "RestError",
                    2131231528,
                    title,
                    message,
                    okTitle,
                    fullCancelTitle,
                    onOKButtonMatcher
                    );
        }

    } /* showRestError() */

    //--------------------------------------------------------------
    protected boolean hasTabFragment(String tag)
    //--------------------------------------------------------------
    {
        // Same search as findTabFragment, but without setting the tab index.
        boolean found = false;

        if ((tag != null) && (tabFragments != null)) {
            for (int index = 0; index < tabFragments.size(); index++) {
                NavigationItemSet itemSet = tabFragments.get(index);

                if (itemSet.getTag().equals(tag)) {
                    found = true;
                    break;
                }
            } /* for() */
        } /* if() */

        return (found);

    } /* hasTabFragment() */

    /**
     * Will check if the tag of the item set is in the array
     */
    //--------------------------------------------------------------
    protected boolean containsTag(String[] tags, NavigationItemSet navigationItemSet)
    //--------------------------------------------------------------
    {
        // Null entries in tags are skipped, which matters because the ordered id array can have
        // empty slots.
        boolean found = false;

        if ((tags != null) && (navigationItemSet != null)) {
             for (int index = 0; index < tags.length; index++) {
                 String tag = tags[index];

                 // navigationItemSet's tag must not be null for equals to work.
                 if ((tag != null) && navigationItemSet.getTag().equals(tag)) {
                     found = true;
                     break;
                 }
             }
        }

        return (found);

    } /* containsTag() */

    //--------------------------------------------------------------
    public void hideProgressSpinner(String tag)
    //--------------------------------------------------------------
    {
        // tag is not used; the hide notification has no arguments.
        ChangeEventsManager.getInstance().notifyHideProgressSpinner();

    } /* hideProgressSpinner() */

    //------------------------------------------------------------------
    public boolean isDefaultPanelFirst()
    //------------------------------------------------------------------
    {
        // True with no user, with an empty or missing tab order, or when the first stored id
        // equals the first panel's tag.
        boolean ret = false;

        VMUser user = ProfileManager.getInstance().getUser();

        if (user == null) {
            ret = true;
        } else {
            String[] platformIds = user.getTabMenuOrder();

            // No stored order means the default panel order applies, so the default panel is
            // first.
            if ((platformIds == null) || (platformIds.length == 0)) {
                ret = true;
            }
            else if ((tabFragments != null) && (tabFragments.size() > 0)) {
                NavigationItemSet tff = tabFragments.get(0);

                // With a stored order but no panels yet, the result stays false.
                if (platformIds[0].equals(tff.getTag())) {
                    ret = true;
                }
            }
        }

        return (ret);

    } /* isDefaultPanelFirst() */

    //--------------------------------------------------------------
    public boolean isCollectableTouchEnabled()
    //--------------------------------------------------------------
    {
        return (collectableTouchEnabled);

    } /* isCollectableTouchEnabled() */

    //--------------------------------------------------------------
    public boolean isTagBlocked(String tag)
    //--------------------------------------------------------------
    {
        // A null tag is never blocked.
        boolean ret = (tag != null) && (blockedTags != null) && (blockedTags.contains(tag));

        return (ret);

    } /* isTagBlocked() */

    //--------------------------------------------------------------
    public boolean isSecondaryTagBlocked(String tag)
    //--------------------------------------------------------------
    {
        boolean ret = (tag != null) && (secondaryBlockedTags != null) &&
                (secondaryBlockedTags.contains(tag));

        return (ret);

    } /* isSecondaryTagBlocked() */

    //--------------------------------------------------------------
    public boolean isLandscape()
    //--------------------------------------------------------------
    {
        // False without an activity.
        boolean horizontal = false;

        Util.ScreenConfig screenConfig = getScreenConfig();

        if (screenConfig != null) {
            // Compared in dp; a square screen counts as portrait.
            horizontal = (screenConfig.screenWidthDp > screenConfig.screenHeightDp);
        }

        return (horizontal);

    } /* isLandscape() */

    //--------------------------------------------------------------
    public boolean hasNavigationItem(int tabIndex)
    //--------------------------------------------------------------
    {
        // Like findNavigationItem, but answers only whether a visible item has that tab index.
        boolean ret = false;

        for (int i = 0; i < navigationItems.size(); i++) {
            NavigationItemSet anItem = navigationItems.get(i);

            if ((anItem != null) && (anItem.getTabIndex() == tabIndex)) {
                ret = true;
                break;
            }
        }

        return (ret);

    } /* hasNavigationItem() */

    //------------------------------------------------------------------
    public void playVideo(VMMediaElement mediaElement, int delay)
    //------------------------------------------------------------------
    {
        // createIntentAt may return null, in which case nothing starts.
        Intent videoIntent = VideoPlayActivity.createIntentAt(activity, mediaElement, true, delay);

        if (videoIntent != null) {
            activity.startActivity(videoIntent);
        }

    } /* playVideo() */

    //------------------------------------------------------------------
    public void menuTabChanged(HorizontalScrollView horizontalScrollView)
    //------------------------------------------------------------------
    {
        // Clears every highlight, then highlights the current tab's view and scrolls it to the
        // centre.
        clearNavigationHighlights();

        int tabIndex = tabHost.getCurrentTab();
        NavigationItemSet navigationItem = findNavigationItem(tabIndex);
        if (navigationItem != null) {
            NavigationItemView navigationItemView = navigationItem.getNavigationView(-1726599088);
            if (navigationItemView != null) {
                navigationItemView.setHighlited(true);
                // Offset that centres the view. For example, a 200-wide view with screenWidthDp
                // 400 gives 100 - 200 = -100, and a view at x 600 scrolls to 500. This needs an
                // activity, because getScreenConfig answers null without one.
                int hsWidth = (navigationItemView.getWidth() / 2) - (getScreenConfig().screenWidthDp / 2);
                horizontalScrollView.smoothScrollTo((int) (navigationItemView.getX() + hsWidth), 0);
            } else {
                CrashlyticsLogger.logError("VertigoUI", "[menuTabChanged] NavigationItemView not found at index#" + tabIndex);
            }
        }

    } /* menuTabChanged() */

    //--------------------------------------------------------------
    @Override
    public void onNavigationEvent(final Object eventData, @NonNull final ChangeEventsManager.NavigationEventType navigationEventType)
    //--------------------------------------------------------------
    {
        // Premium access is asked for 125 ms later on the main looper rather than at once.
        if (ChangeEventsManager.NavigationEventType.REQUEST_PREMIUM_ACCESS.equals(navigationEventType)) {
            Runnable premiumRunnable = new Runnable() {
                @Override
                public void run() {
                    requestAccess(VMAccessLevel.getPremium());
                }
            };

            // The delay comes from the main handler, so the request always runs on the UI thread.
            handler.postDelayed(premiumRunnable, 125L);

        }
        else if (ChangeEventsManager.NavigationEventType.NAVIGATE_TO_PANEL_INDEX.equals(navigationEventType))
        {
            // Needs an Integer, a tab host and a user; otherwise the event is ignored.
            if ((eventData instanceof Integer) && (tabHost != null) && (navigationItems != null) && (ProfileManager.getInstance().getUser() != null)) {
                int itemIndex = (Integer) eventData;
                // The index is a position in the visible list, not a tab index. For example, 2
                // selects the third visible item, whose tab index may be 5; an index past the end
                // is ignored.
                NavigationItemSet navigationItem = itemIndex < navigationItems.size() ? navigationItems.get(itemIndex) : null;
                if (navigationItem != null) {
                    int tabIndex = navigationItem.getTabIndex();
                    if (tabIndex > -1) {
                        tabHost.setCurrentTab(tabIndex);
                    }
                }
            }
        }
    } /* onNavigationEvent() */

    //--------------------------------------------------------------
    public void onTouchCollectableWithEvent(VMCollectableDetail collectableDetail, View view, MotionEvent event) {
    //--------------------------------------------------------------
        final VMCollectableDetail detail = collectableDetail;
        // Both states are looked up below and then frozen in finals for the popup's click handler.
        boolean isFavorite = false;
        boolean isInWatchlist = false;
        ProfileManager pm = ProfileManager.getInstance();
        VMUser user = (pm == null) ? null : pm.getUser();
        final Resources res = this.activity.getResources();

        // Only logged-in users get the popup.
        if ((pm != null) && isLoggedIn()) {
            ArrayList<VMPopupContextView.PopupOption> popupOptions = new ArrayList<>();

            // The watchlist option is offered only when a broadcast is selected. Membership is
            // looked up by the detail key's string form, and the option's title follows the
            // current state.
            if (collectableDetail.selectedBroadcast != null) {
                isInWatchlist = (ProfileManager.getInstance().getWatchList().getInfoForKey(collectableDetail.key.toString()) != null);
                String watchlistTitle = res.getString((!isInWatchlist) ? 2131820660 : 2131820664);
                popupOptions.add(new VMPopupContextView.PopupOption(2131362955, watchlistTitle));
            }

            // The favorite option is offered for persons and programs, looked up by the user's
            // UUID and the detail key.
            if (detail.isPerson() || detail.isProgram()) {
                isFavorite = VMDbStore.getInstance().hasFavorite(user.getUserData().getUserUuid(), detail.key.toString());

                int stringFavoriteId = (!isFavorite) ? 2131820658 : 2131820662;
                popupOptions.add(new VMPopupContextView.PopupOption(2131362163, res.getString(stringFavoriteId)));
            }

            // With no options no popup is built.
            if (popupOptions.size() > 0) {
                final VMPopupContextView mPopupContextView = new VMPopupContextView(activity);
                mPopupContextView.setPopupOptions(popupOptions.toArray(new VMPopupContextView.PopupOption[popupOptions.size()]), null);
                int popupOptionsContainerWidth = mPopupContextView.getPredefinedWidth();
                int popupOptionsContainerHeight = mPopupContextView.getPredefinedHeight();
                // 30 dp converted to pixels; it lifts the popup above the finger.
                int touchHeightMargin = Util.dpToPx(activity, (float) 30);

                final boolean finalIsInWatchlist = isInWatchlist;
                final boolean finalIsFavorite = isFavorite;
                // The popup uses the option view's own size and is focusable, so it takes touches
                // and closes on back.
                final PopupWindow popupWindow = new PopupWindow(mPopupContextView, popupOptionsContainerWidth,
                        popupOptionsContainerHeight, true);

                // Every click dismisses the popup first, so a click can open a dialog without the
                // popup staying on top.
                mPopupContextView.setClickDelegate(new VMPopupContextView.OnPopupItemClickListener() {
                    @Override
                    public void onItemClick(int menuItemId) {
                        // Dismiss this popup item
                        popupWindow.dismiss();

                        switch (menuItemId) {
                            // This branch expects detail to be a VMContentItem. When the item is
                            // not on the watchlist an alert dialog opens for the selected
                            // broadcast; otherwise removal runs only after the user confirms.
                            case 2131362955:
                                final VMBroadcastElement element = ((VMContentItem) detail).getSelectedBroadcast();
                                if (!finalIsInWatchlist) {
                                    GlanceDialogs.showAlertDialog(getActivity(), element, new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                } else {
                                    // After confirmation: removes the item's alerts, notifies
                                    // listeners, tracks the new watchlist size and schedules the
                                    // push removal.
                                    Runnable deleteRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            VMDbStore.getInstance().removeAlertsForItem((VMContentItem) detail, detail.selectedBroadcast);

                                            ChangeEventsManager.getInstance().notifyWatchlistModified();
                                            VMAnalytics.getInstance().trackEventWithValue("content", "watchlist", "verwijderd", (long) VMDbStore.getInstance().getWatchList().size());

                                            // Schedule a push update
                                            ProfileManager.getInstance().pushWatchlistRemoval(element);
                                        }
                                    };

                                    WatchListFragment.confirmDeleteFromWatchList(activity, deleteRunnable);
                                }
                                break;

                            // Toggles using the state captured when the popup opened, so the
                            // toggle matches the option's title even if the store changed in
                            // between.
                            case 2131362163:
                                String userId = ProfileManager.getInstance().getUser().getUserData().getUserUuid();
                                // The favorites category is then marked changed for this user, and
                                // listeners are told both about this item and about the list.
                                VMDbStore.getInstance().toggleFavorite(userId, detail, finalIsFavorite);
                                VMDbStore.getInstance().markCategoryChanged(userId, "favorites");

                                ChangeEventsManager.getInstance().notifyFavouriteChanged(detail);
                                ChangeEventsManager.getInstance().notifyFavoritesModified();

                                // The toast text follows the new state, with the display title
                                // filled into the string.
                                int toastMsg = (!finalIsFavorite ? 2131820659 : 2131820663);
                                String favouriteTitle = detail.getDisplayTitle();
                                String toastText = res.getString(toastMsg, favouriteTitle);
                                Util.showToastWithDuration(EllaNoApp.getInstance(), toastText, Toast.LENGTH_SHORT);
                                break;

                            default:
                                break;
                        } /* switch () */
                    } /* onItemClick() */
                });

                // The popup background drawable is loaded from resources in a way that works on
                // older API levels.
                popupWindow.setBackgroundDrawable(Util.ViewHelper.getDrawableCompat(res, 2131231809));

                // Show the popup at the finger location
                int mShowX = 0;
                int mShowY = 0;

                // With a touch event the popup is centred on the finger and placed above it. For
                // example, rawX 500, width 300, rawY 900, height 200 and a 90 px margin give x
                // 350, y 610.
                if (event != null) {
                    mShowX = (int) ((event.getRawX() - (popupOptionsContainerWidth / 2)));
                    mShowY = ((int) event.getRawY()) - popupOptionsContainerHeight - touchHeightMargin;
                } else {
                    // Without an event the view's own top and horizontal centre are used, in its
                    // parent's coordinates; with neither, the popup shows at 0, 0.
                    if (view != null) {
                        mShowY = view.getTop();
                        mShowX = view.getLeft() + (view.getWidth() / 2);
                    }
                }
                // The view is passed only as the window token source for showAtLocation.
                popupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, mShowX, mShowY);
            }
        }

    } /* onTouchCollectableWithEvent()  */


    /**
     * Reorders the user's platform ids so that every known panel is included.
     */
    protected void updatePlatformOrder() {
        // Without a user the stored order is left as it is.
        VMUser user = ProfileManager.getInstance().getUser();
        if (user != null) {
            String[] userPlatformIds = user.getTabMenuOrder();

            // One slot per panel; slots not filled below stay null.
            int numberOfPlatforms = tabFragments.size();
            String[] orderedPlatformIds = new String[numberOfPlatforms];
            // With no stored order the panel order is the starting point, and the same array is
            // both read and written below.
            if (userPlatformIds == null) {
                int thePlatformIndex = 0;
                for (NavigationItemSet platform : tabFragments) {
                    if (thePlatformIndex < numberOfPlatforms) {
                        orderedPlatformIds[thePlatformIndex] = platform.getTag();
                    }
                    thePlatformIndex++;
                }
                userPlatformIds = orderedPlatformIds;
            }

            // Keeps known ids in the user's order, packed from the front; ids with no panel are
            // dropped. For example, [B, X, A] with no panel X gives [B, A, ...].
            int highestScoringPlatformIndex = 0;
            for (String platformId : userPlatformIds) {
                if (hasTabFragment(platformId)) {
                    orderedPlatformIds[highestScoringPlatformIndex] = platformId;
                    highestScoringPlatformIndex++;
                }
            }

            // Panels missing from the list are inserted after the leading fixed slots
            boolean userLoggedIn = hasAccessToFirstPanel();
            // Missing panels go in at slot 2 when the user cannot open the first panel and the
            // default panel leads; otherwise at slot 1. With 8 panels that shifts slots 2..6 to
            // 3..7, or 1..6 to 2..7.
            int targetOffset = 3;
            int offset = 2;
            int copyLength;
            if (!userLoggedIn && isDefaultPanelFirst()) {
                copyLength = numberOfPlatforms - 3;
            } else {
                copyLength = numberOfPlatforms - 2;
                targetOffset = 2;
                offset = 1;
            }

            for (NavigationItemSet firstNotMatched : tabFragments) {
                if (!containsTag(orderedPlatformIds, firstNotMatched)) {
                    // arraycopy handles the overlap as if through a copy. The last slot is
                    // overwritten, and a later missing panel lands ahead of an earlier one.
                    System.arraycopy(orderedPlatformIds, offset, orderedPlatformIds, targetOffset, copyLength);
                    orderedPlatformIds[offset] = firstNotMatched.getTag();
                }
            }

            // The reordered ids are stored on the user, where populateNavigationItems reads them.
            user.setTabMenuOrder(orderedPlatformIds, false);
        }

    } /* updatePlatformOrder() */

    //--------------------------------------------------------------
    @Override
    public void onChangeEvent(final Object eventData, final ChangeEventsManager.EventType eventType)
    //--------------------------------------------------------------
    {
        // Records the app's current activity and handles the event on that activity's UI thread.
        final Activity theActivity = EllaNoApp.getInstance().getCurrentActivity();
        currentActivity = theActivity;

        if (theActivity != null) {
            theActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Set again inside the runnable, so handleChangeEvent uses the activity
                    // captured for this event even if another event changed the field in between.
                    currentActivity = theActivity;
                    handleChangeEvent(eventData, eventType);
                }
            });
        } else {
            // Without a current activity the event is dropped after the warning.
            CrashlyticsLogger.logWarning("VertigoUI", "[onChangeEvent] mCurrentActivity is null, unable to run on UI thread!");
        }
    } /* onChangeEvent() */

    //--------------------------------------------------------------
    @Override
    public void onErrorEvent(final Object eventData, final ChangeEventsManager.ErrorEventType errorEventType)
    //--------------------------------------------------------------
    {
        // Guards against stacked error dialogs: while set, further error events are dropped. The
        // message dialog's callback clears it; the toast path clears it once the toast is shown.
        if (!inErrorEvent) {
            // The flag is set before posting, so errors that arrive during the 250 ms delay are
            // dropped too.
            inErrorEvent = true;

            Runnable errorDialogRunnable = new Runnable() {
                @Override
                public void run() {
                    // The activity is read when the runnable runs, not when the error arrived.
                    Activity theActivity = EllaNoApp.getInstance().getCurrentActivity();

                    // Without an activity, application resources supply the strings.
                    Resources res = (theActivity != null) ? theActivity.getResources() : SessionManager.getAppContext().getResources();
                    boolean terminateRequests;
                    boolean closeAppIsOption;
                    String errorTitle;
                    String message;

                    // A VMException carries its own title, message and flags for ending requests
                    // and closing the app.
                    if (eventData instanceof VMException) {
                        errorTitle      = ((VMException) eventData).getTitle();
                        message         = ((VMException) eventData).getMessage();
                        terminateRequests = ((VMException) eventData).getTerminateRequests();
                        closeAppIsOption = ((VMException) eventData).getCloseAppIsOption();

                    } else {
                        // Other data gets a title by error type; any type not listed gets the
                        // generic title.
                        switch (errorEventType) {
                            case COMPATIBILITY_ERROR:
                                errorTitle = res.getString(2131821031);
                                break;

                            case OUT_OF_MEMORY_ERROR:
                                errorTitle = res.getString(2131821034);
                                break;

                            default:
                                errorTitle = res.getString(2131821033);
                                break;
                        }

                        // Beta builds show the exception's message, a String is shown as it is,
                        // and anything else gets a generic message.
                        if (AppConfig.IS_BETA && (eventData instanceof Exception)) {
                            message = ((Exception) eventData).getMessage();

                        } else if (eventData instanceof String) {
                            message = (String) eventData;

                        } else {
                            message = res.getString(2131821038);
                        }

                        // Errors that are not VMException always offer closing the app and end
                        // requests.
                        terminateRequests = true;
                        closeAppIsOption  = true;
                    }


                    // Without an activity only the title is toasted and the flag clears at once,
                    // so the next error can be shown.
                    if (theActivity == null) {
                        Util.showToastWithDuration(SessionManager.getAppContext(), errorTitle, Toast.LENGTH_LONG);
                        inErrorEvent = false;
                    }

                    else {
                        // The flag clears only when the dialog's callback runs, so errors stay
                        // suppressed while the dialog is up.
                        GlanceDialogs.showAppErrorDialog(theActivity, errorTitle, message, new Runnable() {
                            @Override
                            public void run() {
                                inErrorEvent = false;
                            }
                        }, terminateRequests, closeAppIsOption);
                    }
                }
            };

            // Posted to the main handler, so the dialog is built on the UI thread 250 ms later.
            handler.postDelayed(errorDialogRunnable, 250L);
        }
    } /* onErrorEvent() */

    //--------------------------------------------------------------
    public void onTouchCollectable(VMCollectableDetail collectableDetail, String trackingTag, View view)
    //--------------------------------------------------------------
    {
        // Shortcut with no analytics context.
        onTouchCollectableWithContext(collectableDetail, trackingTag, view, null);

    } /* onTouchCollectable() */

    //--------------------------------------------------------------
    public void onTouchCollectableWithContext(VMCollectableDetail collectableDetail, String tag, View view, String analyticsContext)
    //--------------------------------------------------------------
    {
        // Free is the lowest requirement, so only the series and content levels can block the tap.
        onTouchCollectableWithLevel(collectableDetail, VMAccessLevel.getFree(), tag, view, analyticsContext);
    } /* onTouchCollectableWithContext() */

    /**
     * Checks, in order, the series level, the required level and the content's own level; a failed
     * check asks for that level. Editorial links open as URLs; everything else opens a COLLECTABLE
     * detail.
     */
    public void onTouchCollectableWithLevel(VMCollectableDetail readCollectableDetail, final VMAccessLevel mandatoryEllaNoLevel,
                      final String tag, View view, final String analyticsContext)
    //--------------------------------------------------------------
    {
        // Taps are ignored while disabled. The flag stays off from one tap until that tap has
        // opened its target or been refused for lack of access.
        if (isCollectableTouchEnabled()) {
            // A null detail is logged and ignored before touch is disabled, so later taps still
            // work.
            if (readCollectableDetail == null) {
                CrashlyticsLogger.logError("VertigoUI", "[onTouchCollectable] collectableDetail is null; tag=" + String.valueOf(tag) +
                        ", tappedView=" + String.valueOf(view));

                return;
            }

            // A user must exist: the checks below read its access level without a null check.
            ProfileManager pm = ProfileManager.getInstance();
            VMUser user = pm.getUser();

            // Disable user interaction until after the detail route navigation is done
            disableCollectableTouch();

            // Special case for the series access level
            if (readCollectableDetail.isSeries() || readCollectableDetail.isSeason()) {
                // A null series level in the configuration means series and seasons need nothing
                // extra.
                VMAccessLevel seriesAccessLevel = AppConfig.accessLevels.series;
                if ((seriesAccessLevel != null) && !user.accessLevel.isAtLeast(seriesAccessLevel)) {
                    // Collectable taps are enabled again before returning here, as in the other
                    // access-denied returns below.
                    enableCollectableTouch();
                    requestAccess(seriesAccessLevel);
                    return;
                }
            }

            // Consider specified EllaNoLevel
            if (!user.accessLevel.isAtLeast(mandatoryEllaNoLevel)) {
                enableCollectableTouch();
                requestAccess(mandatoryEllaNoLevel);
                return;
            }

            // The content's own level is checked last, after the series and required levels.
            VMAccessLevel contentAccessLevel = readCollectableDetail.getAccessLevel();

            if (!user.accessLevel.isAtLeast(contentAccessLevel)) {
                enableCollectableTouch();
                requestAccess(contentAccessLevel);
                return;
            }

            // An editorial item with a link opens the link through handleUrl instead of a detail.
            if (readCollectableDetail.isEditorial()) {
                VMEditorialItem editorialItemToLink = (VMEditorialItem) readCollectableDetail;
                if ((editorialItemToLink.link != null) && (editorialItemToLink.link.uri != null)) {
                    enableCollectableTouch();
                    handleUrl(editorialItemToLink.link.uri);
                    return;

                }
            }


            VMCollectableKey collectableReference = readCollectableDetail.key;

            // For items that are not programs, channels, seasons or series, the selected
            // broadcast's key is opened when it has one, rather than the item's own key.
            if (!readCollectableDetail.isProgram() && !readCollectableDetail.isChannel() && !readCollectableDetail.isSeason() && !readCollectableDetail.isSeries()) {
                if ((readCollectableDetail.selectedBroadcast != null) && (readCollectableDetail.selectedBroadcast.key != null)) {
                    collectableReference = readCollectableDetail.selectedBroadcast.key;
                }
            }

            Object eventObject = collectableReference;

            // With a content key both keys travel together as a pair; otherwise only the chosen
            // key is sent.
            if (readCollectableDetail.contentKey != null) {
                ContentManager.KeyPair collectableKeyPair = new ContentManager.KeyPair();
                collectableKeyPair.keyA = collectableReference;
                collectableKeyPair.keyB = readCollectableDetail.contentKey;
                eventObject = collectableKeyPair;
            }

            // Touch is enabled again before dispatch, so the flag is back on when the detail
            // request goes out.
            enableCollectableTouch();
            ChangeEventsManager.getInstance().openDetailWithDefaults(ChangeEventsManager.DetailType.COLLECTABLE, eventObject, tag, view, analyticsContext);

        }

    } /* onTouchCollectableWithLevel() */

    //--------------------------------------------------------------
    public void onContextChanged(StepSetting setting, @NonNull String optionValue)
    //--------------------------------------------------------------
    {
        // Passes null as the middle argument to the manager.
        ChangeEventsManager.getInstance().notifyContextChanged(setting, null, optionValue);

    } /* onContextChanged() */

    //--------------------------------------------------------------
    @Override
    public void onDetailEvent(final Object eventData, final ChangeEventsManager.DetailType detailType, @Nullable final String tag, @Nullable final String analyticsContext)
    //--------------------------------------------------------------
    {
        // Closing types and blocked tags launch nothing; every other detail type opens
        // DetailActivity.
        boolean isTagBlocked = isTagBlocked(tag);
        boolean isClosingEvent = (detailType == ChangeEventsManager.DetailType.CLOSE) ||
                (detailType == ChangeEventsManager.DetailType.SMOOTH_CLOSE) ||
                (detailType == ChangeEventsManager.DetailType.CLOSE_ALL);

        // The intent carries only the analytics context; DetailActivity gets nothing else from
        // here.
        if (!isTagBlocked && !isClosingEvent) {
            Intent detailIntent = new Intent(activity, DetailActivity.class);

            if (analyticsContext != null)
            {
                detailIntent.putExtra("analyticsContext", analyticsContext);
            }

            // A shared-element launch needs transitions enabled in the configuration, API level
            // JELLY_BEAN or later and a transition view. The shared element's name comes from a
            // string resource.
            if (AppConfig.useTransitions && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) &&
                    (transitionView != null)) {

                ActivityOptionsCompat animationOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView,
                        activity.getResources().getString(2131821619));

                activity.startActivity(detailIntent, animationOptions.toBundle());
            }
            else {
                activity.startActivity(detailIntent);
            }

            // A zero animation for both enter and exit replaces the default window animation.
            activity.overridePendingTransition(0, 0);

        }
    } /* onDetailEvent() */

    //--------------------------------------------------------------
    @Override
    public void onExternalVideoEvent(final Object eventData, final ChangeEventsManager.ExternalVideoEventType externalVideoEventType)
    //--------------------------------------------------------------
    {
        // Only PLAY is handled. The trigger fires before the null check, so it fires even without
        // video info.
        if (externalVideoEventType == ChangeEventsManager.ExternalVideoEventType.PLAY) {

            // Fire the open_vod trigger
            VMTriggerManager.getInstance().checkUserTap("open_vod");

            // eventData must be a VideoPlayInfo or null; null shows no dialog.
            final ChangeEventsManager.VideoPlayInfo videoPlayInfo = (ChangeEventsManager.VideoPlayInfo) eventData;
            if (videoPlayInfo != null) {
                final StepBase.StringMatcher dialogActionMatcher = new StepBase.StringMatcher() {
                    @Override
                    public boolean matches(String clickedActionButton, String slaveData) {

                        // Only "ok" opens the video.
                        if (clickedActionButton.equals("ok")) {
                            VMAnalytics.getInstance().trackOpenVod(videoPlayInfo.title);

                            // The info's title is parsed as the URI that ACTION_VIEW opens.
                            Uri videoUri = Uri.parse(videoPlayInfo.title);
                            Intent playIntent = new Intent(Intent.ACTION_VIEW, videoUri);
                            activity.startActivity(playIntent);
                        }

                        return false;

                    }
                };

                GlanceDialogs.showVideoRedirectDialog(
                        activity,
                        videoPlayInfo,
                        dialogActionMatcher
                );
            }
        }
    } /* onExternalVideoEvent() */

    //--------------------------------------------------------------
    public void openGallery(VMCollectable thumbnail, int _collectableType, int _flags, boolean analyticsView)
    //--------------------------------------------------------------
    {
        // Uses the app's current activity, which shadows the stored field here.
        Activity activity = EllaNoApp.getInstance().getCurrentActivity();

        // Only VMCollectableDetail thumbnails open the gallery; other collectables and a missing
        // activity do nothing.
        if ((activity != null) && (thumbnail instanceof VMCollectableDetail)) {
            VMCollectableDetail collectableDetail = (VMCollectableDetail) thumbnail;

            Intent intent = GalleryViewActivity.createCollectableIntent(activity, collectableDetail, _collectableType, _flags, analyticsView);
            activity.startActivity(intent);
        }

    } /* openGallery() */

    //------------------------------------------------------------------
    public void addNavigationItem(final NavigationItemSet item)
    //------------------------------------------------------------------
    {
        // contains compares with equals, so an id that appears twice in the tab order adds its
        // panel once.
        if (!navigationItems.contains(item)) {
            navigationItems.add(item);
        }

    } /* addNavigationItem() */

    //--------------------------------------------------------------
    public void openUrl(Uri uri, boolean force)
    //--------------------------------------------------------------
    {
        // A null URI does nothing. Launch failures are logged and not rethrown.
        if (uri != null)
        {
            try
                {
                // force opens the URI with any app that handles ACTION_VIEW.
                if (force) {
                    Intent emailLinkIntent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(emailLinkIntent);
                }
                else {
                    // Otherwise it opens inside WebActivity, started for a result with request
                    // code 9000.
                    Intent intent = WebActivity.createIntentFromUri(this.activity, uri);
                    this.activity.startActivityForResult(intent, 9000);
                }

            }
            catch (ActivityNotFoundException anfe) {
                // No activity handles the intent; it is logged and the tap has no effect.
                CrashlyticsLogger.logException("VertigoUI", "openUrl: ActivityNotFoundException", anfe);
            }
            catch (Exception e){
                CrashlyticsLogger.logException("VertigoUI", "openUrl: Exception", e);
            }
        }
    } /* openUrl() */

    //--------------------------------------------------------------
    public boolean hasAccessToFirstPanel()
    //--------------------------------------------------------------
    {
        // False when there are no panels.
        boolean ret = false;

        VMUser user = ProfileManager.getInstance().getUser();

        NavigationItemSet tff = null;
        if ((tabFragments != null) && (tabFragments.size() != 0)) {
            tff = tabFragments.get(0);
        }

        // Needs a user when panels exist, because the user's level is read without a null check.
        if ((tff != null) && user.accessLevel.isAtLeast(tff.getAccessLevel())) {
            ret = true;
        }

        return (ret);

    } /* hasAccessToFirstPanel() */

    //------------------------------------------------------------------
    public void openUrlText(String urlAsText, boolean force)
    //------------------------------------------------------------------
    {
        // Parses the text and opens it as openUrl does.
        Uri uri = Uri.parse(urlAsText);

        openUrl(uri, force);

    }

    /**
     * Maps a user backend error code to a message string resource.
     * @param rid the error code
     * @return the string resource id, or 0 for an unknown code
     */
    public static int getUserBackendMessageId(int rid) {
        // Code 1 and codes 100001 to 100027 map to string resources; any other code gives 0, which
        // showRestError reads as no mapping.
        int matchedId = 0;

        switch (rid) {
            case 1:
                matchedId = 2131820695;
                break;
            case 100001:
                matchedId = 2131820697;
                break;
            case 100002:
                matchedId = 2131820696;
                break;
            case 100003:
                matchedId = 2131820677;
                break;
            case 100004:
                matchedId = 2131820678;
                break;
            case 100005:
                matchedId = 2131820675;
                break;
            case 100006:
                matchedId = 2131820682;
                break;
            case 100007:
                matchedId = 2131820698;
                break;
            case 100008:
                matchedId = 2131820684;
                break;
            case 100009:
                matchedId = 2131820694;
                break;
            case 100010:
                matchedId = 2131820693;
                break;
            case 100011:
                matchedId = 2131820681;
                break;
            case 100012:
                matchedId = 2131820673;
                break;
            case 100013:
                matchedId = 2131820683;
                break;
            case 100014:
                matchedId = 2131820699;
                break;
            case 100015:
                matchedId = 2131820688;
                break;
            case 100016:
                matchedId = 2131820686;
                break;
            case 100017:
                matchedId = 2131820685;
                break;
            case 100018:
                matchedId = 2131820687;
                break;
            case 100019:
                matchedId = 2131820689;
                break;
            case 100020:
                matchedId = 2131820692;
                break;
            case 100021:
                matchedId = 2131820690;
                break;
            case 100022:
                matchedId = 2131820691;
                break;
            case 100023:
                matchedId = 2131820680;
                break;
            case 100024:
                matchedId = 2131820679;
                break;
            case 100025:
                matchedId = 2131820674;
                break;
            case 100026:
                matchedId = 2131820676;
                break;
            case 100027:
                matchedId = 2131820672;
                break;
            default:
                break;
        }

        return matchedId;
    } /* getUserBackendMessageId() */

    //--------------------------------------------------------------
    public void centerNav(HorizontalScrollView horizontalScrollView)
    //--------------------------------------------------------------
    {
        // Centres the current tab's view without changing highlights; returns at once before
        // setup.
        if (tabHost == null) {
            return;
        }

        int tabIndex = tabHost.getCurrentTab();
        NavigationItemSet navigationItem = findNavigationItem(tabIndex);
        if (navigationItem != null) {
            NavigationItemView navigationItemView = navigationItem.getNavigationView(-1726599088);
            if (navigationItemView != null) {
                // Same centring as menuTabChanged, but it takes the screen width from the app's
                // configuration rather than from the activity.
                int hsWidth = (navigationItemView.getWidth() / 2) - (EllaNoApp.getInstance().getConfiguration2().screenWidthDp / 2);
                horizontalScrollView.smoothScrollTo((int) (navigationItemView.getX() + hsWidth), 0);
            } else {
                CrashlyticsLogger.logError("VertigoUI", "[centerNav] NavigationItemView not found at index#" + tabIndex);
            }
        }

    } /* centerNav() */

    //--------------------------------------------------------------
    public void populateNavigationItems()
    //--------------------------------------------------------------
    {
        // Before setupTabs there is no host to add tabs to.
        if (tabHost == null) {
            return;
        }

        // The visible list is rebuilt from scratch each time.
        clearNavigationItems();

        // Panels and tab infos are built only once per instance, in this fixed order. That order
        // is the order tabs enter the host, so it fixes each panel's tab position.
        if (tabFragments.size() == 0) {
            tabFragments.add(new EditorialTipsFragment.PanelEntry(activity, null));
            tabFragments.add(new PanelDescriptor(activity, null));
            tabFragments.add(new MoviesFragment.MoviesPanelInfo(activity, null));
            tabFragments.add(new EditorialNewsFragment.NewsPanelDescriptor(activity, null));
            tabFragments.add(new MissedFragment.MissedPanelInfo(activity, null));
            tabFragments.add(new FavoritesFragment.FavoritesDescriptor(activity, null));
            tabFragments.add(new WatchListFragment.WatchListPanelDescriptor(activity, null));
            tabFragments.add(new SettingsFragment.SettingsPanelDescriptor(activity, null));

            int fragmentCount = tabFragments.size();
            for (int i = 0; i < fragmentCount; i++) {
                NavigationItemSet navItemSet = tabFragments.get(i);
                if (navItemSet != null) {
                    // The spec's tag is the panel's tag, which links the tab to findTabFragment
                    // and the stored tab order.
                    TabHost.TabSpec spec = tabHost.newTabSpec(navItemSet.getTag());
                    // Uses the same argument that later getNavigationView calls pass.
                    NavigationItemView itemView = navItemSet.createNavigationView(-1726599088);
                    if (itemView != null) {
                        spec.setIndicator(itemView);
                        // Tabs get no fragment arguments. A panel without a view gets no TabInfo
                        // and so no tab.
                        tabInfos.add(spec, navItemSet.getFragmentClass(), null, itemView);
                    } else {
                        CrashlyticsLogger.logError("VertigoUI", "[populateNavigationItems] Fatal error instantiating navigationView for#" + i);
                    }
                }
            }
        } /* if ( tabFragments.size() == 0 ) */

        // Reorder the user's platforms
        updatePlatformOrder();

        // The order was just rewritten by updatePlatformOrder, so every known panel appears in it.
        VMUser user = ProfileManager.getInstance().getUser();
        if (user != null) {
            String[] platformIds = user.getTabMenuOrder();

            // Null slots are skipped. findTabFragment also sets each found panel's tab index to
            // its position in tabFragments.
            for (String aPlatformId : platformIds) {
                if (aPlatformId != null) {
                    NavigationItemSet navNavigationItemSet = findTabFragment(aPlatformId);

                    // Panels above the user's level are left out of the visible list. For example,
                    // an order [A, B, C] with B above the user's level shows A and C.
                    if ((navNavigationItemSet != null) && user.accessLevel.isAtLeast(navNavigationItemSet.getAccessLevel())) {
                        addNavigationItem(navNavigationItemSet);
                    }
                }
            }

            // Every panel's tab is added, including panels the user cannot access; access only
            // decides which navigation views appear. Tabs are added only when a user exists, and
            // once: a later refresh keeps the tabs (their indicators attached) the host already has.
            for (AnimatedFragmentTabHost.TabInfo tabInfo : tabInfos) {
                // A view still attached to a parent means its tab is already in the host, so it is
                // not added twice.
                if (tabInfo.view.getParent() == null) {
                    tabHost.addTab(tabInfo.spec, tabInfo.tabClass, null, tabInfo.view);
                }
            }
        }


        // Marked as set up even when no user exists and no tabs were added.
        tabHost.setDidSetup(true);

    } /* populateNavigationItems() */

    //--------------------------------------------------------------
    @Override
    public void onDataChanged(Object eventData, Object collectableData, String tag, String analyticsContext)
    //--------------------------------------------------------------
    {
        // Opens GlanceViewActivity only with data, an activity and a tag that is not
        // secondary-blocked.
        if ((eventData != null) && (activity != null) && !isSecondaryTagBlocked(tag)) {
            Intent thumbnailIntent = new Intent(activity, GlanceViewActivity.class);
            activity.startActivity(thumbnailIntent);

            activity.overridePendingTransition(0, 0);
        }

    } /* onDataChanged() */

    //--------------------------------------------------------------
    public void handleUrl(Uri uri)
    //--------------------------------------------------------------
    {
        // A null URI does nothing; otherwise it runs with no parameter string.
        if (uri != null) {
            performUrlAction(uri,null);
        }

    } /* handleUrl() */

    //--------------------------------------------------------------
    public void retryAfterRestError()
    //--------------------------------------------------------------
    {
        // Retries only after a retryable error was shown. The pending flag is cleared even when
        // the dialog is no longer marked as shown.
        if (restErrorPending) {
            restErrorPending = false;

            // The open error dialog is closed before the requests are retried.
            if (restErrorShown) {
                clearPendingAlert();
                restErrorShown = false;
                ContentManager.getInstance().retryRequests();
            }
        }
    } /* retryAfterRestError() */

    //--------------------------------------------------------------
    public void performUrlAction(@Nullable final Uri uri, @Nullable final String parameterString)
    //--------------------------------------------------------------
    {
        // actionFromUri answers null for a URI it does not recognise, and then nothing runs.
        UrlActionObject urlObject = UrlActionObject.actionFromUri(uri);

        if (urlObject != null) {
            urlObject.executeAction(parameterString);
        }

    } /* performUrlAction() */

    //------------------------------------------------------------------
    public void handleUrlText(String uriAsText)
    //------------------------------------------------------------------
    {
        // Same as handleUrl, for a URI given as text.
        Uri uri = Uri.parse(uriAsText);
        if (uri != null) {
            performUrlAction(uri,null);
        }

    } /* handleUrlText() */

    //--------------------------------------------------------------
    public void passDetailTag(String passDetailTag)
    //--------------------------------------------------------------
    {
    } /* passDetailTag() */

    //--------------------------------------------------------------
    public void setTagBlocked(String tag, boolean block)
    //--------------------------------------------------------------
    {
        // Adding an existing tag or removing an absent one changes nothing, so each tag is stored
        // at most once.
        if (block && !blockedTags.contains(tag)) {
            blockedTags.add(tag);
        }

        else if (!block && blockedTags.contains(tag)) {
            blockedTags.remove(tag);
        }

    } /* setTagBlocked() */

    //--------------------------------------------------------------
    public void ensureContentManagerReady()
    //--------------------------------------------------------------
    {
        // A READY manager is left alone. NOTREADY first attaches the activity's application
        // context; any status other than READY then resets and processes.
        if (ContentManager.getInstance().status != ContentManager.ManagerStatus.READY) {
            if (ContentManager.getInstance().status == ContentManager.ManagerStatus.NOTREADY) {
                ContentManager.getInstance().attachContext(activity.getApplicationContext());
            }

            // This needs a stored activity when the status is NOTREADY, because the context is
            // taken from it.
            ContentManager.getInstance().resetAndProcess();
        }

    } /* ensureContentManagerReady() */

    //--------------------------------------------------------------
    public void setUpgradeDialogShown(boolean shown)
    //--------------------------------------------------------------
    {
        // checkForcedUpgrade reads this flag, and its dialog callback resets it.
        this.upgradeDialogShown = shown;

    } /* setUpgradeDialogShown() */

    //--------------------------------------------------------------
    public int getScreenWidth(boolean boolIt)
    //--------------------------------------------------------------
    {
        // -1 without an activity; otherwise the width in dp.
        Util.ScreenConfig small = getScreenConfig();

        return (small == null) ? -1 : small.screenWidthDp;

    } /* getScreenWidth() */

    //--------------------------------------------------------------
    public void setSecondaryTagBlocked(String tag, boolean block)
    //--------------------------------------------------------------
    {
        // Adding an existing tag or removing an absent one changes nothing, so each tag is stored
        // at most once.
        if (block && !secondaryBlockedTags.contains(tag)) {
            secondaryBlockedTags.add(tag);
        }

        else if (!block && secondaryBlockedTags.contains(tag)) {
            secondaryBlockedTags.remove(tag);
        }

    } /* setSecondaryTagBlocked() */

} /* class VertigoUI */
