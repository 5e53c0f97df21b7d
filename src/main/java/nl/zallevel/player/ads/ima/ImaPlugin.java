/*
 * Connects the IMA SDK ad flow to the player as a plugin. Configuration parsers pick an ad tag URL
 * generator. Player events 30 to 32 call _requestAds, which wraps a fresh AdMediaPlayer in a
 * display container and asks the ads loader for ads. The loaded AdsManager reports back through
 * onAdEvent: CONTENT_PAUSE_REQUESTED pauses content and moves ad rendering to a secondary surface,
 * STARTED shows the progress balloon, and CONTENT_RESUME_REQUESTED tears everything down and
 * resumes content. Shared flags tie these SDK callbacks to onEvent, and _checkForFinishEvent emits
 * the held-back completion event 22 once a postroll ends or fails.
 */
package nl.zallevel.player.ads.ima;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import app.log.TreeLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.zallevel.player.R;
import nl.zallevel.player.ads.view.AdBalloonView;
import nl.zallevel.player.configuration.ConfigurationDataRequest;
import nl.zallevel.player.drawable.MarkerDrawable;
import nl.zallevel.player.helper.JSONHelper;
import nl.zallevel.player.metadata.GoogleIMAData;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;
import nl.zallevel.player.request.AdvertisingIdRequest;
import nl.zallevel.player.utils.SurfaceCallbackAdapter;
import nl.zallevel.player.view.KijkPlayerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin is the error, loaded and event listener for both the loader and each AdsManager. It
 * is also the ContentProgressProvider on every ads request, so the SDK times ads against content
 * playback.
 */
public class ImaPlugin extends Plugin implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, ContentProgressProvider
{

    private ImaSdkFactory _imaSdkFactory;
    private AdsLoader _imaAdsLoader;
    private AdTagUrlGenerator _tagUrlGenerator;

    /**
     * _isLoading blocks new requests between _requestAds and LOADED or an error. _isAppPaused is
     * set by event 21 even when no ad plays, so CONTENT_PAUSE_REQUESTED can replay that pause for
     * an ad that starts later.
     */
    private boolean _isAdPlaying = false, _isLoading = false, _isAppPaused = false;

    private AdsManager _adsManager;

    /**
     * Filled by the advertising ID callback, so it can still be null when a config parser builds a
     * generator.
     */
    private String _googleAdId;

    private SurfaceView _ownSurface;
    private AdMediaPlayer _adMediaPlayer;
    private VideoData _currentVideoData;
    private AdBalloonView _balloonView;
    /**
     * Type passed to the latest _requestAds; it is reported as ad_type in balloon event 34.
     */
    private int _lastAdType;

    /**
     * Set by a type 32 request. While it is true, onEvent holds back an incoming event 22 by
     * setting _issueCompleteWhenDone.
     */
    private boolean _waitingForPostroll = false;
    /**
     * When true, content is not restarted after the ad break and _checkForFinishEvent emits event
     * 22; that method clears both flags.
     */
    private boolean _issueCompleteWhenDone = false;

    private static final String TAG = ImaPlugin.class.getName();

    /**
     * The loader and its listeners exist from construction, so ads can be requested as soon as a
     * generator is set. The advertising ID arrives later through the callback.
     */
    public ImaPlugin(Context applicationContext) {

        // request advertising ID
        AdvertisingIdRequest.requestAdvertisingId(applicationContext, false, new AdvertisingIdRequest.AdvertisingIdCallback() {
            @Override
            public void onRetrieve(String advertisingId) {
                _googleAdId = advertisingId;

                // A generator built before the ID arrived is updated here; one built afterwards
                // gets the ID through its constructor.
                if (_tagUrlGenerator != null)
                    _tagUrlGenerator.setGoogleAdId(_googleAdId);
            }
        });

        // create ImaSdkFactory and ad loader
        _imaSdkFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings settings = _imaSdkFactory.createImaSdkSettings();

        settings.setLanguage("nl");

        _imaAdsLoader = _imaSdkFactory.createAdsLoader(applicationContext, settings);
        _imaAdsLoader.addAdErrorListener(this);
        _imaAdsLoader.addAdsLoadedListener(this);
    }

