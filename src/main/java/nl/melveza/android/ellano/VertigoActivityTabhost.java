/*
 * Hosts the app's tabbed main screen. onCreate shows a splash view, wires the tab host and calls
 * loadContent, which moves the shared ContentManager through its NOTREADY, INITIALIZED and READY
 * states while step callbacks advance the progress spinner or raise a retry dialog. When
 * onFullRotation runs with content READY, it calls initializeTabs, which hides the splash, builds
 * the tabs through VertigoUI, replays the launch intent as a URL and starts an app-update check.
 * Change events, registered in onResume and removed in onPause, show or hide an overlay spinner
 * through runnables on one shared Handler. The wasSaved and finishOnResume flags link
 * onSaveInstanceState, initializeTabs and onResume, so a saved instance finishes instead of
 * building tabs.
 */
package nl.melveza.android.ellano;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.welvelin.android.configuration.base.AppConfigurationReason;
import com.welvelin.android.utility.logger.Logger;
import com.tune.ITune;
import com.tune.Tune;

import java.util.Map;

import app.config.AppConfig;
import app.log.TreeLogger;
import app.support.PrefsHelper;
import app.support.UsageStats;
import appversion.AppConfigResult;
import appversion.AppVersionChecker;
import appversion.AppVersionListener;
import errors.ErrorResponse;
import app.listeners.FragmentLifecycleListener;
import sourcepoint.consent.ConsentManager;
import app.ui.TouchOverlay;
import ellano.ui.helpers.TvGuideViewUtil;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.AnimatedFragmentTabHost;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.gui.DimensionHelper;
import nl.melveza.android.gui.VMDetailControls;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.mgr.VMTriggerManager;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.AnalyticsTracker;
import nl.melveza.android.ellano.vertigo.VertigoActivity;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.CircularProgressView;
import nl.melveza.android.views.VMSpinner;

/**
 * The VertigoActivityTabhost is for activities that contain a tabbed layout: the tabs and content are automatically setup.
 */
public class VertigoActivityTabhost extends VertigoActivity implements VMDetailControls.DetailControlsListener, ContentManager.StepCallback, VMSpinner.ProgressCallback, ChangeEventsManager.ChangeListener {
	
	/**
	 * Gates the diagnostic message building in this class and follows AppConfig.IS_BETA.
	 */
	private static final boolean DEBUG = AppConfig.IS_BETA;

	/**
	 * positionSpinner sets this to false while the overlay spinner is up, and resetOverlay sets it
	 * back; onBackPressed ignores back presses while it is false.
	 */
	protected boolean backEnabled = true;
	protected Resources resources = null;
	protected RelativeLayout overlayLayout;
	protected VMSpinner overlaySpinner;
	protected FragmentManager fragmentManager;
	protected HorizontalScrollView tabScroll;
	/**
	 * Captured in onCreate and used once by initializeTabs, which hands it to handleIntent and
	 * then nulls it, so the launch URL is acted on only after the tabs exist.
	 */
	protected Intent launchIntent;
	/**
	 * At most one error dialog is held at a time; dismissErrorDialog always nulls it, so
	 * showErrorDialog builds a fresh one.
	 */
	protected Dialog errorDialog;
	/**
	 * The bundle given to onCreate. It is passed to VertigoUI.setupTabs, and when it is non-null
	 * the tab content starts hidden.
	 */
	protected Bundle savedState;

