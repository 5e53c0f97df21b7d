/*
 * Fetches a player configuration as JSON over HTTP on a background thread, turns it into a
 * PlayerSettings and reports the outcome through CompletionListener. loadConfigForConsumerId
 * builds the request URL and starts a ConfigurationLoadTask. That task's doInBackground opens a
 * connection through the AuthorizationDataRequest helpers, reads the response and hands it to
 * _parseConfigurationJson, and onPostExecute then calls onSuccess or onError. Parsing reads
 * top-level flags, the normal and fullscreen themes, and the show, sneakpeak and plugin sections.
 * Each theme collects its image URLs keyed by request id and waits on
 * DrawableDownloader.awaitDownloads for the drawables before filling them in. A static map of
 * plugin parsers, shared by every load, receives each registered plugin's section of the JSON.
 */
package nl.zallevel.player.configuration;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.StateSet;

import app.log.TreeLogger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.zallevel.player.drawable.DrawableDownloader;
import nl.zallevel.player.helper.URLHelper;
import nl.zallevel.player.request.AuthorizationDataRequest;
import nl.zallevel.player.settings.PlayerSettings;
import nl.zallevel.player.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationDataRequest extends AuthorizationDataRequest {

  /*-----------------------------------------------------------------------------------------------
	  data members
  -----------------------------------------------------------------------------------------------*/

  private static final Map<String, PluginConfigurationParser> _pluginConfigurationParsers = new HashMap<>();

  /**
   * Appended after the base URL and a separating slash, and followed directly by the consumer id.
   */
  private static final String CONFIGURATION_PATH = "api/configuration?id=";

  /**
   * Keys for the URL map given to DrawableDownloader and for the drawable map it returns; each
   * value must be distinct, or one image's URL would overwrite another's in the map.
   */
  private static final int REQUEST_ID_LOGO_IMAGE = 0x01;
  private static final int REQUEST_ID_LOGO_HOVER_IMAGE = 0x02;
  private static final int REQUEST_ID_PLAY_BUTTON_IMAGE = 0x03;
  private static final int REQUEST_ID_PLAY_BUTTON_ACTIVE_IMAGE = 0x04;
  private static final int REQUEST_ID_SCRUBBER_IMAGE = 0x05;
  private static final int REQUEST_ID_SCRUBBER_DISABLED_IMAGE = 0x06;
  private static final int REQUEST_ID_SCRUBBER_PRESSED_IMAGE = 0x07;

  /*-----------------------------------------------------------------------------------------------
	  methods
	-----------------------------------------------------------------------------------------------*/

  private static String _fixUrl(final String url) {
    return url.startsWith("//") ? "http:" + url : url;
  }

  private static List<PlayerSettings.Overrides> _getOverrides(final JSONArray array) throws JSONException {
    final List<PlayerSettings.Overrides> overrides = new ArrayList<PlayerSettings.Overrides>();

    for (int i = 0; i < array.length(); i++) {
      final String override = array.getString(i);

      try {
        overrides.add(PlayerSettings.Overrides.valueOf(override.toUpperCase()));
      } catch (IllegalArgumentException e) {
        TreeLogger.logError("The following override was not found: " + override + ". This will result in the override of the element being omitted.");
      }
    }

    return overrides;
  }

  /**
   * Adds a leading "#" when it is absent, so "ff0000" and "#ff0000" parse the same way. A string
   * Color.parseColor rejects is logged and yields null, which callers store as an unset colour.
   */
  private static Integer _parseColor(final String hexColor) {
    final String debug = hexColor.startsWith("#") ? hexColor : "#" + hexColor;
    final Integer color;
    try {
      color = (Color.parseColor(debug));
    } catch (IllegalArgumentException e) {
      TreeLogger.logException(e);
      return null;
    }
    return color;
  }

  /**
   * Returns null for null input, or when any required key is missing or has the wrong type,
   * because every JSONException in the outer block reaches the final catch. The required keys are
   * id, appearance.normal, appearance.fullscreen, show and sneakpeak with its three numbers. Flags
   * that are absent default to false.
   */
  private static PlayerSettings _parseConfigurationJson(final JSONObject json) {
    TreeLogger.logVerbose("Parsing configuration started.");

    if (json == null) {
      return null;
    }

    try {
      final PlayerSettings settings = new PlayerSettings();

      settings.setId(json.getString("id"));
      settings.setAutoPlay(Utilities.getDefaultJsonBoolean(json, "autoplay", false));
      settings.setAutoPlayTvod(Utilities.getDefaultJsonBoolean(json, "autoplayTvod", false));
      settings.setAutoHide(Utilities.getDefaultJsonBoolean(json, "autohide", false));
      settings.setAutoMute(Utilities.getDefaultJsonBoolean(json, "automute", false));

      // Both theme objects are fetched before either is parsed, so a missing "appearance",
      // "normal" or "fullscreen" fails the whole configuration rather than only one theme.
      final JSONObject normalTheme = json.getJSONObject("appearance").getJSONObject("normal");
      final JSONObject fullscreenTheme = json.getJSONObject("appearance").getJSONObject("fullscreen");

      // A normal theme that fails to parse falls back to an empty Theme, while a failed fullscreen
      // theme leaves whatever PlayerSettings already holds.
      try {
        settings.setNormalAppearanceTheme(_parseTheme(normalTheme));
      } catch (JSONException e) {
        TreeLogger.logException(e);
        settings.setNormalAppearanceTheme(new Theme());
      }

      try {
        settings.setFullscreenAppearanceTheme(_parseTheme(fullscreenTheme));
      } catch (JSONException e) {
        TreeLogger.logException(e);
      }

      // Fullscreen inherits the normal primary colour only when it has none of its own; for
      // example, a normal "color" of "ff0000" and a fullscreen theme without "color" make both
      // themes red.
      if (settings.getFullscreenAppearanceTheme() != null && settings.getFullscreenAppearanceTheme().getPrimaryColor() == null) {
        if (settings.getNormalAppearanceTheme() != null && settings.getNormalAppearanceTheme().getPrimaryColor() != null) {
          settings.getFullscreenAppearanceTheme().setPrimaryColor(settings.getNormalAppearanceTheme().getPrimaryColor());
        }
      }

      final JSONObject show = json.getJSONObject("show");

      settings.setShowThumb(Utilities.getDefaultJsonBoolean(show, "thumb", false));
      settings.setShowRating(Utilities.getDefaultJsonBoolean(show, "rating", false));
      settings.setShowNicam(Utilities.getDefaultJsonBoolean(show, "nicam", false));
      settings.setShowTitle(Utilities.getDefaultJsonBoolean(show, "title", false));
      settings.setShowControls(Utilities.getDefaultJsonBoolean(show, "controls", false));
      settings.setShowPlaylist(Utilities.getDefaultJsonBoolean(show, "playlist", false));
      settings.setShowHeader(Utilities.getDefaultJsonBoolean(show, "header", false));
      settings.setShowVideoDuration(Utilities.getDefaultJsonBoolean(show, "info", false));

      // "endscreen" is used only when it is a string; an object, number or boolean under that key
      // is ignored.
      if (show.has("endscreen")) {
        final Object endscreenObject = show.get("endscreen");
        if (endscreenObject instanceof String) {
          settings.setEndScreen((String) endscreenObject);
        }
      }

      if (json.has("showInitially")) {
        // only the 'header' property of 'showInitially' is read
        settings.setShowHeaderInitially(Utilities.getDefaultJsonBoolean(json.getJSONObject("showInitially"), "header", false));
      }

      final JSONObject sneakpeak = json.getJSONObject("sneakpeak");

      // All three values are required doubles narrowed to float; if any one is missing, the whole
      // configuration becomes null.
      settings.setSneakPeakPercentage((float) sneakpeak.getDouble("percentage"));
      settings.setSneakPeakMinRemaining((float) sneakpeak.getDouble("minRemaining"));
      settings.setSneakPeakMaxRemaining((float) sneakpeak.getDouble("maxRemaining"));

      // Optional, but a value present under this key that getInt cannot read as a number throws
      // and fails the whole parse.
      if (json.has("max_bandwidth")) {
        settings.setMaxBandwidthBps(json.getInt("max_bandwidth"));
      }

      // When "plugins" is absent or is not an object, no registered parser is called at all. This
      // differs from a key missing inside the object, where the parser receives null.
      if (json.has("plugins")) {
        final Object plugins = json.get("plugins");
        if (plugins instanceof JSONObject) {
          _parsePlugins((JSONObject) plugins);
        }
      }

      // Each of the two entries is copied only when present; if this section exists but is not an
      // object, getJSONObject throws and the parse fails.
      if (json.has("brightcove")) {
        final JSONObject brightcove = json.getJSONObject("brightcove");
        if (brightcove.has("accountId")) {
          settings.setBrightcoveAccountId(brightcove.getString("accountId"));
        }
        if (brightcove.has("policyKey")) {
          settings.setBrightcovePolicyId(brightcove.getString("policyKey"));
        }
      }

      // The full JSON object is stored on the settings alongside the fields mapped above.
      settings.setRawFormat(json);

      TreeLogger.logVerbose("Parsing configuration finished.");
      return settings;
    } catch (JSONException e) {
      TreeLogger.logException(e);
    }

    return null;
  }

  /**
   * Loops over the registered parsers rather than the JSON keys. Sections with no registered
   * parser are therefore ignored, and each registered parser is called once, either with its
   * object or with null when its key is missing or does not hold an object.
   */
  private static void _parsePlugins(final JSONObject plugins) {
    for (Map.Entry<String, PluginConfigurationParser> parserEntry : _pluginConfigurationParsers.entrySet()) {
      final String key = parserEntry.getKey();
      final PluginConfigurationParser parser = parserEntry.getValue();

      if (!plugins.has(key)) {
        TreeLogger.logError("The following key was not found in the configuration: '" + key + "'! Returning null.");
        parser.parseJson(null);
        continue;
      }

      try {
        parser.parseJson(plugins.getJSONObject(key));
      } catch (JSONException e) {
        TreeLogger.logError("The following key was not an object in the configuration: '" + key + "'! Returning null.");
        parser.parseJson(null);
      }
    }
  }

  /**
   * Text and colour values are set on the Theme directly. Image URLs are gathered into a map keyed
   * by request id and downloaded in one batch before the drawables are assigned. A hover or active
   * image is requested only when its base image key is present.
   */
  private static Theme _parseTheme(final JSONObject jsonTheme) throws JSONException {
    final Theme theme = new Theme();
    final Map<Integer, String> images = new HashMap<>();

    if (jsonTheme.has("theme")) {
      theme.setStyleResourceId(Theme.themeNameToResourceId(jsonTheme.getString("theme")));
    }

    // The isNull check skips an explicit JSON null, while a colour that does not parse still
    // stores null through _parseColor.
    if (jsonTheme.has("color") && !jsonTheme.isNull("color")) {
      theme.setPrimaryColor(_parseColor(jsonTheme.getString("color")));
    }

    if (jsonTheme.has("baseColor") && !jsonTheme.isNull("baseColor")) {
      theme.setBackgroundColor(_parseColor(jsonTheme.getString("baseColor")));
    }

    if (jsonTheme.has("loaderImage") && !jsonTheme.isNull("loaderImage")) {
      theme.setLoaderUrl(_fixUrl(jsonTheme.getString("loaderImage")));
    }

    if (jsonTheme.has("logoImage") && !jsonTheme.isNull("logoImage")) {
      final String url = jsonTheme.getString("logoImage");
      images.put(REQUEST_ID_LOGO_IMAGE, _fixUrl(url));
      if (jsonTheme.has("logoHoveredImage")) {
        final String url2 = jsonTheme.getString("logoHoveredImage");
        images.put(REQUEST_ID_LOGO_HOVER_IMAGE, _fixUrl(url2));
      }
    }

    if (jsonTheme.has("logoTarget") && !jsonTheme.isNull("logoTarget")) {
      theme.setSmallLogoTarget(jsonTheme.getString("logoTarget"));
    }

    if (jsonTheme.has("playButtonImage") && !jsonTheme.isNull("playButtonImage")) {
      final String url = jsonTheme.getString("playButtonImage");
      images.put(REQUEST_ID_PLAY_BUTTON_IMAGE, _fixUrl(url));

      if (jsonTheme.has("playButtonActiveImage") &&
              !jsonTheme.isNull("playButtonActiveImage")) {
        final String activeUrl = jsonTheme.getString("playButtonActiveImage");
        images.put(REQUEST_ID_PLAY_BUTTON_ACTIVE_IMAGE, _fixUrl(activeUrl));
      }
    }

    if (jsonTheme.has("scrubberImage") && !jsonTheme.isNull("scrubberImage")) {
      final String url = jsonTheme.getString("scrubberImage");
      images.put(REQUEST_ID_SCRUBBER_IMAGE, _fixUrl(url));
    }

    if (jsonTheme.has("scrubberActiveImage") && !jsonTheme.isNull("scrubberActiveImage")) {
      final String url = jsonTheme.getString("scrubberActiveImage");
      images.put(REQUEST_ID_SCRUBBER_PRESSED_IMAGE, _fixUrl(url));
    }

    if (jsonTheme.has("scrubberDisabledImage") &&
            !jsonTheme.isNull("scrubberDisabledImage")) {
      final String url = jsonTheme.getString("scrubberDisabledImage");
      images.put(REQUEST_ID_SCRUBBER_DISABLED_IMAGE, _fixUrl(url));
    }

    // Extended theming properties.
    boolean extendedProperties = false;

    // Any one of the four extended colour keys turns extended theming on, even when its value
    // fails to parse and null is stored.
    if (jsonTheme.has("adBubbleInactiveColor") &&
            !jsonTheme.isNull("adBubbleInactiveColor")) {
      theme.setAdBubbleProgressBackgroundColor(_parseColor(jsonTheme.getString("adBubbleInactiveColor")));
      extendedProperties = true;
    }

    if (jsonTheme.has("adBubbleActiveColor") &&
            !jsonTheme.isNull("adBubbleActiveColor")) {
      theme.setAdBubbleProgressForegroundColor(_parseColor(jsonTheme.getString("adBubbleActiveColor")));
      extendedProperties = true;
    }

    if (jsonTheme.has("maximumTrackColor") &&
            !jsonTheme.isNull("maximumTrackColor")) {
      theme.setProgressBackgroundColor(_parseColor(jsonTheme.getString("maximumTrackColor")));
      extendedProperties = true;
    }

    if (jsonTheme.has("minimumTrackColor") &&
            !jsonTheme.isNull("minimumTrackColor")) {
      theme.setProgressForegroundColor(_parseColor(jsonTheme.getString("minimumTrackColor")));
      extendedProperties = true;
    }

    theme.setExtendedThemingEnabled(extendedProperties);

    // Only ids present in the returned map are applied, so an image missing from the JSON or from
    // the download result leaves its Theme field null.
    final DrawableDownloader downloader = new DrawableDownloader(images);
    final Map<Integer, Drawable> drawables = downloader.awaitDownloads();
    Drawable drawable;

    if (drawables.containsKey(REQUEST_ID_LOGO_IMAGE)) {
      drawable = drawables.get(REQUEST_ID_LOGO_IMAGE);

      if (drawables.containsKey(REQUEST_ID_LOGO_HOVER_IMAGE)) {
        final Drawable hoveredDrawable =
                drawables.get(REQUEST_ID_LOGO_HOVER_IMAGE);
        // The pressed state shows the hover image. WILD_CARD matches every state and is added last
        // because StateListDrawable uses the first entry that matches; added first, it would hide
        // the pressed image.
        final StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {android.R.attr.state_pressed},
            hoveredDrawable);
        stateDrawable.addState(StateSet.WILD_CARD, drawable);
        theme.setSmallLogo(stateDrawable);
      } else {
        theme.setSmallLogo(drawable);
      }
    }

    if (drawables.containsKey(REQUEST_ID_PLAY_BUTTON_IMAGE)) {
      drawable = drawables.get(REQUEST_ID_PLAY_BUTTON_IMAGE);

      // Same pressed-then-wildcard order as the logo, with the active image as the pressed state.
      if (drawables.containsKey(REQUEST_ID_PLAY_BUTTON_ACTIVE_IMAGE)) {
        final Drawable activeDrawable = drawables.get(REQUEST_ID_PLAY_BUTTON_ACTIVE_IMAGE);
        final StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {android.R.attr.state_pressed},
            activeDrawable);
        stateDrawable.addState(StateSet.WILD_CARD, drawable);
        theme.setPlayButton(stateDrawable);
      } else {
        theme.setPlayButton(drawable);
      }
    }

    if (drawables.containsKey(REQUEST_ID_SCRUBBER_IMAGE)) {
      theme.setScrubberThumb(drawables.get(REQUEST_ID_SCRUBBER_IMAGE));
    }

    if (drawables.containsKey(REQUEST_ID_SCRUBBER_PRESSED_IMAGE)) {
      theme.setScrubberThumbPressed(drawables.get(REQUEST_ID_SCRUBBER_PRESSED_IMAGE));
    }

    if (drawables.containsKey(REQUEST_ID_SCRUBBER_DISABLED_IMAGE)) {
      theme.setScrubberThumbDisabled(drawables.get(REQUEST_ID_SCRUBBER_DISABLED_IMAGE));
    }

    return theme;
  }

  /**
   * For example, a base URL "X" and id "42" give "X/api/configuration?id=42". If the base already
   * ends in "/", no second slash is added. The task runs on THREAD_POOL_EXECUTOR, so it can run in
   * parallel with other AsyncTasks instead of waiting on the serial default executor.
   */
  public static void loadConfigForConsumerId(final Context context,
          final String consumerId, final KijkPlayerConfiguration configuration,
          final CompletionListener configurationLoadTask) {
    final String baseUrl = URLHelper.getBaseUrl(context, configuration.getEnvironment());
    final StringBuilder builder = new StringBuilder();

    builder.append(baseUrl).append(baseUrl.endsWith("/") ? "" : "/").append(
            CONFIGURATION_PATH).append(consumerId);
    final String url = builder.toString();

    TreeLogger.logVerbose("url: %s", url);

    final ConfigurationLoadTask loadTask = new ConfigurationLoadTask(context, configuration, configurationLoadTask);
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
  }

  /**
   * A second registration under the same name replaces the first; because the map is static, a
   * registration applies to every later load until it is removed.
   */
  public static void registerPluginConfigurationParser(final String providerName, final PluginConfigurationParser parser) {
    _pluginConfigurationParsers.put(providerName, parser);
  }

  /**
   * Registers the parser and at once feeds it its section of an already-loaded configuration. If
   * "plugins" or the provider's object is missing or is not an object, the parser is not called
   * here and only a debug line is logged.
   */
  public static void resolvePluginConfigurationFromJson(final JSONObject json, final String providerName, final PluginConfigurationParser parser) {
    _pluginConfigurationParsers.put(providerName, parser);

    try {
      parser.parseJson(json.getJSONObject("plugins").getJSONObject(providerName));
    } catch (JSONException e) {
      TreeLogger.logDebug("Plugin object not found or malformed JSON!");
    }
  }

  public static void unregisterAllPluginConfigurationParsers() {
    _pluginConfigurationParsers.clear();
  }

  /**
   * Returns true only when a parser was registered under that name.
   */
  public static boolean unregisterPluginConfigurationParser(final String providerName) {
    return _pluginConfigurationParsers.remove(providerName) != null;
  }

  /*-----------------------------------------------------------------------------------------------
	  classes and interfaces
	-----------------------------------------------------------------------------------------------*/

  private static class ConfigurationLoadTask extends AsyncTask<String, Void, Object> {

    /*---------------------------------------------------------------------------------------------
		  data members
		---------------------------------------------------------------------------------------------*/

    private final CompletionListener listener;
    /**
     * Held weakly so the running task does not keep the context alive; contextRef.get() can return
     * null once the context has been collected.
     */
    private final WeakReference<Context> contextRef;
    private final KijkPlayerConfiguration configuration;

    /*---------------------------------------------------------------------------------------------
		  protected methods
		---------------------------------------------------------------------------------------------*/

    @Override
    protected Object doInBackground(final String... params) {
      // Any exception is logged and returned as the result rather than thrown, so onPostExecute
      // can report its message. A parse failure instead returns null from _parseConfigurationJson.
      try {
        final URL url = new URL(params[0]);
        final HttpURLConnection connection = ConfigurationDataRequest._getHttpURLConnection(contextRef.get(), url, configuration);

        connection.connect();

        final String response = AuthorizationDataRequest._getResponse(connection, contextRef.get());
        final JSONObject json = new JSONObject(response);

        return ConfigurationDataRequest._parseConfigurationJson(json);
      } catch (Exception e) {
        TreeLogger.logException(e);
        return e;
      }
    }

    @Override
    protected void onPostExecute(final Object object) {
      // A null result, meaning the parse failed, is reported as "Unknown error!". An exception
      // result is reported by its message, which may itself be null.
      if (object instanceof PlayerSettings) {
        listener.onSuccess((PlayerSettings) object);
      } else {
        final String error = (object == null) ? "Unknown error!" : ((Exception) object).getMessage();
        listener.onError(error);
      }
    }

    /*---------------------------------------------------------------------------------------------
		  constructors
		---------------------------------------------------------------------------------------------*/

    private ConfigurationLoadTask(final Context context, final KijkPlayerConfiguration configuration, final CompletionListener listener) {
      super();

      this.contextRef = new WeakReference<>(context);
      this.configuration = configuration;
      this.listener = listener;
    }

  }

  /**
   * One of the two methods is called from onPostExecute for each load started by
   * loadConfigForConsumerId.
   */
  public interface CompletionListener {
    /*---------------------------------------------------------------------------------------------
		  public methods
		---------------------------------------------------------------------------------------------*/

    public void onError(final String error);

    public void onSuccess(final PlayerSettings settings);
  }

  /**
   * Receives the plugin's JSON object, or null during a load when the "plugins" object lacks the
   * plugin's key or holds a non-object under it.
   */
  public interface PluginConfigurationParser {
    /*---------------------------------------------------------------------------------------------
		  public methods
		---------------------------------------------------------------------------------------------*/

    public void parseJson(final JSONObject json);
  }

}