    public AdTagUrlGenerator getAdTagUrlGenerator()
    {
        return _tagUrlGenerator;
    }

    @Override
    public VideoProgressUpdate getContentProgress() {

        // Reports not ready while an ad plays or while the content duration is 0, so the SDK never
        // times ads from ad playback or from unloaded content. Otherwise, for example, position
        // 60000 of 1800000 ms is reported.
        if (_isAdPlaying || getPlayer().getDuration() == 0)
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;

        return new VideoProgressUpdate(getPlayer().getCurrentPosition(), getPlayer().getDuration());
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public boolean isAdPlaying()
    {
        return _isAdPlaying;
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        TreeLogger.logError("Ad error: " + event.getError().getErrorCode() + " - " + event.getError().getMessage());

        // Clearing the flag lets the next event 30 to 32 issue a fresh request.
        _isLoading = false;

        // An error while no ad plays ends any pending postroll wait through _checkForFinishEvent,
        // so a held-back event 22 is still emitted.
        if (!_isAdPlaying)
            _checkForFinishEvent();
    }

    @Override
    public void onAdEvent(AdEvent event) {
        TreeLogger.logVerbose("Ad event: %s", event.getType().name());

        switch (event.getType()) {
            case LOADED:
                _isLoading = false;

                // The manager is initialised in onAdsManagerLoaded; start is only called once the
                // SDK reports LOADED.
                if (_adsManager != null)
                    _adsManager.start();
                break;

            case CONTENT_PAUSE_REQUESTED:

                // Pause the video in the application when an ad is playing
                _isAdPlaying = true;

                getPlayer().disableSubtitle();
                getPlayer().pause();
                getPlayer().minifyOverlay();
                getPlayer().setHeaderOverlayHidden(true, true);

                // The seekbar stays visible at full opacity but disabled, so content cannot be
                // scrubbed during the ad. STARTED later anchors the balloon at its progress ratio.
                SeekBar playerSeekbar = getPlayer().getSeekbar();
                playerSeekbar.setEnabled(false);
                playerSeekbar.getProgressDrawable().setAlpha(255);

                getPlayer().findViewById(R.id.playerPosition).animate().alpha(0).setDuration(500).start();

                getPlayer().setButtonsInitialDisabledState();
                getPlayer().getPlaceholderImageView().setVisibility(View.GONE);

                // let ads play on a secondary surface
                _ownSurface = getPlayer().newSecondarySurfaceView();
                // The display is attached only once the surface exists, because the holder has no
                // valid surface before that. The callback removes itself, so it runs once.
                _ownSurface.getHolder().addCallback(new SurfaceCallbackAdapter()
                {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder)
                    {
                        if (_adMediaPlayer != null)
                            _adMediaPlayer.setDisplay(_ownSurface.getHolder());
                        holder.removeCallback(this);
                    }
                });

                // If the app was paused before the break began, event 21 is replayed through
                // onEvent. All of that case's conditions now hold, so the new ad is paused and its
                // surface removed at once.
                if (_isAppPaused)
                    onEvent(new Event("KijkPlayer", 21));
                break;

            case CONTENT_RESUME_REQUESTED:
                // Ends the break: the flags are cleared, the balloon and secondary surface are
                // removed, and the seekbar is re-enabled unless the entitlement is live.
                _isAdPlaying = false;
                _isLoading = false;

                if (_balloonView != null)
                    _balloonView.hide();

                _removeSurface();

                getPlayer().findViewById(R.id.playerPosition).animate().alpha(1.0f).setDuration(500).start();
                getPlayer().getSeekbar().setEnabled(!_currentVideoData.getMetadata().getEntitlement().getIsLive());

                // After an unload or a type 32 request, content is not restarted;
                // _checkForFinishEvent below emits the held-back event 22 instead.
                if (!_issueCompleteWhenDone) {
                    getPlayer().enableSubtitle();
                    getPlayer().setHeaderOverlayHidden(false, false);
                    getPlayer().minifyOverlay();
                    getPlayer().play();
                    getPlayer().setRewindButtonEnabled(!_currentVideoData.getMetadata().getEntitlement().getIsLive());
                    getPlayer().setPlaylistButtonEnabled(_currentVideoData.isPlaylist());
                    getPlayer().setSettingsButtonEnabled();
                }

                _clearBalloonView();
                // Player and manager are released and nulled so the next _requestAds builds new
                // ones. This also makes the null checks in onEvent cases 20, 21 and 43 fail
                // between breaks.
                if (_adMediaPlayer != null)
                {
                    _adMediaPlayer.setAdBalloonView(null);
                    _adMediaPlayer.reset();
                    _adMediaPlayer.release();
                    _adMediaPlayer = null;
                }

                if (_adsManager != null)
                {
                    _adsManager.destroy();
                    _adsManager = null;
                }

                _checkForFinishEvent();
                break;

            case STARTED:
                // show the ad balloon above the footer

                if (_balloonView == null)
                {
                    // STARTED fires for each ad in a pod, so the null check builds the balloon
                    // only for the first. It is cleared again on resume or unload.
                    _balloonView = new AdBalloonView(getPlayer().getContext());
                    _balloonView.themeUsingPlayer(getPlayer());

                    // Falls back to 30 seconds when pod info is missing; otherwise the pod's
                    // maximum duration in seconds is used.
                    float maxAdDuration = 30;

                    if (event.getAd() != null && event.getAd().getAdPodInfo() != null)
                        maxAdDuration = (float) event.getAd().getAdPodInfo().getMaxDuration();
                    else
                        TreeLogger.logDebug("Ad pod info not available! Default values will be used which are likely to be incorrect!");

                    // Anchors the balloon at the seekbar fraction; for example, progress 250 of
                    // max 1000 gives 0.25.
                    _balloonView.show((float) getPlayer().getSeekbar().getProgress() / getPlayer().getSeekbar().getMax(), maxAdDuration);
                    _balloonView.setAdProgress(0, 0, (int) event.getAd().getDuration());

                    RelativeLayout.LayoutParams adBalloonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Fills the player root above the footer, so the balloon covers the area over
                    // the seekbar.
                    adBalloonParams.addRule(RelativeLayout.ABOVE, R.id.footer);

                    ((ViewGroup)getPlayer().findViewById(R.id.playerRoot)).addView(_balloonView, adBalloonParams);

                    // The media player keeps this balloon reference until resume or unload sets it
                    // back to null.
                    if (_adMediaPlayer != null)
                        _adMediaPlayer.setAdBalloonView(_balloonView);

                    // Event 34 carries the type of the request that produced this break; for
                    // example, ad_type is 32 after a type 32 request.
                    Event showAdBalloonEvent = new Event(TAG, 34);
                    showAdBalloonEvent.getMetadata().put("ad_type", _lastAdType);

                    emitEvent(showAdBalloonEvent);
                }
                break;
            case TAPPED:
                getPlayer().showHideOverlay();
                break;
            case LOG:

                // Show ad log errors
                String adString = "Ad event error: ";

                // Joins the ad data as key-value pairs; for example, two entries give "Ad event
                // error: a: 1;b: 2;".
                for (Map.Entry<String, String> entry : event.getAdData().entrySet())
                    adString += entry.getKey() + ": " + entry.getValue() + ";";

                TreeLogger.logError(adString);
                break;
        }
    }