	/**
	 * Obtained lazily by initUpdateChecker and released and nulled in onDestroy, so each activity
	 * instance initialises it once.
	 */
	private ConsentManager updateChecker;
	/**
	 * Set by onSaveInstanceState and cleared in onResume; if it is still set when initializeTabs
	 * runs, the activity finishes instead of building tabs.
	 */
	private boolean wasSaved = false;
	private ImageView splashImage = null;
	/**
	 * When true, onDestroy leaves the ContentManager and VertigoUI singletons as they are, so
	 * their content survives this activity.
	 */
	private boolean retainContent = false;
	private
	@Nullable
	View splashView;
	private
	@Nullable
	CircularProgressView progressView;
	private
	@Nullable
	VMSpinner spinner;
	private
	@Nullable
	RelativeLayout backgroundLayout;
	private Configuration configuration;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the activity. layoutRunnable and the nav-centering runnable both use it.
	 */
	private final Handler handler = new Handler();
	/**
	 * startTime is set in onCreate. The first initializeTabs reports endTime minus startTime as
	 * splash duration, e.g. 1000 and 3500 give 2500 ms. Afterwards startTime is 0 and endTime is
	 * non-zero, so the timing is reported only once.
	 */
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Limits the triggered-action notification to the first READY onFullRotation of this instance.
	 */
	private boolean firstLaunch = true;
	private AnimatedFragmentTabHost tabHost;
	/**
	 * Runs before a tab switch. The fragment active at that moment gets onFragmentPaused, and the
	 * slide direction comes from comparing the host's current index with the stored currentTab.
	 */
	protected AnimatedFragmentTabHost.TabHostDelegate tabHostDelegate = new AnimatedFragmentTabHost.TabHostDelegate() {
		@Override
		public void onTabSwitching() {
			Fragment visibleFragment = tabHost.getActiveFragment();
			if (visibleFragment instanceof FragmentLifecycleListener)
			{
				((FragmentLifecycleListener) visibleFragment).onFragmentPaused();
			}
			// Example: with currentTab 1, a host index of 3 slides in from the right and out to
			// the left, while 0 or an equal index of 1 uses the left-in, right-out pair.
			if (tabHost.getCurrentTab() > currentTab) {
				tabHost.inAnimation = R.anim.slide_in_right;
				tabHost.outAnimation = R.anim.slide_out_left;
			} else {
				tabHost.inAnimation = R.anim.slide_in_left;
				tabHost.outAnimation = R.anim.slide_out_right;
			}
		}
	};
	private LinearLayout tabContainer;
	private View tabContentView = null;
	/**
	 * Last tab index recorded by onTabChanged or setCurrentTab2; the tab host delegate reads it to
	 * choose the animation direction.
	 */
	private int currentTab;
	/**
	 * Set only at the end of initializeTabs. Before that, onTabChanged records the index and
	 * returns, so tab setup fires no resume, help or analytics callbacks.
	 */
	private boolean tabsInitialized;
	/**
	 * Starts true on every new instance, so the splash and spinner setup in onCreate runs once per
	 * instance.
	 */
	private boolean firstCreate = true;
	/**
	 * Starts at -1 so that the first tab change to any real index counts as new; re-selecting the
	 * same index does not re-run the fragment callbacks.
	 */
	private int lastTab = -1;
	/**
	 * True while an update dialog is expected on screen; it stops initializeTabs and onPostResume
	 * from stacking a second check and dialog.
	 */
	private boolean updateDialogVisible = false;
	/**
	 * Set when initializeTabs finishes a saved instance; the next onResume clears it and reloads
	 * content.
	 */
	private boolean finishOnResume = false;

	/**
	 * Called from both initializeTabs and onPostResume. The package name and "NL" go to
	 * AppVersionChecker, and the result is routed to onUpdateCheckResult.
	 */
	private void checkForAppUpdate() {
		if (updateDialogVisible) {
			TreeLogger.logVerbose("App update dialog already visible. No need to check it again.");
			return;
		}

		AppVersionChecker.getInstance().checkVersion(this, "nl.mirofen.ellano", "NL", result -> onUpdateCheckResult(result));
	}

	/**
	 * A null fragment fails the instanceof test and is skipped.
	 */
	private void checkForOnFragmentResumed(Fragment fragment) {
		if (fragment instanceof FragmentLifecycleListener) {
			if (DEBUG) {
				new StringBuilder().append("[checkForOnFragmentResumed] Calling onFragmentResume on ").append(fragment.toString());
			}

			((FragmentLifecycleListener) fragment).onFragmentResumed();
		}
	}


	/**
	 * Reads the page's help overlay resource id only for VMFragment pages; null or other pages are
	 * skipped.
	 */
	private void checkForOnFragmentShowHelp(Fragment page) {
		if (page != null) {
			if (page instanceof VMFragment) {
				int helpResourceId = ((VMFragment) page).getMustShowOverlayResourceId();
				if (DEBUG) {
					new StringBuilder().append("[checkForOnFragmentShowHelp] helpResourceId=").append(helpResourceId);
				}
			}
		}
	}
	
