/*
 * Builds and runs the settings panel: onCreateView inflates the layout once, stores its views in
 * fields and binds their clicks to onClick, then updateViewState and initPersonalSettings copy the
 * user's primetime window and alert interval into two seek bars. Moving a bar writes the value
 * back to the user, sends analytics and raises a change event. The shared mUpdatingViewState flag
 * holds back those side effects while the code itself sets the bars. Change events received
 * between onStart and onStop are moved to the UI thread and refresh the login, provider, platform
 * and package sections. A switch between phone and tablet layout is confirmed in a dialog and then
 * restarts the app.
 */
package nl.melveza.android.ellano.vertigo.settings;

import app.content.Setting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NotificationCompat;

import com.facebook.drawee.view.SimpleDraweeView;


import app.config.AppConfig;

import app.config2.ConfigStore;

import sourcepoint.consent.ConsentManager;

import app.notify.NotificationHelper;

import app.step.StepBase;

import app.support.PrefsHelper;

import device.DeviceUtils;
import image.ImageSource;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProvider;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderChannelPrefs;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderPackage;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.android.lib.view.CheckableButton;
import nl.mirofen.android.lib.view.VMButton;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.gui.DimensionHelper;
import nl.melveza.android.gui.GlanceDialogs;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMFlowLayout;
import nl.melveza.android.gui.VMPanelBar;
import nl.melveza.android.gui.VMTileView;
import nl.melveza.android.gui.seekbar.AlertSeekBar;
import nl.melveza.android.gui.seekbar.PrimetimeRangeBar;
import nl.melveza.android.gui.seekbar.RangeSeekBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.VMTriggerManager;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.vertigo.NavigationItemSet;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.VMHelpActivity;
import nl.melveza.android.ellano.vertigo.help.data.Help_SettingsPanel;
import nl.melveza.android.views.GigyaProfileScreen;

/**
 * Serves as the click listener for every button it binds and as a dialog dismiss listener, on
 * which the primetime window is saved and tracked.
 */