    /**
     * The loader calls this after requestAds. init is given an empty UI element set, so the SDK
     * draws none of its own ad controls. Playback starts later, when LOADED reaches onAdEvent.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {

        // instantiate AdsManager with event
        _adsManager = adsManagerLoadedEvent.getAdsManager();

        // register events
        _adsManager.addAdErrorListener(this);
        _adsManager.addAdEventListener(this);

        // now instantiate settings and set disabled control mode
        AdsRenderingSettings settings = _imaSdkFactory.createAdsRenderingSettings();
        settings.setUiElements(Collections.EMPTY_SET);
        _adsManager.init(settings);
    }

    /**
     * Does nothing when no balloon exists. Nulling the field lets the next STARTED build a new
     * balloon.
     */
    private void _clearBalloonView()
    {
        if (_balloonView != null)
        {
            TreeLogger.logVerbose("Clear AdBalloonView");
            _balloonView.hide();
            _balloonView = null;
        }
    }

    @Override
    public void onAttachedToPlayer(KijkPlayerView player)
    {
        // Two parsers compete for _tagUrlGenerator. This one never replaces a
        // GoogleAdsTagUrlGenerator, so the googleIMA-google section wins in either parse order.
        addConfigurationParser("googleIMA", new ConfigurationDataRequest.PluginConfigurationParser()
        {
            @Override
            public void parseJson(JSONObject googleIMA)
            {
                // A missing googleIMA section disables the whole plugin.
                if (googleIMA == null)
                {
                    TreeLogger.logVerbose("Config does not enable GoogleIMA.");
                    ImaPlugin.this.setEnabled(false);
                    return;
                }

                try
                {
                    VideoPlazaOptions adOptions = new VideoPlazaOptions();

                    // Values from the config JSON become defaults; onVideoDataLoaded later writes
                    // per-video values into this same options object.
                    _parseGoogleIMA(googleIMA, adOptions);

                    if (_tagUrlGenerator != null)
                    {
                        TreeLogger.logVerbose("A previous tag URL generator of the type " + _tagUrlGenerator.getClass().getName() + " was already specified. This will be replaced with a new ad tag URL generator, because a configuration has been parsed.");

                        if (_tagUrlGenerator instanceof GoogleAdsTagUrlGenerator)
                            return;
                    }

                    _tagUrlGenerator = new VideoPlazaTagUrlGenerator("http://ads.example/proxy/distributor/v2", adOptions, _googleAdId);
                    TreeLogger.logVerbose("VideoPlaza will be used as ad serving platform");
                }
                catch (Exception e)
                {
                    TreeLogger.logException(e);
                }
            }
        });

        addConfigurationParser("googleIMA-google", new ConfigurationDataRequest.PluginConfigurationParser()
        {
            @Override
            public void parseJson(JSONObject imaGoogle) {

                if (imaGoogle != null)
                {
                    try
                    {
                        GoogleAdsOptions adOptions = new GoogleAdsOptions();
                        adOptions.setLanguage("nl");
                        // getString throws JSONException when either key is missing. The catch
                        // logs it, and the previous generator stays in place.
                        String referrerUrl = imaGoogle.getString("referrer_url"), adUnit = imaGoogle.getString("ad_unit");

                        adOptions.setReferrerUrl(referrerUrl);
                        adOptions.setAdUnit(adUnit);

                        if (_tagUrlGenerator != null)
                            TreeLogger.logVerbose("A previous tag URL generator of the type " + _tagUrlGenerator.getClass().getName() + " was already specified. This will be replaced with a new ad tag URL generator, because a configuration has been parsed.");

                        _tagUrlGenerator = new GoogleAdsTagUrlGenerator(adOptions, _googleAdId);
                        TreeLogger.logVerbose("Google Ads will be used as ad serving platform");
                    }
                    catch (Exception e)
                    {
                        TreeLogger.logException(e);
                    }
                }
            }
        });
    }

