package com.drasalor.kit.gigya;

import android.content.Context;
import android.text.TextUtils;

import com.drasalor.kit.analytics.base.Engine;
import com.drasalor.kit.base.ConsentHolder;
import com.drasalor.kit.base.DKLogger;
import com.drasalor.kit.gigya.model.AccountsLoginResponse;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPluginFragment;
import com.gigya.socialize.android.event.GSAccountsEventListener;
import com.gigya.socialize.android.event.GSDialogListener;
import com.gigya.socialize.android.event.GSPluginListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import listener.GigyaEventListener;

/**
 * Singleton class for handling Gigya authentication requests.
 */
public class GigyaLoginManager implements GSAccountsEventListener{

  private static final String TAG = GigyaLoginManager.class.getName();

  private LoginListener loginListener;
  private LogoutListener logoutListener;

  private static GigyaLoginManager instance = null;

  private GigyaEventListener pluginEventListener;

  private CustomTemplateProvider customTemplateProvider;

  private String language;

  private GigyaLoginManager() {
  }

  private Gson buildGson() {
    GsonBuilder builder = new GsonBuilder();
    builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    return builder.create();
  }

  /**
   * Used for singleton pattern.
   *
   * @return the shared instance
   */
  public static GigyaLoginManager getInstance() {
    synchronized (GigyaLoginManager.class) {
      if (instance == null) {
        synchronized (GigyaLoginManager.class) {
          instance = new GigyaLoginManager();
        }
      }
      return instance;
    }
  }

  private GSPluginListener pluginListener = new GSPluginListener() {

    @Override public String getCustomTemplate() {
      return customTemplateProvider != null ? customTemplateProvider.getCustomTemplate() : null;
    }

    /**
     * Called when the plugin fragment reports an error
     * @param error the GSObject containing information about the error
     */
    @Override public void onError(GSPluginFragment pluginFragment, GSObject error) {
      // The debug message is only built, never logged
      if (ConsentHolder.debugEnabled) {
        String message = "Error occurred in " + pluginFragment + "! ErrorCode: " +
                error.getInt("errorCode", -1);
      }

      if (pluginEventListener != null) {
        pluginEventListener.onError(pluginFragment, error);
      }
    }

    /**
     * Called when the Fragment sends an event from the UI
     * @param event the GSObject containing the event data
     */
    @Override public void onEvent(GSPluginFragment pluginFragment, GSObject event) {
      if (ConsentHolder.debugEnabled) {
        String eventText = event != null ? event.toString() : "event is null.";
        String message = "Event occurred for " + pluginFragment + ": \n\t" + eventText;
      }

      if (pluginEventListener != null) {
        pluginEventListener.onEvent(pluginFragment, event);
      }
    }

    /**
     * Called when the Fragment has finished loading
     */
    @Override public void onLoad(GSPluginFragment pluginFragment, GSObject eventObj) {
      if (ConsentHolder.debugEnabled) {
        String message = pluginFragment + " has finished loading";
      }

      if (pluginEventListener != null) {
        pluginEventListener.onLoad(pluginFragment, eventObj);
      }
    }
  };

  private GSObject buildScreenParams(String gigyaScreenScheme, String startScreen,
          Map<String, String> screenParams) {
    GSObject screenParamsGSO = new GSObject();
    if (!TextUtils.isEmpty(language)) {
      screenParamsGSO.put("language", language);
      if (!gigyaScreenScheme.endsWith(language)) {
        gigyaScreenScheme += "-" + language;
      }
    }
    screenParamsGSO.put("screenSet", gigyaScreenScheme);

    if (!TextUtils.isEmpty(startScreen)) {
      screenParamsGSO.put("startScreen", startScreen);
    }

    if (screenParams != null && !screenParams.isEmpty()) {
      for (Map.Entry<String, String> param : screenParams.entrySet()) {
        if (TextUtils.isEmpty(param.getKey())) continue;
        String value = param.getValue();
        if (TextUtils.isEmpty(value)) continue;

        screenParamsGSO.put(param.getKey(), value);
      }
    }

    return screenParamsGSO;
  }

