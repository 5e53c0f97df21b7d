/*
 * Runs the login and registration step of the boarding flow inside a Gigya screen-set dialog.
 * onCreate reads the requested start screen from the arguments, and onCreateView picks a default
 * start screen, registers a login listener with GigyaLoginManager and then opens the dialog. On
 * success the listener builds a StoredVMUser from the login data and saves it as JSON in
 * preferences. It then makes it the current user in ProfileManager, and sendGlanceEvent turns the
 * outcome into change events and step actions. Closing the dialog in any way requests the "close"
 * step.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drasalor.kit.gigya.GigyaLoginManager;
import com.drasalor.kit.gigya.model.AccountsLoginResponse;
import com.drasalor.kit.gigya.model.Profile;
import com.drasalor.kit.gigya.model.StartScreen;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;
import com.google.gson.Gson;

import app.support.PrefsHelper;
import usermodel.UserInfo;
import usermodel.UserProfile;
import usermodel.StoredVMUser;

import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.GlanceViewActivity;
import nl.melveza.android.ellano.R;
import nl.melveza.android.ellano.models.VMUser;

public class BoardingGigyaFragment extends GlanceBaseFragment
{
    /**
     * Public key constant; it is not referenced elsewhere in this class.
     */
    public static final String   GIGYA_API_KEY = "YOUR_GIGYA_API_KEY";
    private static final String SCREEN_SET = "superguideveronicanl-RegistrationLogin";

    /**
     * Argument key whose value becomes the first screen shown in the dialog; it is read in
     * onCreate.
     */
    public static final String BUNDLE_GIGYA_START_SCREEN = "bundleGigyaStartScreen";

    /**
     * Start screen passed to the dialog; it stays null until onCreate reads the arguments and is
     * defaulted to the login screen in onCreateView when empty.
     */
    private String gigyaStartScreen;

    public BoardingGigyaFragment()
    {
        // Required empty public constructor
    }

    /**
     * Builds the account record from the login response's UID and login provider, plus a fixed
     * role and fixed flags. Each timestamp is read from the raw login data and falls back to 0
     * when its key is missing.
     */
    private UserInfo getUserInfo(final GSObject gsData, final AccountsLoginResponse loginResponse)
    {
        return new UserInfo(loginResponse.getUID(), "IDM_VM_ROLE_REGISTERED", 30,
                loginResponse.getLoginProvider(), null,true, 0, false,
                gsData.getLong("createdTimestamp", 0),gsData.getLong("lastUpdatedTimestamp", 0),
                0,0,  gsData.getLong("verifiedTimestamp", 0),gsData.getLong("lastLoginTimestamp", 0));
    }

    /**
     * Combines the typed profile from the login response with birth and age fields read from the
     * raw "profile" object.
     */
    private UserProfile getUserProfile(final GSObject gsData, final AccountsLoginResponse loginResponse)
    {
        Profile profile = loginResponse.getProfile();
        // Stays null if the raw data has no "profile" key, in which case the four birth and age
        // fields below become 0 rather than failing.
        GSObject gsProfile = null;
        try {
            gsProfile = gsData.getObject("profile");
        } catch (GSKeyNotFoundException e) {
            e.printStackTrace();
        }

        UserProfile info = new UserProfile(
                profile.getEmail(), profile.getFirstName(), profile.getLastName(), profile.getGender(), "",
                profile.getPhotoURL(), profile.getProfileURL(), profile.getThumbnailURL(),
                gsProfile != null ? gsProfile.getInt("birthDay",0) : 0,
                gsProfile != null ? gsProfile.getInt("birthMonth",0) : 0,
                gsProfile != null ? gsProfile.getInt("birthYear",0) : 0,
                gsProfile != null ? gsProfile.getInt("age",0) : 0,
                true);

        return info;
    }

    private StoredVMUser getVMUserJson(final GSObject gsData, final AccountsLoginResponse loginResponse)
    {
        return new StoredVMUser(getUserInfo(gsData, loginResponse), getUserProfile(gsData, loginResponse));
    }

    /**
     * Turns a login outcome into events. With cancelled true, only the "email_ok" step runs and no
     * events are sent. Otherwise a GLANCE_EVENT is always sent, and when developing is true the
     * profile and favourites events follow and the glance closes. Failure, for example, calls
     * (false,false,false,null): enabled and visible keep their defaults, selected is false, and
     * only GLANCE_EVENT is sent.
     */
    private void sendGlanceEvent(boolean success, boolean cancelled, boolean developing, VMUser user)
    {
        ChangeEventsManager.ChangeFlags flags = new ChangeEventsManager.ChangeFlags();

        if (developing)
        {
            flags.enabled  = success;
            flags.visible  = cancelled;
        }

        flags.selected = developing;
        if (cancelled)
        {
            doStepAction("email_ok");
        } else {
            ChangeEventsManager.getInstance().notifyEvent(ChangeEventsManager.EventType.GLANCE_EVENT, flags);

            if (developing)
            {
                ChangeEventsManager.getInstance().notifyEvent(ChangeEventsManager.EventType.PROFILE_CHANGED, user);
                ChangeEventsManager.getInstance().notifyEvent(ChangeEventsManager.EventType.LOCAL_FAVORITES_MODIFIED_BY_USER,null);

                // when closing
                doStepAction("close");
            }
        }
    }

    /**
     * Opens the screen-set plugin as a child fragment dialog using the current gigyaStartScreen.
     * It must therefore run after that field is set.
     */
    private void showDialog() {
        // Initialize a new GSPluginFragment with desired params.
        GSPluginFragment pluginFragment;
        pluginFragment = GSPluginFragment.newInstance("accounts.screenSet", new GSObject() {
            // Override GSObject to set inner values.
            {
                // Mandatory for this plugin - a valid screen-set name.
                put("screenSet", SCREEN_SET);
                // Optional - first screen to be displayed when dialog is opened.
                put("startScreen", gigyaStartScreen);
                // Optional - display dialog in full screen mode (true/false).
                put("useFullScreen", "true");
            }
        }, true);

        pluginFragment.setPluginListener(new GSPluginListener() {

            @Override
            public void onLoad(GSPluginFragment source, GSObject args) {
            }

            @Override
            public void onError(GSPluginFragment source, GSObject error) {
            }

            // Only "hide" and "close" plugin events act; null events, events without a name and
            // all other names are ignored.
            @Override
            public void onEvent(GSPluginFragment source, GSObject event) {
                if (event == null) {
                    return;
                }

                String eventName = event.getString("eventName", "");
                if (TextUtils.isEmpty(eventName)) {
                    return;
                }

                if (eventName.equals("hide") || eventName.equals("close")) {
                    doStepAction("close");
                }
            }

            @Override
            public String getCustomTemplate() {
                return null;
            }
        });

        // Dismissal by any route also requests the "close" step, so the glance ends even when no
        // plugin event arrives.
        pluginFragment.setOnDismissListener(new GSDialogListener() {
            @Override
            public void onDismiss(boolean canceled, GSObject response) {
                // Called when the plugin fragment view is dismissed.
                doStepAction("close");

            }
        });

        // Show the fragment.
        pluginFragment.show(getChildFragmentManager(), "PluginDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            gigyaStartScreen = args.getString(BUNDLE_GIGYA_START_SCREEN);
        }

        // Back press is enabled only when the host is a live GlanceViewActivity; the cast fails
        // for any other host activity.
        GlanceViewActivity activity = (GlanceViewActivity) getActivity();
        if (activity == null) {
            return;
        }

        activity.setBackPressEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_boarding_gigya, container, false);

        // Must precede showDialog, which passes this value as the dialog's first screen.
        if (TextUtils.isEmpty(gigyaStartScreen))
        {
            gigyaStartScreen = StartScreen.LOGIN.getScreenName();
        }

        GigyaLoginManager.LoginListener loginListener = new GigyaLoginManager.LoginListener()
        {
            @Override
            public void failure(Throwable error) {
                error.printStackTrace();
                sendGlanceEvent(false,false,false,null);
            }

            @Override
            public void onLoginSuccess(GSObject data,AccountsLoginResponse loginResponse) {
                // Nothing is stored or sent when the response is null or the "data" object is
                // missing.
                if (loginResponse != null) {
                    GSObject dataObj = null;
                    boolean forgetMe;
                    StoredVMUser json;
                    try {
                        dataObj = data.getObject("data");
                        // An empty or absent "lastlogin" value makes forgetMe true.
                        // sendGlanceEvent then takes its "email_ok" path instead of broadcasting
                        // the profile change and closing.
                        forgetMe = TextUtils.isEmpty(dataObj.getString("lastlogin", ""));
                    } catch (GSKeyNotFoundException e) {
                        return;
                    }
                    // build the vm user data from the login response and store it
                    json = getVMUserJson(data, loginResponse);
                    String strjson = new Gson().toJson(json);
                    PrefsHelper.getPrefs(container.getContext()).edit().putString("vmUser",strjson).apply();
                    // set as current user and broadcast the login
                    VMUser user = new VMUser(json.getUserInfo(),container.getContext());
                    ProfileManager.getInstance().setUser(user);
                    ChangeEventsManager.getInstance().notifyEvent(ChangeEventsManager.EventType.USER_LOGGEDIN, json);
                    sendGlanceEvent(false, forgetMe,true, user);
                }
            }
        };

        // Registered before the dialog is shown so that login results from the dialog reach this
        // listener.
        GigyaLoginManager.getInstance().setLoginListener(loginListener);

        showDialog();

        return rootView;
    }

    @Override
    public boolean isAlertGlance()
    {
        return false;
    }
}