    @Override
    public boolean onEvent(Event e)
    {
        // Without a generator no ads can be requested, so every event passes through unhandled.
        if (_tagUrlGenerator == null)
            return false;

        switch (e.getType())
        {
            // The casts require the seekbar progress drawable to be a LayerDrawable whose
            // background layer is a MarkerDrawable. The marker position is in milliseconds.
            case 33:
                // add marker to the background layer of the seekbar drawable
                Integer positionMillis = (Integer) e.getMetadata().get("metadata_marker_position_millis");

                LayerDrawable layerDrawable = (LayerDrawable)getPlayer().getSeekbar().getProgressDrawable();

                MarkerDrawable markerDrawable = (MarkerDrawable) layerDrawable.findDrawableByLayerId(android.R.id.background);
                markerDrawable.addMarkerAtMillis(positionMillis);

                return true;

            case 22:

                // While a postroll is pending, event 22 is held back and _checkForFinishEvent
                // re-emits it after the postroll ends or fails.
                if (_waitingForPostroll)
                {
                    _issueCompleteWhenDone = true;
                    return true;
                }
                return false;

            case 21:
                // Pauses a running ad, drops its surface and turns on autoplay interception in the
                // player. The flag is recorded even when no ad is running.
                _isAppPaused = true;

                if (_adsManager != null && _adMediaPlayer != null && _isAdPlaying)
                {
                    _adsManager.pause();
                    _removeSurface();
                    getPlayer().setInterceptAutoplay(true);
                }
                return true;

            case 20:
                _isAppPaused = false;

                // A new secondary surface replaces the one removed in case 21, and the ad resumes
                // only once that surface has been created.
                if (_adsManager != null && _adMediaPlayer != null && _isAdPlaying)
                {
                    _ownSurface = getPlayer().newSecondarySurfaceView();
                    _ownSurface.getHolder().addCallback(new SurfaceCallbackAdapter() {
                        @Override
                        public void surfaceCreated(SurfaceHolder holder) {
                            _adMediaPlayer.setDisplay(_ownSurface.getHolder());
                            _adsManager.resume();
                        }
                    });
                    return true;
                }
                return false;

            case 24: // on unload
                // Holds back completion and tears down the player, manager and loader. It returns
                // false so other plugins still receive the unload.
                _issueCompleteWhenDone = true;
                _isAdPlaying = false;

                _clearBalloonView();

                if (_adMediaPlayer != null)
                {
                    _adMediaPlayer.setAdBalloonView(null);
                    _adMediaPlayer.stopAd();
                    _adMediaPlayer.release();
                    _adMediaPlayer = null;
                }

                if (_adsManager != null)
                {
                    _adsManager.destroy();
                    _adsManager = null;
                }

                if (_imaAdsLoader != null)
                {
                    _imaAdsLoader.removeAdsLoadedListener(this);
                    _imaAdsLoader.contentComplete();
                    _imaAdsLoader = null;
                }
                return false;

            case 42: // pause called on player
                // Intercepts only while an ad plays; otherwise control falls through to the final
                // return false.
                if (_isAdPlaying)
                {
                    _adMediaPlayer.pause();
                    return true;
                }
                break;

            case 41: // resume called on player
                if (_isAdPlaying)
                {
                    _adsManager.resume();
                    return true;
                }
                break;

            case 43: // the video surfaceView has changed size

                // A zero width or height means the ad video size is not known yet, so layout waits
                // until the ad player reports real dimensions.
                if (_isAdPlaying && _adMediaPlayer != null && _adMediaPlayer.getVideoWidth() != 0 && _adMediaPlayer.getVideoHeight() != 0)
                {
                    getPlayer().onVideoSizeReady(_adMediaPlayer.getVideoWidth(), _adMediaPlayer.getVideoHeight(), _ownSurface);

                    if (_balloonView != null)
                        _balloonView.refreshMarkerPosition();
                }
                break;

            case 40: // the player is re-themed
                if (_balloonView != null)
                    _balloonView.themeUsingPlayer(getPlayer());
                break;

            case 30:
            case 31:
            case 32:
                // Events arriving while a request is loading or an ad plays are dropped, yet still
                // reported as handled.
                if (!_isLoading && !_isAdPlaying)
                    _requestAds(e.getType());

                return true;

        }

        return false;
    }