public class SettingsFragment extends VMFragment implements DialogInterface.OnDismissListener,
    VMAnalytics.ScreenViewPathProvider {

  protected static final String TAG = "SettingsFragment";
  /**
   * Debug output follows the beta flag from the app config.
   */
  protected static final boolean DEBUG = AppConfig.IS_BETA;
  protected RelativeLayout mLoginBlock;
  protected LinearLayout mLogoutBlock;
  private TextView mOnDemandMeta;
  private TextView mChannelsMeta;
  private TextView mPackageInfo;
  private TextView mPackageTitle;
  protected SimpleDraweeView mPackageLogo;
  protected ImageSource mImageLoader;
  protected RelativeLayout mProvidorPackageGroup;
  protected VMFlowLayout mPlatformFlow;
  private Button profileButton;
  private TextView profileName;
  private SimpleDraweeView profileImage;
  private ConsentManager consentManager;
  private int mWhichSetting = -1;
  private TextView mEditProviders;
  private TextView mStatusTitle;
  private String mStatusDefaultText;
  /**
   * Last alert interval in minutes that setAlertTime acted on; -1 means no value has been read
   * yet.
   */
  private int mAlertTimeValue = -1;
  private AlertSeekBar mAlertBar;
  private CheckableButton mRadioPhone;
  private CheckableButton mRadioTablet;
  private TextView mPrimeTimeText;
  private PrimetimeRangeBar mPrimeTimeRangeBar;
  private TextView mAlertTime;
  private SessionManager mAppState;
  /**
   * Chosen guide layout, 1 for tablet and 0 for phone; onClick compares a radio tap against it to
   * decide whether confirmation is needed.
   */
  private int mLayoutSelected;
  /**
   * Because this is false, every openUrl call in onClick passes true as its last argument.
   */
  private boolean OPEN_INTERNAL = false;
  /**
   * Cache lifetime set by initializeTTL: the settings request interval multiplied by 1000, or 0
   * when no settings exist.
   */
  protected long mTTL = 0;
  private ServiceProviderPackage mServiceProviderPackage = null;
  /**
   * Position in the test link list; it wraps to 0 past the end.
   */
  private int mTestIndex = 0;
  /**
   * Last primetime start and end in minutes that were shown or tracked; analytics fire only when a
   * new value differs from these.
   */
  private int mLastMinutes1 = -1;
  private int mLastMinutes2 = -1;
  /**
   * True while updateViewState pushes stored values into the bars, so the bar listeners do not
   * treat those updates as user edits.
   */
  private boolean mUpdatingViewState = false;

  @Override
  protected String getStatisticsCodeForFragment() {
    // Code under which the base class reports statistics for this panel.
    return "settings_panel";
  }

  /**
   * Navigation entry for this panel: it names SettingsFragment as the target and gives a fixed
   * label, route text, gear icon and the free access level.
   */
  public static class SettingsPanelDescriptor extends NavigationItemSet {

    public SettingsPanelDescriptor(Context context, Bundle args) {
      super(context, args);
    }

    @Override
    public Class<?> getTargetClass() {
      return SettingsFragment.class;
    }

    @Override
    public String getLabel() {
      return "Instellingen";
    }

    @Override
    public String getSubtitle2() {
      return "settings";
    }

    @Override
    public String getDescription() {
      return "/panel/settings";
    }

    @Override
    public int getIconResource() {
      return R.drawable.mag_gear;
    }

    @Override
    public VMAccessLevel getAccessLevel() {
      return VMAccessLevel.getFree();
    }
  }

  /**
   * Wires the buttons of the optional test panel; the panel itself is always hidden.
   */
  private void configureTestPanel(View view) {
    VMTileView testPanel = view.findViewById(R.id.testpanel_gui);
    if (testPanel != null) {
      if (AppConfig.ENABLE_LOGGING) {
        testPanel.setVisibility(View.GONE);

      } else {
        View.OnClickListener clickListener = new View.OnClickListener() {

          @Override
          public void onClick(View clickedView) {
            Context context = null;
            // Picks a context: on API 23 and up the fragment's own one, below that the activity
            // or, without one, the application instance; with no context the tap is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              context = getContext();
            } else {
              if (mActivity == null) {
                context = EllaNoApp.getInstance();
              } else {
                context = mActivity;
              }
            }
            if (context == null) {
              return;
            }
            switch (clickedView.getId()) {
              case R.id.testpanel_nextButton:
                String[] testStrings = new String[]{
                    "tvguidevu://panel/editorial/news",
                    "tvguidevu://panel/settings",
                    "tvguidevu://panel/guide/grid",
                    "tvguidevu://panel/editorial/vandaag",
                    "tvguidevu://panel/magazines"
                };
                // Wraps the index so repeated taps cycle through the five deep links in order; the
                // field keeps the position between taps.
                if (mTestIndex >= testStrings.length) {
                  mTestIndex = 0;
                }
                String nextAction = testStrings[mTestIndex];
                mTestIndex = mTestIndex + 1;
                // Posts a test notification whose action is the chosen link; nothing is posted if
                // the manager or the builder is null.
                NotificationManager manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = NotificationHelper
                    .createNotification(context, "TestNotification", "Action=" + nextAction,
                        R.drawable.ic_notification,
                        BitmapFactory.decodeResource(getResources(), R.drawable.notification_image),
                        nextAction);
                if (manager != null && builder != null) {
                  manager.notify(null, NotificationHelper.getNotificationId(), builder.build());
                }
                break;

              case R.id.testpanel_randomButton:
                manager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
                builder = NotificationHelper
                    .createNotification(context, "Title", "Text", R.drawable.ic_notification,
                        BitmapFactory.decodeResource(getResources(), R.drawable.notification_image),
                        "tvguidevu://panel/timelist/movie/linear");
                if (manager != null && builder != null) {
                  manager.notify(null, NotificationHelper.getNotificationId(), builder.build());
                }

                break;

              case R.id.testpanel_slashdotButton:
                // The two link buttons pass the same site once behind the app scheme and once as a
                // plain https URL.
                VertigoUI.getInstance().handleUrlText("tvguidevu://https/slashdot.org");
                break;

              case R.id.testpanel_slashdotHttpsButton:
                VertigoUI.getInstance().handleUrlText("https://slashdot.org");
                break;

              case R.id.testpanel_detailButton:
                ChangeEventsManager.getInstance().openDetailWithDefaults(
                    ChangeEventsManager.DetailType.TEST_VIDEO1,
                    null, "testVideoFragment", null, null);
                break;

              default:
                break;
            }
          }
        };
        // Ids without a matching view are skipped, so the layout may hold any subset of these
        // buttons.
        int[] buttons = new int[]{
            R.id.testpanel_slashdotButton,
            R.id.testpanel_slashdotHttpsButton,
            R.id.testpanel_randomButton,
            R.id.testpanel_nextButton,
            R.id.testpanel_cameraButton,
            R.id.testpanel_detailButton
        };
        Button actionButton;
        for (int index = 0; index < buttons.length; index++) {
          actionButton = view.findViewById(buttons[index]);
          if (actionButton != null) {
            actionButton.setOnClickListener(clickListener);
          }
        }

      }
    }
    if (testPanel != null) {
      testPanel.setVisibility(View.GONE);
    }
  }

  /**
   * Handles changeEvents from ChangeEventManager.
   *
   * @param data Change payload.
   * @param eventType Event type (from manager).
   */
  private void handleChangeEvent(final Object data, ChangeEventsManager.EventType eventType) {
    switch (eventType) {
      case LOCAL_USERSETTINGS_MODIFIED:
        // Refreshes the bars, their listeners and the login block on the UI thread;
        // toggleLoginButtons also refreshes the package block when the user has full access.
        Runnable runnable = new Runnable() {
          @Override
          public void run() {
            updateViewState();
            initPersonalSettings();
            toggleLoginButtons();
          }
        };
        mActivity.runOnUiThread(runnable);
        break;

      // A new account sends no LOCAL_USERSETTINGS_MODIFIED, so the bars take the user's values
      // and login state here.
      case USER_LOGGEDIN:
        updateViewState();
        initPersonalSettings();
        setupPackageSelection();
        toggleLoginButtons();
        break;

      // Logout also rebuilds the platform icons; setUpPlatforms shows the default platform set
      // when ProfileManager has no user.
      case USER_LOGGEDOUT:
        updateViewState();
        initPersonalSettings();
        setUpPlatforms();
        setupPackageSelection();
        toggleLoginButtons();
        break;

      // A provider change shows a toast and then runs the same full refresh as logout.
      case LOCAL_PROVIDERS_MODIFIED:
        Runnable provRunnable = new Runnable() {
          @Override
          public void run() {
            Util.showToast(mActivity, mResources.getString(R.string.toast_provider_changed));
            updateViewState();
            initPersonalSettings();
            setUpPlatforms();
            setupPackageSelection();
            toggleLoginButtons();
          }
        };
        mActivity.runOnUiThread(provRunnable);
        break;

      default:
        break;
    }
  }

  /**
   * Sets both bars for the current login state and installs their listeners. When logged out, a
   * bar is disabled but stays clickable, and touching it requests the user-settings access level
   * instead of changing a value.
   */
  private void initPersonalSettings() {
    boolean isLoggedIn = VertigoUI.isLoggedIn();
    if (mPrimeTimeRangeBar != null) {
      if (!isLoggedIn) {
        mPrimeTimeRangeBar.setClickable(true);
        mPrimeTimeRangeBar.setEnabled(false);
        mPrimeTimeRangeBar.setNotifyWhileDragging(false);
      } else {
        mPrimeTimeRangeBar.setEnabled(true);
        mPrimeTimeRangeBar.setNotifyWhileDragging(true);
      }

      mPrimeTimeRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer absMin, Integer minValue,
            Integer maxValue) {
          if (!mUpdatingViewState) {
            // Snaps each thumb down to a multiple of 5 and adds the bar's origin: with absMin
            // 1000, minValue 32 and maxValue 121 the window becomes 1030 to 1120 minutes.
            int start = absMin + (minValue / 5) * 5;
            int end = absMin + (maxValue / 5) * 5;
            // Copies the last values before updatePrimetimeText overwrites them, so the
            // comparisons below check against what was shown before this move.
            final int lastMinutes1 = mLastMinutes1;
            final int lastMinutes2 = mLastMinutes2;
            updatePrimetimeText(start, end);

            VMUser user = ProfileManager.getInstance().getUser();
            if (user != null) {
              user.commitPrimetime(start, end);
            }

            if (lastMinutes1 != start) {
              VMAnalytics.getInstance().trackPrimetimeStart(mContext, getAnalyticsScreenViewPath(), start);
            }

            if (lastMinutes2 != end) {
              VMAnalytics.getInstance().trackPrimetimeEnd(mContext, getAnalyticsScreenViewPath(), end);
            }
            // Raised on every user move, even when start and end equal the earlier values.
            ChangeEventsManager.getInstance().notifyPrimetimeSettingsChanged();
          }
        }

        @Override
        public void onRangeStart(RangeSeekBar<?> bar) {
          if (!VertigoUI.isLoggedIn()) {
            VertigoUI.getInstance().requestAccess(AppConfig.accessLevels.userSettings);
          }
        }
      });
    }
    if (mAlertBar != null) {
      if (!isLoggedIn) {
        mAlertBar.setClickable(true);
        mAlertBar.setEnabled(false);
        mAlertBar.setNotifyWhileDragging(false);
      } else {
        mAlertBar.setEnabled(true);
        mAlertBar.setNotifyWhileDragging(true);
      }

      mAlertBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener<Integer>() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer absMin, Integer minValue,
            Integer maxValue) {
          // While logged out, any value change requests access and stores nothing.
          if (!VertigoUI.isLoggedIn()) {
            VertigoUI.getInstance().requestAccess(AppConfig.accessLevels.userSettings);
          } else {
            // The bar counts steps of 5 minutes, so index 3 gives 15 minutes; the value is
            // committed and tracked only for user moves, not while updateViewState runs.
            int minutes = (maxValue * 5);
            setAlertTime(minutes, !mUpdatingViewState);
          }
        }

        @Override
        public void onRangeStart(RangeSeekBar<?> bar) {
          if (!VertigoUI.isLoggedIn()) {
            VertigoUI.getInstance().requestAccess(AppConfig.accessLevels.userSettings);
          }

        }
      });
    }

  }

  /**
   * Formats minutes as zero-padded hours and minutes: 1230 gives 20:30 and 65 gives 01:05.
   */
  private String minutesToTimeValue(int minutes) {
    int hours = minutes / 60;
    int min = minutes % 60;
    return String.format(AppConfig.LOCALE_US,"%02d:%02d", hours, min);
  }

  /**
   * Stores, commits and notifies only when minutes differs from mAlertTimeValue; the bar and the
   * label are updated on every call. With analytics true the user record gets the value and a
   * tracking event is sent; the change event is sent in both cases.
   */
  private void setAlertTime(int minutes, boolean analytics) {
    if (DEBUG) {
      new StringBuilder().append("[setAlertTime(").append(minutes).append(",")
          .append(String.valueOf(analytics)).append(")]");
    }
    if (minutes != mAlertTimeValue) {
      mAlertTimeValue = minutes;

      if (analytics) {
        VMUser user = ProfileManager.getInstance().getUser();
        if (user != null) {
          user.commitAlertTime(minutes);
        }
        VMAnalytics.getInstance().trackAlert(mContext, getAnalyticsScreenViewPath(), minutes);
      }
      ChangeEventsManager.getInstance().notifyAlertChanged(mAlertTimeValue);
    }

    // Integer division already rounds down, so 17 minutes puts the thumb on index 3; the plural
    // resource gets the count as both quantity and format argument.
    mAlertBar.setSelectedMaxValue((int) Math.floor(minutes / 5));
    mAlertTime.setText(mResources.getQuantityString(R.plurals.alert_X_minutes, minutes, minutes));
  }

  /**
   * Records start and end as the last shown values and writes them to the label joined by the
   * Dutch word for "to".
   */
  private void updatePrimetimeText(int start, int end) {
    mLastMinutes1 = start;
    mLastMinutes2 = end;
    String value = minutesToTimeValue(start) + " tot " + minutesToTimeValue(end);
    mPrimeTimeText.setText(value);
  }

  /**
   * Copies the stored primetime and alert interval into the bars and labels. The user is read
   * without a null check, so ProfileManager must hold a user, which onCreateView also requires.
   */
  private void updateViewState() {
    mUpdatingViewState = true;
    VMUser user = ProfileManager.getInstance().getUser();

    if (mPrimeTimeRangeBar != null) {
      // For the bar index the stored values are divided by 60 and then offset by 1170: a stored
      // 72000 gives 1200 minutes, bar index 30 and the label 20:00.
      Long start = Long.valueOf(user.getPrimetimeStart()) / 60 - 1170;
      Long end = Long.valueOf(user.getPrimetimeEnd()) / 60 - 1170;
      Integer displayStart = Long.valueOf(user.getPrimetimeStart()).intValue();
      Integer displayEnd = Long.valueOf(user.getPrimetimeEnd()).intValue();
      // The label takes the minutes without the offset, so it shows the time of day rather than
      // the bar index.
      updatePrimetimeText(displayStart / 60, displayEnd / 60);
      mPrimeTimeRangeBar.setSelectedMinValue(start.intValue());
      mPrimeTimeRangeBar.setSelectedMaxValue(end.intValue());
    }

    if (mAlertTime != null) {
      int minutes = user.getAlertInterval();
      // Set before setAlertTime, so a non-negative stored value counts as unchanged and sends no
      // change event; only the fallback to 10 for a negative value is seen as a change and
      // notified.
      mAlertTimeValue = minutes;

      // A negative stored value falls back to 10 minutes
      setAlertTime(minutes < 0 ? 10 : minutes, false);
    }

    mUpdatingViewState = false;
  }

  /**
   * Asks before switching layout, because the change restarts the app. which is 1 for tablet and 0
   * for phone. On ok it stores the layout, tracks the change and restarts. On cancel or close
   * the radios go back to the other choice, since onClick already flipped them.
   */
  protected void confirmNewLayout(final int which) {
    GlanceDialogs.showDialog("confirm", R.drawable.app_logo, mResources.getString(R.string.restart_application),
        mResources.getString((which == 1) ? R.string.settings_will_be_tablet : R.string.settings_will_be_smartphone),
        mResources.getText(R.string.button_ok).toString(),
        mResources.getText(R.string.button_cancel).toString(),
        new StepBase.StringMatcher() {
      @Override
      public boolean matches(String value, String id) {
        if (value.equals("ok")) {
          mLayoutSelected = which;

          mAppState.setGuideLayout(which);
          VMAnalytics.getInstance().trackEventWithValue(
              getAnalyticsScreenViewPath(), "instellingen", "layout", (long) which);
          VMAnalytics.getInstance().trackLayoutChanged(
              mContext, getAnalyticsScreenViewPath(), (which == 1) ? "tablet" : "phone");

          // Restart the application
          VertigoUI.getInstance().restartApp();
        } else if (value.equals("cancel") || value.equals("close")) {
          if (which == 1) {
            mRadioPhone.setChecked(true);
            mRadioTablet.setChecked(false);
          } else {
            mRadioPhone.setChecked(false);
            mRadioTablet.setChecked(true);
          }
        }
        return false;
      }
    });
  }

  @Override
  protected HelpInfo getHelpInfoForEyeTap() {
    return new Help_SettingsPanel();
  }

  /**
   * Builds the view only when the base class asks for a rebuild; otherwise it returns the cached
   * inner view and leaves the fields as they are.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    mAppState = SessionManager.getInstance();
    initialiseFragment();
    if (getMustRebuildInnerView()) {

      View view = SafeInflater
          .inflateWithRetry(inflater, R.layout.fragment_settings_vertigo, container, false);
      setInnerView(view);

      configureTestPanel(view);

      VMPanelBar panelBar = (VMPanelBar) view.findViewById(R.id.panelheader_gui);
      mPanelHeader = panelBar;
      if (panelBar != null) {
        panelBar.setHelpInfoForEyeTap(getHelpInfoForEyeTap());
      }
      ConfigStore settings = ContentManager.getSettings();
      // Hides the how-to help entry when settings exist but give no video; when there are no
      // settings at all the entry stays visible.
      if (settings != null && settings.getHowtoVideoUri() == null) {
        view.findViewById(R.id.howtoHelp).setVisibility(View.GONE);
      }
      mPlatformFlow = view.findViewById(R.id.platformFlow_gui);
      profileName = view.findViewById(R.id.profileNameButton);
      profileImage = view.findViewById(R.id.profileImage);
      profileButton = view.findViewById(R.id.profileAccountButton);
      mStatusTitle = (TextView) view.findViewById(R.id.statusText);
      // Keeps the layout's status text so toggleLoginButtons can restore it after the logged-in
      // state has cleared it.
      mStatusDefaultText = (String) mStatusTitle.getText();

      // Version
      TextView versionView = (TextView) view.findViewById(R.id.versionText_gui);
      LinearLayout layout = (LinearLayout) view.findViewById(R.id.havePremiumList_gui);
      String[] list = mResources.getStringArray(R.array.have_premium);
      // Fills the premium list from a string array through Util.addBulletList, with a right
      // padding of one default margin and one fixed color.
      Rect padding = new Rect(0, 0, mResources.getDimensionPixelSize(R.dimen.default_margin), 0);
      int helpColor = 0xFF163050;
      int wall = mResources.getDimensionPixelSize(R.dimen.bullet_list_size);
      Util.addBulletList(layout, list, wall, helpColor, null, wall, helpColor, padding);

      mPackageLogo = view.findViewById(R.id.packageImage_gui);
      mImageLoader = EllaNoApp.getInstance().getChannelsCache();
      mPackageTitle = (TextView) view.findViewById(R.id.packageTitleText_gui);
      mChannelsMeta = view.findViewById(R.id.packageMeta_gui);
      mEditProviders = (TextView) view.findViewById(R.id.providorButton_gui);
      mPackageInfo = (TextView) view.findViewById(R.id.unlockText_gui);

      // The reset button is bound to this fragment; onClick passes its tap to the trigger manager
      // as the channel reset.
      VMButton resetButton = view.findViewById(R.id.channelDetailButton);
      resetButton.setClickable(true);
      resetButton.setOnClickListener(SettingsFragment.this);

      TextView trialText = view.findViewById(R.id.loginFlowBody);
      // The layout text serves as a format pattern that gets the trial day count, and the
      // protected-content text plus a space is put in front of it.
      if (trialText != null && settings != null) {
        int days = settings.getTrialAccessDays();
        String text = (String) trialText.getText();
        text = String.format(text, days);
        CharSequence seq = TextUtils.concat(getText(R.string.protected_content), " ", text);
        SpannableString spannable = new SpannableString(seq);
        trialText.setText(spannable);
      }

      String versionText;
      // In the layout editor the version shows as DEV.
      if (view.isInEditMode()) {
        versionText = "DEV";
      } else {
        versionText = Util.getVersionString(mContext);
      }

      if (versionView != null && versionText != null) {
        versionView.setText(mResources.getString(R.string.version_generation, versionText));

      }
      // Caps the panel width now that the inner view is set.
      updateInnerViewForOrientation();

      mOnDemandMeta = view.findViewById(R.id.platformListMeta_gui);

      Button loginButton = view.findViewById(R.id.loginButton);
      Button registerButton = view.findViewById(R.id.registerButton);
      Button logoutButton = view.findViewById(R.id.logoutButton);
      Button channelButton = view.findViewById(R.id.channelSelectButton);
      Button mediaPlatformButton = view.findViewById(R.id.mediaPlatformSelectButton);
      Button menuOrderButton = view.findViewById(R.id.menuOrderButton);
      RelativeLayout distributionPlatformSelectButton = view.findViewById(R.id.platformLayoutButton);

      if (loginButton != null) {
        loginButton.setOnClickListener(this);
      }
      if (registerButton != null) {
        registerButton.setOnClickListener(this);
      }
      if (logoutButton != null) {
        logoutButton.setOnClickListener(this);
      }

      if (channelButton != null) {
        channelButton.setOnClickListener(this);
      }

      if (mediaPlatformButton != null) {
        mediaPlatformButton.setOnClickListener(this);
      }
      if (menuOrderButton != null) {
        menuOrderButton.setOnClickListener(this);
      }
      if (mEditProviders != null) {
        mEditProviders.setOnClickListener(this);
      }
      if (distributionPlatformSelectButton != null) {
        distributionPlatformSelectButton.setClickable(true);
        distributionPlatformSelectButton.setOnClickListener(this);
      }

      mLoginBlock = view.findViewById(R.id.loginMenu);
      mLogoutBlock = view.findViewById(R.id.logoutGui);
      mProvidorPackageGroup = view.findViewById(R.id.providorPackageGui);

      // Runs before the bars are looked up, since it only uses the login, logout, profile and
      // package views found above.
      toggleLoginButtons();

      // Creation stops with an exception when there is no user, because updateViewState below
      // reads the user without a check.
      VMUser user = ProfileManager.getInstance().getUser();
      if (user == null) {
        throw new RuntimeException("Geen gebruiker");
      }
      /** Alert offset for push messages */
      mAlertTimeValue = user.getAlertInterval();
      // The session flag maps to 1 for tablet and 0 for phone, the codes that confirmNewLayout
      // also uses.
      mLayoutSelected = (mAppState.isGuideLayout()) ? 1 : 0;
      mAlertTime = (TextView) view.findViewById(R.id.minutes_til_live_tv);
      mAlertBar = (AlertSeekBar) view.findViewById(R.id.alertSeekBar1);

      mPrimeTimeText = (TextView) view.findViewById(R.id.primetimeText1);
      mPrimeTimeRangeBar = (PrimetimeRangeBar) view.findViewById(R.id.primetimeRangeBar1);
      mRadioPhone = (CheckableButton) view.findViewById(R.id.radio_layout_phone);
      mRadioTablet = (CheckableButton) view.findViewById(R.id.radio_layout_tablet);

      int selected = mLayoutSelected;
      if (selected == -1) {
        if (mAppState.isTablet()) {
          selected = 1;
        } else {
          selected = 0;
        }
        mLayoutSelected = selected;
      }

      // Checks exactly one radio to match the current layout.
      if (selected == 1) {
        mRadioPhone.setChecked(false);
        mRadioTablet.setChecked(true);
      } else {
        mRadioTablet.setChecked(false);
        mRadioPhone.setChecked(true);
      }
      mRadioPhone.setOnClickListener(this);
      mRadioTablet.setOnClickListener(this);

      setHasOptionsMenu(true);

      Button consentsButton = view.findViewById(R.id.consentButton);
      if (consentsButton != null) {
        consentsButton.setOnClickListener(this);
      }

      Button faqButton = (Button) view.findViewById(R.id.faqButton);
      if (faqButton != null) {
        faqButton.setOnClickListener(this);
      }
      Button superGuideButton = view.findViewById(R.id.superGuideButton);
      if (superGuideButton != null) {
        superGuideButton.setOnClickListener(this);
      }
      Button feedbackButton = view.findViewById(R.id.feedbackButton);
      if (feedbackButton != null) {
        feedbackButton.setOnClickListener(this);
      }
      Button usageButton = view.findViewById(R.id.usageRulesButton);
      if (usageButton != null) {
        usageButton.setOnClickListener(this);
      }

      // Runs last, after every bar and label field is set, because both methods read those fields.
      updateViewState();
      initPersonalSettings();

      return view;
    }

    return mInnerView;
  }

  /**
   * Releases the consent manager only if a consent tap created it.
   */
  @Override
  public void onDestroy() {
    if (consentManager != null) {
      consentManager.release();
    }
    super.onDestroy();
  }

  /**
   * Change events can arrive on any thread, so each one is passed to the UI thread; when no
   * activity is attached the event is dropped.
   */
  @Override
  public void onChangeEvent(final Object data, final ChangeEventsManager.EventType eventType) {
    if (mActivity != null) {
      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          handleChangeEvent(data, eventType);
        }
      };
      mActivity.runOnUiThread(runnable);
    }
  }

  /**
   * Handles every button bound to this fragment; taps with no case here go to the base class.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The radio is checked at once. When the tap picks a different layout the dialog decides,
      // and its cancel puts the old check back.
      case R.id.radio_layout_phone:
        mRadioPhone.setChecked(true);
        mRadioTablet.setChecked(false);
        if (mLayoutSelected != 0) {
          confirmNewLayout(0);
        }
        break;

      case R.id.radio_layout_tablet:
        mRadioPhone.setChecked(false);
        mRadioTablet.setChecked(true);
        if (mLayoutSelected != 1) {
          confirmNewLayout(1);
        }
        break;

      // Both provider buttons need a logged-in user; when requireLogin returns false there is no
      // trigger and no tracking.
      case R.id.providorButton_gui:
      case R.id.platformLayoutButton: {
        if (VertigoUI.requireLogin()) {
          VMTriggerManager.getInstance().checkUserTap("distributionPlatformSelectionButton");
          VMAnalytics.getInstance().trackProvidersView(mContext);
        }

        break;
      }
      case R.id.channelSelectButton: {
        if (VertigoUI.requireLogin()) {
          VMTriggerManager.getInstance().checkUserTap("channelsSelectionButton");
          VMAnalytics.getInstance().trackChannelListView(mContext);
        }
        break;
      }
      case R.id.channelDetailButton: // reset channel
        VMTriggerManager.getInstance().checkUserTap("resetChannelsButton");
        break;

      // Login, register and logout are tracked and passed to the trigger manager, and then handled
      // by the base class.
      case R.id.loginButton:
        VMAnalytics.getInstance().trackEvent(mContext, getAnalyticsScreenViewPath(),
            "instellingen", "inloggen", null);
        VMTriggerManager.getInstance().checkUserTap("loginButton");
        super.onClick(v);
        break;

      case R.id.registerButton:
        VMAnalytics.getInstance().trackEvent(mContext, getAnalyticsScreenViewPath(),
            "instellingen", "aanmelden", null);
        VMTriggerManager.getInstance().checkUserTap("registrationButton");
        super.onClick(v);
        break;

      case R.id.logoutButton:
        VMAnalytics.getInstance().trackEvent(mContext, getAnalyticsScreenViewPath(),
            "instellingen", "uitloggen", null);
        VMTriggerManager.getInstance().checkUserTap("logoutButton");
        super.onClick(v);
        break;

      // Info pages open by URL with an upper-cased running title.
      case R.id.faqButton:
        VMAnalytics.getInstance().trackEvent(mContext,
            getAnalyticsScreenViewPath(), "instellingen", "info", "veelgestelde_vragen");
        openUrl(getString(R.string.faq_page), getString(R.string.running_text_faq_button).toUpperCase(AppConfig.LOCALE_US),
            !OPEN_INTERNAL);
        break;

      case R.id.superGuideButton:
        VMAnalytics.getInstance().trackEvent(mContext,
            getAnalyticsScreenViewPath(), "instellingen", "info", "meer_over_superguide");
        openUrl(getString(R.string.learn_more_page), getString(R.string.running_text_about_superguide_button).toUpperCase(AppConfig.LOCALE_US),
            !OPEN_INTERNAL);
        break;

      case R.id.usageRulesButton:
        VMAnalytics.getInstance().trackEvent(mContext, getAnalyticsScreenViewPath(),
            "instellingen", "info", "gebruiksvoorwaarden");
        openUrl(getString(R.string.terms_and_conditions_page), getString(R.string.running_text_terms_of_use_button).toUpperCase(AppConfig.LOCALE_US),
            !OPEN_INTERNAL);
        break;

      // Feedback raises a change event that requests an email with the feedback info, instead of
      // opening a page.
      case R.id.feedbackButton:
        VMAnalytics.getInstance().trackEvent(mContext,
            getAnalyticsScreenViewPath(), "instellingen", "info", "feedback");
        ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.REQUEST_SEND_EMAIL,
            ProfileManager.EmailInfo.createForFeedback());
        break;

      case R.id.menuOrderButton:
        openMenuOrderChoice();
        break;

      case R.id.mediaPlatformSelectButton: {
        if (VertigoUI.requireLogin()) {
          VMAnalytics.getInstance().trackOpenSettingsScreen(mContext, "instellingen");
          VMTriggerManager.getInstance().checkUserTap("mediaPlatformsSelectionButton");
          VMAnalytics.getInstance().trackPlatformsView(mContext);
        }
        break;
      }

      // The consent manager is fetched and bound to the activity on the first tap only, kept for
      // later taps and released in onDestroy.
      case R.id.consentButton:
        if (consentManager == null) {
          consentManager = ConsentManager.getInstance();
          consentManager.init(requireActivity());
        }
        consentManager.showPrivacyManager();
        break;

      default:
        super.onClick(v);
        break;
    }
  }

  @Override
  public String getTitle() {
    return mResources.getString(R.string.tab_title_settings);
  }

  @Override
  public String getSubtitle() {
    return null;
  }

  @Override
  public int getIcon() {
    return R.drawable.mag_gear;
  }

  @Override
  public String getAnalyticsContext() {
    return "instellingen";
  }

  /**
   * This path is the screen argument of every analytics call in this fragment.
   */
  @Override
  public String getAnalyticsScreenViewPath() {
    return "/instellingen";
  }

  @Override
  public boolean getHasAssetsToPreload() {
    return false;
  }

  @Override
  public boolean getAddControlBar() {
    return false;
  }

  /**
   * Tablets use the wifi cache interval and phones the cell interval, multiplied by 1000, so 300
   * becomes 300000; without settings the TTL stays 0.
   */
  protected void initializeTTL() {
    mTTL = 0;
    if (ContentManager.getSettings() != null) {
      Setting.CacheSettings cache = ContentManager.getSettings().getSettingsRequest();
      if (DeviceUtils.isTablet(EllaNoApp.getInstance())) {
        mTTL = cache.wifiCacheInterval;
      } else {
        mTTL = cache.cellCacheInterval;
      }
      mTTL *= 1000L;
    }
    if (DEBUG) {
      new StringBuilder().append("[initializeTTL] TTL=").append(mTTL);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The visit counter controls the intro help: it opens while the returned count is below 2,
    // posted with a 1500 ms delay through the handler.
    if (PrefsHelper.incrementVisits("settings") < 2) {
      final HelpInfo info = getHelpInfoFirstShow();
      if (info != null) {
        Runnable runnable = new Runnable() {
          @Override
          public void run() {
            // On Lollipop and up, with a panel header present, the help screen opens with a
            // shared-element transition from the header logo.
            if (mPanelHeader != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              ActivityOptionsCompat sceneOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity,
                  mPanelHeader.getLogoView(), mActivity.getResources().getString(R.string.shared_element));
              Intent intent = VMHelpActivity.createIntroIntent(mActivity, info);
              mActivity.startActivity(intent, sceneOptions.toBundle());

            } else {
              Intent intent = VMHelpActivity.createIntroIntent(mActivity, info);
              mActivity.startActivity(intent);
            }
          }
        };
        mHandler.postDelayed(runnable, 1500);
      }
    }
    // Every resume runs the full refresh, so values changed while the panel was hidden show up.
    updateViewState();
    initPersonalSettings();
    setUpPlatforms();
    setupPackageSelection();
    toggleLoginButtons();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Removing before adding leaves a single registration even if onStart runs twice without
    // onStop.
    ChangeEventsManager.getInstance().removeChangeListener(this);
    ChangeEventsManager.getInstance().addChangeListener(this);
  }

  @Override
  public void onStop() {
    ChangeEventsManager.getInstance().removeChangeListener(this);
    super.onStop();
  }

  /**
   * Reads the primetime window back from the bar in the same way as the bar listener, raises the
   * change event and saves the user settings. Start and end are tracked only when they differ from
   * the last values, which are then updated.
   */
  @Override
  public void onDismiss(DialogInterface dialog) {
    final int minutes1 = mPrimeTimeRangeBar.getValueOrigin()
        + (mPrimeTimeRangeBar.getSelectedMinValue() / 5) * 5;
    final int minutes2 = mPrimeTimeRangeBar.getValueOrigin()
        + (mPrimeTimeRangeBar.getSelectedMaxValue() / 5) * 5;
    ChangeEventsManager.getInstance().notifyPrimetimeSettingsChanged();

    VMUser user = ProfileManager.getInstance().getUser();
    if (user != null) {
      user.getUserData().saveSettings();
    }
    if (mLastMinutes1 != minutes1) {
      VMAnalytics.getInstance().trackPrimetimeStart(mContext, getAnalyticsScreenViewPath(), minutes1);
      mLastMinutes1 = minutes1;
    }
    if (mLastMinutes2 != minutes2) {
      VMAnalytics.getInstance().trackPrimetimeEnd(mContext, getAnalyticsScreenViewPath(), minutes2);
      mLastMinutes2 = minutes2;
    }
  }

  @Override
  protected int getMaxFragmentDimensionResId() {
    return R.dimen.settings_max_panel_width;
  }

  /**
   * When logged out, an access request is made instead; when logged in, a new
   * MenuOrderChoiceFragment opens as a custom detail tied to this activity's id.
   */
  protected void openMenuOrderChoice() {
    if (!VertigoUI.isLoggedIn()) {
      VertigoUI.getInstance().requestAccess(AppConfig.accessLevels.userSettings);
    } else {
      MenuOrderChoiceFragment f = new MenuOrderChoiceFragment();
      ChangeEventsManager.getInstance().openDetailWithDefaults(
          ChangeEventsManager.DetailType.CUSTOM, f, getActivityUUID(), null, null);
    }
  }

  /**
   * Rebuilds the icon flow from scratch: from the user's filtered platform list when a user
   * exists, otherwise from the full default list. Null entries and inactive platforms get no icon.
   */
  protected void setUpPlatforms() {
    VMUser user = ProfileManager.getInstance().getUser();
    if (mPlatformFlow != null) {
      mPlatformFlow.removeAllViews();
      VMPlatform[] platformsArray;
      if (user != null) {
        // Selected platforms
        platformsArray = user.getPlatformsFiltered(true);

      } else {
        // Default set
        platformsArray = VMPlatform.getAll();
      }

      if (platformsArray != null) {
        for (int index = 0; index < platformsArray.length; index++) {
          VMPlatform platform = platformsArray[index];
          if (platform != null && platform.active) {
            ImageView image = new ImageView(mContext);
            image.setImageResource(platform.iconRes);
            mPlatformFlow.addView(image);
          }
        }
      }
    }
  }

  /**
   * Refreshes the provider package block and the channel and platform counters; with no user
   * nothing changes.
   */
  protected void setupPackageSelection() {
    VMUser user = ProfileManager.getInstance().getUser();
    if (user != null) {

      ServiceProviderChannelPrefs prefs = user.getChannelPrefs(mContext);
      if (prefs != null && prefs.providerPlatform != null) {

        if (DEBUG) {
          new StringBuilder().append("[setupPackageSelection] ").append(prefs.providerPlatform.toString());
        }
        // A provider with id 0 shows the unlock hint with no logo and no info.
        if (prefs.providerPlatform.id == 0) {
          mPackageTitle.setText(mResources.getString(R.string.hint_see_unlock_text));
          mPackageLogo.setVisibility(View.GONE);
          mPackageInfo.setVisibility(View.GONE);

        } else {
          // The provider is looked up by its code, or by the app's service provider code when it
          // has none; if the lookup fails, the stored provider object is shown itself.
          String id = prefs.providerPlatform.can;
          if (id == null) {
            id = ContentManager.getInstance().getServiceProviderCode(mContext);
          }
          ServiceProvider provider = ContentManager.getInstance().getServiceProvider(mContext, id);
          if (provider == null) {
            provider = prefs.providerPlatform;
          }
          mPackageLogo.setImageURI(GuiLayoutHelper.IconPaths.resolve(provider.icon), mImageLoader);
          mPackageTitle.setText(provider.title);
          mPackageLogo.setVisibility(View.VISIBLE);
        }

        // Whenever a provider is stored, the edit button offers to change settings; otherwise it
        // offers to select a provider.
        mEditProviders.setText(R.string.text_button_change_settings);
        mPackageInfo.setVisibility(View.GONE);

      } else {
        mEditProviders.setText(R.string.text_button_select_provider);
        mPackageLogo.setVisibility(View.GONE);
        mPackageInfo.setVisibility(View.GONE);
        mPackageLogo.setImageResource(R.drawable.premium_package_logo);
        mPackageTitle.setText(R.string.hint_see_unlock_text);
      }

      if (ContentManager.getInstance().getAssetCollection() != null) {
        int total = ContentManager.getInstance().getAssetCollection().getChannelCount();
        // Compares the user's selected channel ids with the collection's channel total; a null id
        // list counts as 0 selected.
        String[] array = ProfileManager.getInstance().getUser()
            .getChannelIds();

        int selected = (array == null) ? 0 : array.length;
        mChannelsMeta.setText(mResources.getString(R.string.text_button_selected_a_of_b,
            selected, total));

      } else {
        mChannelsMeta.setText(null);
      }

      VMPlatform[] platforms = ProfileManager.getInstance().getUser().getAllPlatforms();
      // Counts the active user platforms against the default list's length, or against the user's
      // own list when the default is null: 3 active of 5 with a default list of 8 gives 3 and 8.
      if (platforms != null && platforms.length > 0) {
        int selected = 0;
        for (VMPlatform platform : platforms) {
          if (platform.active) {
            selected++;
          }
        }
        VMPlatform[] defaultPlatforms = VMPlatform.getAll();
        int total = defaultPlatforms != null ? defaultPlatforms.length : platforms.length;

        mOnDemandMeta.setText(mResources.getString(R.string.text_button_platforms_a_of_b,
            selected, total));

      } else {
        mOnDemandMeta.setText(null);
      }
    }
  }

  /**
   * With full access, shows the logout block with the user's name, photo and a button that opens
   * the profile screen. Otherwise shows the login block and the saved default status text in a
   * translucent color.
   */
  protected void toggleLoginButtons() {
    ContentManager.getSettings();
    boolean isFullAccess = ProfileManager.getInstance().hasFullAccess();
    if (isFullAccess) {
      VMUser user = ProfileManager.getInstance().getUser();
      if (user != null) {
        if (DEBUG) {
          new StringBuilder().append("[toggleLoginButtons] user=").append(user.toString());
        }
      }

      // Running setupPackageSelection here means every refresh that toggles the login state also
      // refreshes the package block for full-access users.
      setupPackageSelection();
      mLogoutBlock.setVisibility(View.VISIBLE);
      mLoginBlock.setVisibility(View.GONE);
      if (user != null) {
        profileName.setText(user.firstName + " " + user.lastName);
        profileName.setTextColor(0xFF163050);
        profileImage.setImageURI(user.photoUrl);
        profileButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startActivity(new Intent(view.getContext(), GigyaProfileScreen.class));
          }
        });
      } else {
        // With full access but no user object, name and photo are cleared, and the profile button
        // keeps any listener set earlier.
        profileName.setText("");
        profileImage.setImageURI("");
      }
      mStatusTitle.setText("");

    } else {
      mLogoutBlock.setVisibility(View.GONE);
      mLoginBlock.setVisibility(View.VISIBLE);
      mStatusTitle.setText(mStatusDefaultText);
      mStatusTitle.setTextColor(0x99163050);
    }
  }

  /**
   * Caps the panel width. When the screen width value is larger than the pixel size of the max
   * dimension, the outer layout gets that width; otherwise it fills its parent. Nothing changes
   * without an inner view, screen info, outer layout or its params.
   */
  @Override
  protected void updateInnerViewForOrientation() {
    if (mInnerView != null) {
      Util.ScreenConfig config = EllaNoApp.getInstance().getScreenInfo(getActivity());
      if (config != null) {
        int maxPanelWidth = getMaxFragmentDimensionResId();
        if (maxPanelWidth > 0) {
          LinearLayout layout = (LinearLayout) mInnerView.findViewById(R.id.settings_outerrim_gui);

          FrameLayout.LayoutParams params = layout == null ? null : (FrameLayout.LayoutParams) layout.getLayoutParams();
          if (params != null) {
            int maxPx = DimensionHelper.getPixelSizeFrom(mResources, maxPanelWidth);
            if (config.screenWidthDp > maxPx) {
              params.width = maxPx;
            } else {
              params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            }
          }
        }
      }
    }
  }
}