	/**
	 * SINGLE_TOP with REORDER_TO_FRONT lets an instance already in the task come to the front and
	 * receive this intent in onNewIntent instead of a new instance being created.
	 */
	public static Intent createIntent(Context context, String programId) {
		Intent intent = new Intent(context, VertigoActivityTabhost.class);
		intent.putExtra("programId", programId);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	private String getUpdateUrl(AppConfigResult appConfigResult) {
		return getMapValue(appConfigResult.getData(), "url");
	}

	private String getUpdateMessage(AppConfigResult appConfigResult) {
		return getMapValue(appConfigResult.getData(), "message");
	}

	/**
	 * Returns null for a null map, an empty map or a missing key. The cast is unchecked, so a
	 * value of the wrong type fails with ClassCastException where the caller assigns it, not here.
	 */
	@Nullable
	private <T> T getMapValue(@Nullable Map<String, Object> data, String key) {
		if (data == null || data.isEmpty() || !data.containsKey(key)) {
			return null;
		}

		return (T) data.get(key);
	}

	/**
	 * A missing or null "mandatory" entry gives false; only a stored Boolean true makes the update
	 * mandatory.
	 */
	private boolean isUpdateMandatory(AppConfigResult appConfigResult) {
		Boolean mandatory = getMapValue(appConfigResult.getData(), "mandatory");
		return mandatory != null && mandatory == true;
	}

	/**
	 * The flag is true only for the UPDATE reason, and showUpdateDialog only logs for any other
	 * reason. In the listener, onStart finishes the activity, onFinish lets the user continue, and
	 * onFailure opens the update URL.
	 */
	private void onUpdateCheckResult(AppConfigResult appConfigResult) {
		updateDialogVisible = appConfigResult.getReason() != null && appConfigResult.getReason() == AppConfigurationReason.UPDATE;
		showUpdateDialog(this, appConfigResult, new AppVersionListener() {
			@Override
			public void onStart() {
				// Force update
				finish();
			}

			@Override
			public void onFinish() {
				// Allow to continue
				updateDialogVisible = false;
			}

			@Override
			public void onFailure(String url) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// NEW_TASK is needed for the viewer to open in its own task, and CLEAR_TOP
					// clears activities above it there; the activity then finishes itself.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					TreeLogger.logExceptionWithMessage(e, "Failed to open app update.");
				}
			}
		});
	}

	/**
	 * Wired to the dialog's update button; it passes the URL to listener.onFailure, which opens
	 * it.
	 */
	private static void openUpdateUrl(AppVersionListener listener, String forceUpdateUrl, DialogInterface dialog, int which) {
		listener.onFailure(forceUpdateUrl);
	}

	/**
	 * Wired to the dialog's other button: a mandatory update ends the activity through onStart,
	 * while an optional one calls onFinish so the user can continue.
	 */
	private static void handleUpdateChoice(boolean forceUpdate, AppVersionListener listener, DialogInterface dialog, int which) {
		if (forceUpdate) {
			listener.onStart();
		}
		else {
			listener.onFinish();
		}
	}

	private void logAppInitialised(){
		VMUser user = ProfileManager.getInstance().getUser();

		if (DEBUG) {
			if (user != null) {
				new StringBuilder().append("[onAppInitialised] user=").append(user.toString());
			}
		}
	}

	/**
	 * Idempotent while a checker is held; onDestroy nulls it, so a recreated activity initialises
	 * it again with itself.
	 */
	private void initUpdateChecker(){
		if (updateChecker == null){
			updateChecker = ConsentManager.getInstance();
			updateChecker.init(this);
		}
	}


	/**
	 * Resets channels only for a logged-in user whose channel codes are null or empty; with no
	 * user, nothing happens.
	 */
	private void requestUserPreferences() {
		VMUser user = ProfileManager.getInstance().getUser();
		boolean requestPreferences = false;

        if (user != null) {
			VMUser.UserChannel[] userChannels = user.getChannelCodes();
			if (userChannels == null || userChannels.length == 0) {
				requestPreferences = true;
			}
		}

		if (requestPreferences) {
            ProfileManager.getInstance().resetChannels(this, true);
        }
	}


	/**
	 * Removes only a pending positionSpinner call. A hide that arrives before the show delay runs
	 * out therefore stops the spinner from appearing.
	 */
	protected void cancelLayoutPosting() {
		handler.removeCallbacks(layoutRunnable);
	}

	public void clearTabs() {
		if (tabHost != null) {
			tabHost.clearAllTabs();
		}
	}
	
	/**
	 * The reference is nulled even when the dialog was not showing, so the next showErrorDialog
	 * always builds a new dialog.
	 */
	public void dismissErrorDialog() {
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}

		errorDialog = null;
	}

	/**
	 * Enables the content refresh unless the profile manager disables it.
	 */
	protected void enableContentRefresh() {
		// While a logout is in progress, placements stay inactive.
		if (!ProfileManager.getInstance().isLoggingOut()) {
			ContentManager.getInstance().setPlacementsActive(true);
		}
	}


	/**
	 * Every fragment is reported to AnalyticsTracker. Screen view and path are tracked only for
	 * ScreenViewPathProvider fragments that return a non-null path.
	 */
	protected void trackFragmentView(Fragment fragment) {
		AnalyticsTracker.getInstance().trackFragment(fragment);
		if (fragment instanceof VMAnalytics.ScreenViewPathProvider) {
			String screenPath = ((VMAnalytics.ScreenViewPathProvider) fragment).getAnalyticsScreenViewPath();
			if (screenPath != null) {
				VMAnalytics.getInstance().trackScreenView(this, screenPath);
				VMAnalytics.getInstance().trackPath(screenPath, null, null, null);
			} else {
                if (AppConfig.IS_BETA) {
                }
			}

		} else {
            if (AppConfig.IS_BETA) {
            }
		}
	}
	
	public void handleIntent(Intent intent) {
		if (intent != null) {
			if (DEBUG) {
				new StringBuilder().append("[handleIntent] ").append(intent.toString());
			}

			boolean isForwarded = false;
			// A push payload arrives as a nested bundle under this key; when present, its "action"
			// string replaces the intent's data URI.
			Bundle bundle = intent.getBundleExtra("com.welvelin.dpns.client.android.extra");
			String action = null;
			Uri uri = null;

			if (bundle != null) {
				action = bundle.getString("action");
			}

			if (action == null) {
				uri = intent.getData();
			}
			else {
				uri = Uri.parse(action);
			}

			Bundle extra = intent.getExtras();

			// A push names the channel in its bundle, a widget row in the plain extras.
			if (extra != null) {
				String channelId = null;
				if (bundle != null) {
					channelId = bundle.getString("channelId");
				} else {
					channelId = extra.getString("channelId");
				}

				// Once the channel URL is forwarded, the general URI below is skipped so that the
				// intent is not handled twice.
				if (channelId != null) {

					if (DEBUG) {
						new StringBuilder().append("[handleIntent] Received \"").append(channelId).append("\" -> channel/").append(channelId);
					}

					uri = Uri.parse("tvguidevu://channel/" + channelId);
					VertigoUI.getInstance().handleUrl(uri);
					isForwarded = true;
				}
			}

			// fall thru
			if (!isForwarded) {

				if (uri != null) {

					// URIs with the "data" scheme are not passed on; a URI with no scheme fails
					// this equals check and is still handled.
					if (!"data".equals(uri.getScheme())) {
						VertigoUI.getInstance().handleUrl(uri);
					}
				}

			}
		}
	}

	/**
	 * Only for the UPDATE reason. A missing or empty server message falls back to a string chosen
	 * by whether the update is mandatory. setCancelable(false) keeps the dialog up until one of
	 * its two buttons is pressed.
	 */
	public void showUpdateDialog(Context context, AppConfigResult appConfigResult, AppVersionListener appVersionListener) {
		if (appConfigResult.getReason() != null && appConfigResult.getReason() == AppConfigurationReason.UPDATE) {
			boolean isMandatory = isUpdateMandatory(appConfigResult);
			String url = getUpdateUrl(appConfigResult);
			String updateMessage = getUpdateMessage(appConfigResult);

			if (TextUtils.isEmpty(updateMessage)) {
				updateMessage = context.getString(isMandatory ? R.string.update_mandatory_message : R.string.update_message);
			}

			// Despite the names, negativeTextId labels the positive button, which opens the URL,
			// and positiveTextId labels the negative button, which closes or postpones.
			int positiveTextId = isMandatory ? R.string.update_close : R.string.update_remindmelater;
			int negativeTextId = isMandatory ? R.string.update_now : R.string.update_yes;

			new AlertDialog.Builder(context)
					.setTitle(R.string.update_title)
					.setMessage(updateMessage)
					.setCancelable(false)
					.setPositiveButton(negativeTextId, ((dialog, which) -> openUpdateUrl(appVersionListener, url, dialog, which)))
					.setNegativeButton(positiveTextId, ((dialog, which) -> handleUpdateChoice(isMandatory, appVersionListener, dialog, which)))
					.show();

		}
		else {
			Logger.log(Logger.LogType.INFO, "AppVersion check is: " + appConfigResult.getReason() + ". No update required.");
		}
	}

	/**
	 * Back is re-enabled and the overlay hidden only when both overlay views have been found. The
	 * overlay rect and the VertigoUI anchor are cleared in every case.
	 */
	protected void resetOverlay() {
		if (overlayLayout != null && overlaySpinner != null) {
			backEnabled = true;
			TouchOverlay.hide(overlayLayout);
		}

		overlayRect = null;
		VertigoUI.getInstance().setOverlayAnchor(null);
	}

	/**
	 * The pending show is cancelled before hiding. runOnUiThread runs the hide at once on the main
	 * thread, or posts it when called from another thread.
	 */
	protected void postHideSpinner() {
		cancelLayoutPosting();
		runOnUiThread(hideSpinnerRunnable);	
	}
	
	// ***************************************************************************************
	// LOADING & INITIALIZATION
	// ***************************************************************************************
	
	public void loadContent() {
		ContentManager.getInstance().setPreferences(PrefsHelper.getPrefs(this));

		if (ContentManager.getInstance().status == ContentManager.ManagerStatus.NOTREADY) {
			VertigoUI.resetInstance();
			VertigoUI.getInstance().setActivity(this);
			ContentManager.getInstance().reset();
			ContentManager.getInstance().attachContext(getApplicationContext());
			ProfileManager.getInstance().initialise(getApplicationContext());
			RequestManager.getInstance().setAppContext2(getApplicationContext());

			// The splash stays visible and the tab strip hidden until initializeTabs swaps them.
			splashView.setVisibility(View.VISIBLE);
			tabScroll.setVisibility(View.GONE);
		}

		if (ContentManager.getInstance().status == ContentManager.ManagerStatus.INITIALIZED) {
			splashView.setVisibility(View.VISIBLE);
			tabScroll.setVisibility(View.GONE);
			ContentManager.getInstance().loadSources(this);
		}
		else
			if (ContentManager.getInstance().status == ContentManager.ManagerStatus.READY) {
				logAppInitialised();

				if (AppConfig.IS_BETA) {
				}
			}
	}

	protected void initializeTabs() {

		AppConfig.log("VertigoActivityTabhost", "initializeTabs");
		// Splash duration is reported once, on the first initializeTabs after onCreate.
		if (startTime > 0 && endTime == 0) {
			endTime = System.currentTimeMillis();
			VMAnalytics.getInstance().trackSplashFinished(this, null, endTime - startTime);
			startTime = 0;
		}

		// After onSaveInstanceState and before the next onResume, tabs are not built. The activity
		// finishes, and finishOnResume makes a later onResume reload content.
		if (wasSaved) {
			finishOnResume = true;
			finish();
			return;
		}

		tabScroll.setVisibility(View.VISIBLE);
		splashView.setVisibility(View.GONE);

		// Resource id 0 clears the splash image and the background, so these drawables are no
		// longer held.
		if (splashImage != null) {
			splashImage.setImageResource(0);
		}
		backgroundLayout.setBackgroundResource(0);

		if (splashImage.getVisibility() == View.VISIBLE) {
			splashImage.setVisibility(View.GONE);
		}

		// Tabs are built while tabsInitialized is still false, so tab-change events during setup
		// only record the index.
		VertigoUI.getInstance().setupTabs(this, tabHost, tabContainer, savedState);

		VMUser user = ProfileManager.getInstance().getUser();

		if (DEBUG) {
			if (user != null) {
				new StringBuilder().append("[initializeTabs] User = ").append(user.toString());
			}
		}

		tabsInitialized = true;

		// The initially shown fragment gets no onTabChanged callback, so it is resumed and tracked
		// here directly.
		if (tabHost != null) {
			Fragment visibleFragment = tabHost.getActiveFragment();
			checkForOnFragmentResumed(visibleFragment);
			trackFragmentView(visibleFragment);
		}

		// Nulling the intent after use stops a later initializeTabs, such as one after
		// resetContent, from replaying it.
		handleIntent(launchIntent);
		launchIntent = null;
		enableContentRefresh();
		requestUserPreferences();
		initUpdateChecker();
		checkForAppUpdate();
	}

	/**
	 * Forcing NOTREADY makes loadContent rebuild the singletons and show the splash again after
	 * the tabs and queues are cleared.
	 */
	public void resetContent() {
		if (AppConfig.IS_BETA) {
		}

		ContentManager.getInstance().status = ContentManager.ManagerStatus.NOTREADY;
		clearTabs();
		VertigoUI.getInstance().clearNavigationItems();
		EllaNoApp.getInstance().clearRequestQueues();
		loadContent();
	}

	/**
	 * currentTab is also written by onTabChanged; assigning it here keeps it in step even when the
	 * host fires no change callback.
	 */
	public void setCurrentTab2(int index) {
		if (DEBUG) {
			new StringBuilder().append("[setCurrentTab(").append(index).append(")]");
		}
		tabHost.setCurrentTab(index);
		currentTab = index;
	}

	/**
	 * Must be set before onDestroy runs to decide whether the shared content is released.
	 */
	public void setRetainContent(boolean retainContent) {
		this.retainContent = retainContent;
	}
	
	/**
	 * dismissErrorDialog runs first and nulls the field, so each call builds a new non-cancelable
	 * dialog that can only be left through its button; that button's listener must dismiss it.
	 */
	public void showErrorDialog(Context context, int iconId, String title, String message, String buttonText, View.OnClickListener onClickListener) {
		dismissErrorDialog();
		
		if (errorDialog == null) {
			errorDialog = new Dialog(context);
			errorDialog.setTitle(title);
			errorDialog.setCancelable(false);
			errorDialog.setContentView(R.layout.dialog_vertigo_error);
			
			Button button = (Button) errorDialog.findViewById(R.id.button);
			button.setText(buttonText);
			button.setOnClickListener(onClickListener);
			
			TextView textView = (TextView) errorDialog.findViewById(R.id.message);
			textView.setText(message);
		}
		
		if (!errorDialog.isShowing()) {
			errorDialog.show();
		}
	}
	
	/**
	 * Retry dismisses the dialog and calls loadContent again from the current ContentManager
	 * status.
	 */
	public void showRetryDialog() {
		showErrorDialog(this, 0, resources.getString(R.string.errorDialogTitle), resources.getString(R.string.errorDialogMessage), resources.getString(R.string.tryAgain), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissErrorDialog();
				loadContent();
			}
		});
	}
	
	@Override
	public void controlBarPageBack() {

	}

	/**
	 * With content READY, the tab content hidden in onCreate is shown, the clock starts and the
	 * tabs are built. In any other state, resetContent restarts loading from NOTREADY.
	 */
	@Override
	public void onFullRotation() {

		if (ContentManager.getInstance().status == ContentManager.ManagerStatus.READY) {

			if (tabContentView != null) {
				tabContentView.setVisibility(View.VISIBLE);
				tabContentView = null;
			}

			ChangeEventsManager.getInstance().setClockRunning(true);
			initializeTabs();

			if (firstLaunch) {
				VMTriggerManager.getInstance().notifyTriggeredAction(PrefsHelper.getPrefs(this));
				firstLaunch = false;
			}
		}
		else {
			resetContent();
		}
	}

	
	@Override
	public void onHalfRotation() {
	}

	/**
	 * Disables back and places the overlay spinner. The rect given to showSpinnerAt is replaced by
	 * the anchor view's window rect; a null rect centres the spinner. Example: anchor 100,200
	 * sized 300x120 with a cell size of 80 gives margins ceil(220/2)=110 and ceil(40/2)=20, so the
	 * spinner sits at 210,220.
	 */
	@SuppressWarnings("deprecation")
	protected void positionSpinner() {
		if (overlayLayout == null) {
			overlayLayout = findViewById(R.id.overlay_container);
		}

		if (overlaySpinner == null) {
			overlaySpinner = findViewById(R.id.overlay_spinner);
		}

		if (overlayLayout != null && overlaySpinner != null) {
			backEnabled = false;
			overlayRect = Util.getRectInWindow(VertigoUI.getInstance().getOverlayAnchor());
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overlaySpinner.getLayoutParams();

			if (overlayRect == null) {
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				layoutParams.setMargins(0, 0, 0, 0);
			}
			else {
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);

				int size = getResources().getDimensionPixelSize(R.dimen.single_cell_size);
				int leftMargin = (int) Math.ceil((overlayRect.width() - size) / 2f);
				int topMargin = (int) Math.ceil((overlayRect.height() - size) / 2f);

				layoutParams.setMargins(overlayRect.left + leftMargin, overlayRect.top + topMargin, 0, 0);
			}

			overlaySpinner.setLayoutParams(layoutParams);
			overlayLayout.setVisibility(View.VISIBLE);
			// INVISIBLE, unlike GONE, keeps the spinner's place in the layout while it is handed
			// to TouchOverlay.show.
			overlaySpinner.setVisibility(View.INVISIBLE);

			TouchOverlay.show(overlaySpinner);
		}
	}

	private Rect overlayRect = null;

	/**
	 * postDelayed reads AppConfig.CACHE_TIMEOUT_SECONDS as milliseconds; a hide that arrives
	 * before then cancels the show through cancelLayoutPosting.
	 */
	protected void showSpinnerAt(Rect rect) {
		overlayRect = rect;
		handler.postDelayed(layoutRunnable, AppConfig.CACHE_TIMEOUT_SECONDS);
	}
	
	// ***************************************************************************************
	// RUNNABLES
	// ***************************************************************************************
	
	private final Runnable layoutRunnable = new Runnable() {

		@Override
		public void run() {
			positionSpinner();
		}
	};

	
	/**
	 * Runs resetOverlay through postHideSpinner, which posts it to the main thread with
	 * runOnUiThread.
	 */
	private final Runnable hideSpinnerRunnable = new Runnable() {
		
		@Override
		public void run() {
			resetOverlay();
		}
	};
	
	// ***************************************************************************************
	// EVENT HANDLERS
	// ***************************************************************************************

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Session tracking is on only while the window is attached; onDetachedFromWindow turns it
		// off.
		SessionManager.getInstance().setTracking(true);
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are dropped while the overlay spinner is showing.
		if (!backEnabled) {
			return;
		}

		Fragment visibleFragment = null;
		boolean capture = false;
		if (tabHost != null) {
			visibleFragment = tabHost.getActiveFragment();
		}

		if (visibleFragment != null) {
			if (visibleFragment instanceof FragmentLifecycleListener) {
				// A fragment that returns true consumes the back press; otherwise the default back
				// handling runs.
				capture = ((FragmentLifecycleListener) visibleFragment).onBackPressed();
			}

			if (DEBUG) {
				new StringBuilder().append("[consumeBackPress] capture=").append(capture);
			}

			if (!capture) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}

	}


	
	/**
	 * Only events registered between onResume and onPause arrive here. REQUEST_ENVIRONMENT_INVALID
	 * shares the show path and REQUEST_ENVIRONMENT_REFRESHED the hide path; a param that is not a
	 * Rect is passed as null.
	 */
	@Override
	public void onChangeEvent(Object param, ChangeEventsManager.EventType eventType) {
		if (DEBUG) {
			new StringBuilder().append("[onChangeEvent] eventType=").append(eventType);
		}

		switch (eventType) {
			case REQUEST_ENVIRONMENT_INVALID:
			case SHOW_PROGRESS_SPINNER: {
				Rect rect = param instanceof Rect ? (Rect) param : null;
				showSpinnerAt(rect);
				break;
			}

			case REQUEST_ENVIRONMENT_REFRESHED:
			case HIDE_PROGRESS_SPINNER: {
				postHideSpinner();
				break;
			}

			default:
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			// Any exception while reading display properties is printed, and the rest of the
			// configuration handling still runs.
			Util.ScreenConfig display = TvGuideViewUtil.getDisplayProperties(this);

			if (display != null) {
				SessionManager.getInstance().getProfile().displayInfo = display;
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				VertigoUI.getInstance().centerNav(tabScroll);
			}
		};

		// centerNav runs 500 ms later on the shared handler rather than inline.
		handler.postDelayed(runnable, 500);
		ChangeEventsManager.getInstance().notifyConfigurationChanged(EllaNoApp.getInstance().getScreenInfo(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The tracker is set up before the layout and the content load.
		AnalyticsTracker.getInstance().init(this, getString(R.string.appsflyerKey));

		configuration = getResources().getConfiguration();
		UsageStats.getOrCreate(this);

		startTime = System.currentTimeMillis();

		resources = this.getResources();
		this.savedState = savedInstanceState;
		setContentView(R.layout.activity_vertigo_tabhost);

		// one time only
		if (firstCreate) {
			splashImage = (ImageView) findViewById(R.id.splash_image);
			if (splashImage != null) {
				splashImage.setImageResource(R.drawable.vmd_splash_screen);
				splashImage.setVisibility(View.VISIBLE);
			}

			splashView = findViewById(R.id.splashView);
			if (splashView != null) {
				splashView.setVisibility(View.VISIBLE);
			}

			progressView = (CircularProgressView) findViewById(R.id.progress_view);

			if (overlaySpinner != null) {
				overlaySpinner.reset();
				overlaySpinner.setProgressCallback(this);
				overlaySpinner.setProgressAngle(0f);
			}

			// This spinner shows ContentManager step progress through onStepComplete.
			spinner = (VMSpinner) findViewById(R.id.progress_bar);
			if (spinner != null) {

				spinner.reset();
				spinner.setProgressCallback(this);
				spinner.setProgressAngle(0f);
			}

			firstCreate = false;
		}

		backgroundLayout = findViewById(R.id.background);
		if (backgroundLayout != null) {
			backgroundLayout.setBackgroundResource(R.drawable.background_splash);
		}
		tabContainer = (LinearLayout) findViewById(R.id.tabcontainer);
		fragmentManager = getSupportFragmentManager();
					
		// Init AnimatedFragmentTabHost
		tabHost = (AnimatedFragmentTabHost) findViewById(android.R.id.tabhost);
		// The delegate is set before setup so it is in place for any later tab switch.
		if (tabHost != null) {
			tabHost.setTabHostDelegate(tabHostDelegate);
			tabHost.setup(this, fragmentManager, android.R.id.tabcontent);
		}
		
		// on a restored instance the tab content stays hidden until the tabs are set up again
		if (savedState != null) {
			if (tabHost != null) {
				// Kept so that onFullRotation can make the tab content visible again once content
				// is READY.
				tabContentView = tabHost.getTabContentView();
				if (tabContentView != null) {
					tabContentView.setVisibility(View.INVISIBLE);
				}
			}
		}
		else {
			tabContentView = null;
		}
		
		tabScroll = (HorizontalScrollView) findViewById(R.id.tabScroll);
		
		// Init onTabChangeListener
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (DEBUG) {
				}
				// The index is recorded even before initialisation so that the animation direction
				// stays correct.
				currentTab = tabHost.getCurrentTab();

				if (!tabsInitialized) {
					return;
				}
				
				VertigoUI.getInstance().menuTabChanged(tabScroll);

				// Only indices that have a navigation item, and only a change from lastTab,
				// trigger the resume, help and analytics calls.
				if (VertigoUI.getInstance().hasNavigationItem(currentTab)) {
					if (currentTab != lastTab){
						// Check if the fragment implements some callbacks so it can do
						// something when it gets resumed.
						Fragment visibleFragment = tabHost.getActiveFragment();

						checkForOnFragmentResumed(visibleFragment);
						checkForOnFragmentShowHelp(visibleFragment);
						trackFragmentView(visibleFragment);

						lastTab = currentTab;
					}
				}
			}
		});

		// Stored rather than handled here, because the tabs that the URL targets do not exist
		// until initializeTabs.
		launchIntent = getIntent();
        if(AppConfig.ANALYTICS_ENABLED) {
            initTune();
        }

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP && currentapiVersion < android.os.Build.VERSION_CODES.M){
			// only on API 21 and 22
			TvGuideViewUtil.addStatusBarPlaceholder(this, R.drawable.status_bar_background);
		}

		// Starts or continues loading according to the ContentManager status left by any earlier
		// instance.
		loadContent();
	}

	/**
	 * The consent manager is always released. Shared content and the VertigoUI singleton are
	 * dropped unless retainContent is set. The listener removal repeats onPause's so that no
	 * reference to this activity remains.
	 */
	@Override
	public void onDestroy() {

		if (updateChecker != null) {
			updateChecker.release();
			updateChecker = null;
		}

		if (!retainContent) {
			ContentManager.getInstance().release();
			ContentManager.getInstance().setPlacementsActive(false);
			EllaNoApp.getInstance().setCurrentActivity(null);
			VertigoUI.getInstance().setActivity(null);
			VertigoUI.resetInstance();
		}

		ChangeEventsManager.getInstance().removeChangeListener(this);

        ((EllaNoApp) getApplicationContext()).shutdown();

		super.onDestroy();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		SessionManager.getInstance().setTracking(false);
	}

	/**
	 * Ctrl-number keys that the app handles are consumed; all other keys take the default path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		new StringBuilder().append("[onKeyDown(").append(keyCode).append(")]");

		if (event != null) {
			boolean isHandled = EllaNoApp.getInstance().handleCtrlNumberKey(keyCode, event);
			if (isHandled) {
				if (DEBUG) {
					new StringBuilder().append("[onKeyDown(").append(keyCode).append(")]");
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * New intents are handled only when content is READY. Earlier ones are not stored, so
	 * initializeTabs still handles only the original launch intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ContentManager contentManager = ContentManager.getInstance();
		if (contentManager.status == ContentManager.ManagerStatus.READY) {
			EllaNoApp.getInstance().setCurrentActivity(this);
			handleIntent(intent);
		}
	}

	/**
	 * Listener removal and database close here pair with the add and open in onResume.
	 */
	@Override
	public void onPause() {

		EllaNoApp.getInstance().onActivityPaused(this);
		ChangeEventsManager.getInstance().setClockRunning(false);

		ChangeEventsManager.getInstance().removeChangeListener(this);
        VMDbStore.getInstance().closeDatabase();

		super.onPause();

	}

	@Override
	public void onPostResume() {
		// The updateDialogVisible flag keeps this from opening a second dialog when initializeTabs
		// has already started a check.
		super.onPostResume();

		// The update check only runs once the splash view is gone.
		if (splashView == null || splashView.getVisibility() == View.GONE) {
			initUpdateChecker();
			checkForAppUpdate();
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Session resources and the database are set up before any reload, and the change listener is
	 * added after resetOverlay, so a leftover spinner is cleared before new events arrive.
	 */
	@Override
	public void onResume() {

		super.onResume();

		SessionManager.getInstance().init(this).configureFromResources(this, resources);
		DimensionHelper.setResources2(resources);
		EllaNoApp.getInstance().onActivityResumed(this);

		VMDbStore.getInstance().openDefaultDatabase();

		// Set only when initializeTabs finished a saved instance; loadContent restarts from the
		// current status.
		if (finishOnResume) {
			finishOnResume = false;
			loadContent();
		}

		// Clearing the flag here means only a save that is not followed by a resume blocks
		// initializeTabs.
		wasSaved = false;
		resetOverlay();

		ChangeEventsManager.getInstance().addChangeListener(this);

		// The clock and navigation refresh only once content is READY; before that, onFullRotation
		// starts the clock.
		if (ContentManager.getInstance().status == ContentManager.ManagerStatus.READY) {
			ChangeEventsManager.getInstance().setClockRunning(true);
			VertigoUI.getInstance().refreshNavigation();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Marks the instance so that an initializeTabs before the next onResume finishes it.
		wasSaved = true;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	// *************************************************************
	//
	// CALLBACKS
	//
	// *************************************************************
	@Override
	public void onStepComplete(int step, int of, boolean success, ErrorResponse error) {
		
		// On success with a positive total, the spinner animates to step divided by total, e.g.
		// step 3 of 4 gives 0.75; step 0 is not animated, and a total of 0 is skipped before the
		// division. On failure, the retry dialog and a toast with the error message are shown.
		if (success) {
			if (of > 0) {
				
				float progressFraction = (float) step / (float) of;

				if (DEBUG) {
					new StringBuilder().append("[onProgressChange] ").append(step).append(" / ").append(of).append(" = ").append(progressFraction);
				}
								
				if (progressFraction > 0) {
					if (spinner != null) {
						spinner.animateFractionTo(progressFraction);
					}
				}
			}
		}
		else {
			
			showRetryDialog();
			Toast.makeText(this, error.message, Toast.LENGTH_LONG).show();			
		}
	}
	
	@Override
	public void toggleControls(boolean status) {
		
	}

	/**
	 * Stays null unless AppConfig.ANALYTICS_ENABLED was true in onCreate, which calls initTune.
	 */
	public ITune tune = null;
	protected void initTune(){
		tune = Tune.getInstance();
	}
}