    @Override
    public void onVideoDataLoaded(VideoData videoData)
    {
        // Kept for the live and playlist checks and for building the ad tag URL.
        _currentVideoData = videoData;

        // When VideoPlaza is used, the GoogleIMA data of the video is parsed here
        if (_currentVideoData.getMetadata() != null && !_currentVideoData.getMetadata().getEntitlement().getDisableAds())
        {
            if (_tagUrlGenerator != null && _tagUrlGenerator instanceof VideoPlazaTagUrlGenerator)
            {
                VideoPlazaOptions adOptions = ((VideoPlazaTagUrlGenerator)_tagUrlGenerator).getVideoPlazaOptions();

                // parse data from VideoData
                GoogleIMAData googleIMAData = _currentVideoData.getMetadata().getGoogleIma();

                if (googleIMAData != null)
                    _parseGoogleIMA(googleIMAData, adOptions);
            }
        }

        // destroy current manager
        if (_adsManager != null)
        {
            // The manager from the previous video is destroyed, so its events cannot act on the
            // new content.
            _adsManager.destroy();
            _adsManager = null;
        }
    }

    /**
     * Each value replaces the option only when present and non-empty, so configuration defaults
     * survive for videos that omit them.
     */
    private void _parseGoogleIMA(GoogleIMAData imaData, VideoPlazaOptions adOptions)
    {
        List<String> tags = imaData.getTags();
        if (tags != null && !tags.isEmpty())
            adOptions.setTags(tags);

        List<String> flags = imaData.getFlags();
        if (flags != null && !flags.isEmpty())
            adOptions.setFlags(flags);

        String contentFormat = imaData.getContentFormat();
        if (!TextUtils.isEmpty(contentFormat))
            adOptions.setContentFormat(contentFormat);

        String categoryContentPartner = imaData.getCategoryContentPartner();
        if (!TextUtils.isEmpty(categoryContentPartner))
            adOptions.setCategoryContentPartner(categoryContentPartner);
    }