  /**
   * Create a GSPluginFragment for given parameters such as pluginId, screen scheme, screen params,
   * plugin event handler and dismissing event handler
   * 
   * @param pluginId the id of GigyaPlugin
   * @param screenScheme the id of the screen scheme
   * @param startScreen void or the id of start screen from given screen scheme
   * @param screenParams void or additional screen parameters
   * @param pluginEventListener receives the plugin's error, event and load callbacks
   * @param dismissListener receives the dismiss callback
   * @return the configured plugin fragment
   */
  public GSPluginFragment createPluginFragment(final String pluginId, String screenScheme,
          String startScreen, Map<String, String> screenParams,
          GigyaEventListener pluginEventListener, final GSDialogListener dismissListener) {
    this.pluginEventListener = pluginEventListener;

    GSObject screenParamsGSO = buildScreenParams(screenScheme, startScreen, screenParams);

    GSPluginFragment pluginFragment = GSPluginFragment.newInstance(pluginId, screenParamsGSO);

    pluginFragment.setPluginListener(new GSPluginListener() {

      @Override public String getCustomTemplate() {
        DKLogger.log(DKLogger.LogType.DEBUG, "Custom template requested for " + pluginId);
        return pluginListener != null ? pluginListener.getCustomTemplate() : null;
      }

      /**
       * Called when the plugin fragment reports an error
       *
       * @param error the GSObject containing information about the error
       */
      @Override public void onError(GSPluginFragment pluginFragment, GSObject error) {
        DKLogger.log(DKLogger.LogType.ERROR, "Error occurred in " + pluginId + "! ErrorCode: " +
                error.getInt("errorCode", -1));
        if (pluginListener != null) {
          pluginListener.onError(pluginFragment, error);
        }
      }

      /**
       * Called when the Fragment sends an event from the UI
       *
       * @param event the GSObject containing the event data
       */
      @Override public void onEvent(GSPluginFragment pluginFragment, GSObject event) {
        String eventText = event != null ? event.toString() : "event is null.";
        DKLogger.log(DKLogger.LogType.DEBUG, "Event occurred for " + pluginId + ": \n\t" + eventText);

        if (pluginListener != null) {
          pluginListener.onEvent(pluginFragment, event);
        }
      }

      /**
       * Called when the Fragment has finished loading
       */
      @Override public void onLoad(GSPluginFragment pluginFragment, GSObject eventObj) {
        DKLogger.log(DKLogger.LogType.DEBUG, pluginId + " has finished loading");
        if (pluginListener != null) {
          pluginListener.onLoad(pluginFragment, eventObj);
        }
      }
    });

    pluginFragment.setOnDismissListener(new GSDialogListener() {
      @Override public void onDismiss(boolean canceled, GSObject gsObject) {
        DKLogger.log(DKLogger.LogType.DEBUG, "Dialog dismissed for " + pluginId);

        if (dismissListener != null) {
          dismissListener.onDismiss(canceled, gsObject);
        }
      }
    });

    return pluginFragment;
  }

  public void init(Context context, String apiKey) {
    initWithRegion(context, apiKey, true);
  }

  public void initWithRegion(Context context, String apiKey, boolean isEU) {
    if (!TextUtils.isEmpty(GSAPI.y().t())) {
      return;
    }
    if (isEU) {
      GSAPI.y().H(context, apiKey, "eu1.gigya.com");
    } else {
      GSAPI.y().G(context, apiKey);
    }
    GSAPI.y().b0(this);
  }

  /**
   * Make a logout request to Gigya servers
   * @param logoutListener notified about the logout result
   */
  public void logout(LogoutListener logoutListener) {
    if (TextUtils.isEmpty(GSAPI.y().t())) {
      if (logoutListener != null) {
        logoutListener.failure(new Exception(
                "Gigya is not initialized! Call init(Context context, String apiKey) first!"));
      }
      return;
    }
    if (GSAPI.y().C() != null && GSAPI.y().C().d()) {
      this.logoutListener = logoutListener;

      GSAPI.y().O();
    } else {
      if (logoutListener != null) {
        logoutListener.failure(new Exception("Logout failed! Gigya session is null or invalid!"));
      }
    }
  }

  public void setLoginListener(LoginListener loginListener) {
    this.loginListener = loginListener;
  }

  @Override public void onLogin(GSObject eventData, Object context) {
    notifyLogin(null, eventData);
  }

  @Override public void onLogout(Object context) {

    Engine.setLogin(null, Engine.LoginType.LOGIN_TYPE_GIGYA);

    if (logoutListener != null) {
      logoutListener.onLogoutSuccess();
    }
  }

  /**
   * Callback for when the login event occurs. Passes the Gigya user id to the analytics engine
   * and notifies the login listener.
   * @param logType
   * @param eventData
   */
  private void notifyLogin(String logType, GSObject eventData) {

    if (ConsentHolder.debugEnabled) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Login").append("\n");

      if (!TextUtils.isEmpty(logType)) {
        stringBuilder.append("Provider:").append(logType).append("\n");
      }

      stringBuilder.append("User:")
              .append(eventData != null ? eventData.toString() : "null");
    }

    //Handle login success
    if (eventData != null) {
      Gson gson = buildGson();
      AccountsLoginResponse accountsLoginResponse =
              gson.fromJson(eventData.toJsonString(), AccountsLoginResponse.class);

      Engine.setLogin(accountsLoginResponse.getUID(), Engine.LoginType.LOGIN_TYPE_GIGYA);

      if (loginListener != null) {
        loginListener.onLoginSuccess(eventData, accountsLoginResponse);
      }
    } else {
      if (loginListener != null) {
        loginListener.failure(new Exception("Gigya user data is null after login."));
      }
    }
  }

  public interface LoginListener {
    void onLoginSuccess(GSObject user, AccountsLoginResponse response);

    void failure(Throwable throwable);
  }

  public interface LogoutListener {
    void onLogoutSuccess();

    void failure(Throwable throwable);
  }


  public interface CustomTemplateProvider {
    String getCustomTemplate();
  }
}