    /**
     * Tags and flags arrive as comma-separated strings; for example, "a, b" becomes ["a", " b"],
     * because split keeps spaces.
     */
    private void _parseGoogleIMA(JSONObject imaData, VideoPlazaOptions adOptions) throws JSONException
    {
        String contentFormat = JSONHelper.getString(imaData, "contentFormat");
        if (!TextUtils.isEmpty(contentFormat))
            adOptions.setContentFormat(contentFormat);

        String tags = JSONHelper.getString(imaData, "tags");
        if (!TextUtils.isEmpty(tags))
            adOptions.setTags(Arrays.asList(tags.split(",")));

        String flags = JSONHelper.getString(imaData, "flags");
        if (!TextUtils.isEmpty(flags))
            adOptions.setFlags(Arrays.asList(flags.split(",")));

        String categoryContentPartner = JSONHelper.getString(imaData, "categoryContentPartner");
        if (!TextUtils.isEmpty(categoryContentPartner))
            adOptions.setCategoryContentPartner(categoryContentPartner);
    }

    public void setAdTagUrlGenerator(AdTagUrlGenerator tagUrlGenerator)
    {
        _tagUrlGenerator = tagUrlGenerator;
    }
    /**
     * Requests ads from the IMA SDK
     * @param type the type of the event we should request (Post/Pre/Midroll)
     */
    private void _requestAds(int type)  {
        // Set first, so repeated events 30 to 32 are ignored until LOADED or an error clears it.
        _isLoading = true;

        // For type 32 the loader is told content has finished before the request, and the postroll
        // wait checked by onEvent case 22 is set.
        if (type == 32)
        {
            _waitingForPostroll = true;
            _imaAdsLoader.contentComplete();
        }

        TreeLogger.logVerbose("Requesting ads for event: %s", type);

        AdDisplayContainer adDisplayContainer = _imaSdkFactory.createAdDisplayContainer();
        // A new ad player is created for each request; any previous one is reset and released
        // first.
        if (_adMediaPlayer != null)
        {
            _adMediaPlayer.reset();
            _adMediaPlayer.release();
        }
        _adMediaPlayer = new AdMediaPlayer(this);

        // Forwards ad playback state to all plugins: 35 on play and resume, 36 on pause, 37 on end
        // and on error. Only the error event is sent without position and duration.
        _adMediaPlayer.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
            @Override
            public void onPlay() {
                getPlayer().sendEventToPlugins(buildPlayerEvent(35));
            }

            @Override
            public void onError() {
                getPlayer().sendEventToPlugins(new Event("KijkPlayer", 37));
            }

            @Override
            public void onVolumeChanged(int volume) {}

            @Override
            public void onPause()
            {
                getPlayer().sendEventToPlugins(buildPlayerEvent(36));
            }

            @Override
            public void onResume() {
                getPlayer().sendEventToPlugins(buildPlayerEvent(35));
            }

            @Override
            public void onEnded() {
                getPlayer().sendEventToPlugins(buildPlayerEvent(37));
            }

            private Event buildPlayerEvent(int type)
            {
                Event e = new Event("KijkPlayer", type);

                if (_adMediaPlayer != null)
                {
                    // Both values are milliseconds from the ad player, widened to long.
                    e.getMetadata().put("metadata_video_position_millis", (long) _adMediaPlayer.getCurrentPosition());
                    e.getMetadata().put("metadata_video_duration_millis", (long) _adMediaPlayer.getDuration());
                }

                return e;
            }

        });

        adDisplayContainer.setPlayer(_adMediaPlayer);
        adDisplayContainer.setAdContainer(getPlayer().getAdContainer());

        ViewGroup companionAdContainer = getPlayer().getCompanionAdContainer();
        CompanionAdSlot companionAdSlot = _imaSdkFactory.createCompanionAdSlot();

        companionAdSlot.setContainer(companionAdContainer);

        // A companion container at least 728 px wide gets a 728x90 slot (for example, width 1080);
        // anything narrower gets 300x60.
        if (companionAdContainer.getWidth() >= 728)
            companionAdSlot.setSize(728, 90);
        else
            companionAdSlot.setSize(300, 60);

        ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<>();
        companionAdSlots.add(companionAdSlot);

        adDisplayContainer.setCompanionSlots(companionAdSlots);

        AdsRequest request = _imaSdkFactory.createAdsRequest();
        // The URL depends on the request type and _currentVideoData, so onVideoDataLoaded must run
        // before the first request.
        String adTagUrl = _tagUrlGenerator.getAdTagUrl(getPlayer(), type, _currentVideoData);

        TreeLogger.logVerbose("Using the following ad tag URL: %s", adTagUrl);

        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        request.setContentProgressProvider(this);

        // Recorded here so STARTED can report it in balloon event 34.
        _lastAdType = type;

        _imaAdsLoader.requestAds(request);
    }

    /**
     * Emits event 22 only when completion was held back, and always resets both postroll flags so
     * the next content starts clean.
     */
    private void _checkForFinishEvent()
    {
        if (_issueCompleteWhenDone)
            emitEvent(new Event(getTag(), 22));

        _issueCompleteWhenDone = false;
        _waitingForPostroll = false;
    }

    /**
     * Detaches the display before removing the view, so the ad player stops rendering into a
     * surface that is going away. Does nothing when no secondary surface exists.
     */
    private void _removeSurface()
    {
        if (_ownSurface != null)
        {
            if (_adMediaPlayer != null)
                _adMediaPlayer.setDisplay(null);

            _ownSurface.setVisibility(View.GONE);
            ((ViewGroup)_ownSurface.getParent()).removeView(_ownSurface);
            _ownSurface = null;
        }
    }
}
