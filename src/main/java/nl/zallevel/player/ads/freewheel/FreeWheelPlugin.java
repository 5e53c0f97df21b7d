/*
 * Plays FreeWheel ads as a player plugin. Video metadata and a "freewheel" config section supply
 * the server, network, profile, site section and asset id. An ad-break event then builds a new ad
 * context and submits a request. When the request completes, the slots of the time position class
 * that matches the break are fetched, listeners are put on the context, the video is paused behind
 * an ad container, and slots play one at a time by a per-class index. Slot start and end callbacks
 * drive a progress balloon, then play the next slot or tear down the ad UI and resume the video.
 * The ad context, its constants, the playing slot and the indexes are shared with onEvent, which
 * also pauses, resumes and destroys ad playback.
 */
package nl.zallevel.player.ads.freewheel;

import android.app.Activity;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.log.TreeLogger;

import java.util.List;

import nl.zallevel.player.R;
import nl.zallevel.player.ads.view.AdBalloonView;
import nl.zallevel.player.configuration.ConfigurationDataRequest;
import nl.zallevel.player.drawable.MarkerDrawable;
import nl.zallevel.player.metadata.FreewheelData;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;
import nl.zallevel.player.request.AdvertisingIdRequest;
import nl.zallevel.player.view.KijkPlayerView;

import org.json.JSONObject;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;
import tv.freewheel.ad.request.config.KeyValueConfiguration;
import tv.freewheel.ad.request.config.SiteSectionConfiguration;
import tv.freewheel.ad.request.config.VideoAssetConfiguration;

/**
 * onEvent and onVideoDataLoaded are the entry points; the rest of the flow runs from FreeWheel
 * context listeners and a runnable posted to the UI thread.
 */
public class FreeWheelPlugin extends Plugin {

  /**
   * Timeout in seconds passed to submitRequestWithConfiguration in _submitAdRequest.
   */
  private static final double AD_REQUEST_TIMEOUT_SECONDS = 5.0;

  /**
   * Returned by getTag and used as the source of the event emitted in _setupAdUI.
   */
  private static final String TAG = FreeWheelPlugin.class.getCanonicalName();

  private Activity _activity;
  private IAdManager _adManager;
  /**
   * Replaced by each _submitAdRequest and set to null by _clear, so every use is guarded by a null
   * check.
   */
  private IAdContext _adContext;
  private FrameLayout _frameLayout;
  /**
   * Taken from the current context; several callbacks treat a null value as a sign that the plugin
   * was reset and fall back to resuming the video.
   */
  private IConstants _constants;
  /**
   * A non-null value is what _isAdPlaying reports as an ad playing, so play and pause events go to
   * this slot instead of the video.
   */
  private ISlot _playingSlot;
  /**
   * Kept so a later _processAdsResponse can remove the old slot-ended listener before adding one
   * bound to the new time position class.
   */
  private IEventListener _slotEndedListener;
  /**
   * Holds the triggering event type 30, 31 or 32; every switch on it throws RuntimeException for
   * any other value, and switching on it while it is null throws NullPointerException.
   */
  private Integer _adEventType;
  private AdBalloonView _balloonView;
  /**
   * Drives the one-second balloon refresh; a new one is created in _startProgressTimer for each
   * slot.
   */
  private Handler _balloonHandler;
  /**
   * These five fields are written by _parseFreewheel, and all but the asset id also by the config
   * parser; _submitAdRequest uses whichever write came last.
   */
  private String _serverUrl;
  private int _networkId;
  private String _profile;
  private String _siteSectionId;
  private String _videoAssetCustomId;
  private VideoData _currentVideoData;

  /**
   * Index passed to the balloon's setAdProgress; reset to 0 in _setupAdUI and incremented each
   * time a slot of the captured class ends.
   */
  private int _currentAdIndex;
  /**
   * Per-class positions in the slot lists. For example, with two preroll slots, index 0 plays,
   * then 1, and at 2 the index is no longer below the size of 2, so the video resumes.
   */
  private int _currentPrerollSlotIndex;
  private int _currentMidrollSlotIndex;
  private int _currentPostrollSlotIndex;
  /**
   * Filled asynchronously by the constructor's callback; while it is still null, requests are sent
   * without the "mobid" key.
   */
  private String _googleAdId;

  /**
   * Set when event 22 arrives during a postroll break; _checkForFinishEvent then emits 22 once the
   * break ends.
   */
  private boolean _issueCompleteWhenDone = false;
  /**
   * True from a type-32 break until _checkForFinishEvent resets it.
   */
  private boolean _waitingForPostroll = false;

  public FreeWheelPlugin(final Activity activity) {
    _activity = activity;
    _adManager = AdManager.getInstance(_activity.getApplicationContext());

    // The id arrives later through the callback, so a request submitted before then does not
    // include it.
    AdvertisingIdRequest.requestAdvertisingId(activity, false, new AdvertisingIdRequest.AdvertisingIdCallback() {
      @Override
      public void onRetrieve(String advertisingId) {
        _googleAdId = advertisingId;
      }
    });
  }

  private void _addAdContainer() {
    // Does nothing until _submitAdRequest has created a context; the frame layout is registered as
    // the display base that FreeWheel renders ad video into.
    if (_adContext != null) {
      TreeLogger.logVerbose("Add AdContainer");
      _frameLayout = new FrameLayout(getPlayer().getContext());

      getPlayer().getAdContainer().addView(_frameLayout);
      _adContext.registerVideoDisplayBase(_frameLayout);
      // Lets any SurfaceView the SDK adds to the container be ordered as a media overlay.
      _addHierarchyListener(_frameLayout);
    }
  }

  private void _addHierarchyListener(FrameLayout frameLayout) {
    frameLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
      @Override
      public void onChildViewAdded(View parent, View child) {
        if (child instanceof SurfaceView) {
          SurfaceView surfaceView = (SurfaceView) child;
          // This is the key code to make the surface view on the top of its neighbor of SurfaceView.
          surfaceView.setZOrderMediaOverlay(true);
        }
      }

      @Override
      public void onChildViewRemoved(View parent, View child) {}
    });
  }

  /**
   * Both flags are reset on every call, so a held completion event is emitted at most once.
   */
  private void _checkForFinishEvent() {
    if (_issueCompleteWhenDone) {
      emitEvent(new Event(this.getTag(), 22));
    }
    _issueCompleteWhenDone = false;
    _waitingForPostroll = false;
  }

  /**
   * Later listener callbacks find _constants null and call _continueToVideo instead of touching
   * the dropped context.
   */
  private void _clear() {
    _clearBalloonView();

    _adContext = null;
    _constants = null;
    _playingSlot = null;
  }

  /**
   * The handler reference is kept; only its pending runnables are removed, which ends the refresh
   * loop.
   */
  private void _clearBalloonView() {
    if (_balloonView != null) {
      TreeLogger.logVerbose("Clear AdBalloonView");
      _balloonView.hide();
      _balloonView = null;
    }

    _invalidateProgressTimer();
  }

  /**
   * Ends an ad break: tears down the UI, clears the slot so _isAdPlaying turns false, broadcasts
   * event 37 to the plugins, then emits any held completion.
   */
  private void _continueToVideo() {
    _destroyAdUI();

    _playingSlot = null;
    _balloonHandler = null;

    getPlayer().sendEventToPlugins(new Event("KijkPlayer", 37));

    _checkForFinishEvent();
  }

  /**
   * Runs on event 24. After _adManager is set to null, _setupAdManger skips setNetwork.
   */
  private void _destroy() {
    TreeLogger.logVerbose("Destroy FreewheelPlugin");
    _clear();

    _resetIndexes();

    _frameLayout = null;
    _adManager = null;
    _currentVideoData = null;
    _balloonHandler = null;
  }

  /**
   * Restores the player after ads. isVod starts as true and only a non-null live flag of true can
   * make it false; the seek bar and rewind button are enabled only for VOD.
   */
  private void _destroyAdUI() {
    TreeLogger.logVerbose("Destroying ad UI.");
    _clearBalloonView();

    _removeAdContainer();

    // Reverses the 500 ms fade-out that _stopPlayingVideo applies to playerPosition.
    getPlayer().findViewById(R.id.playerPosition).animate().alpha(1.0f).setDuration(500).start();
    boolean isVod = true;
    if (_currentVideoData != null && _currentVideoData.getMetadata() != null &&
        _currentVideoData.getMetadata().getEntitlement() != null && _currentVideoData.getMetadata().getEntitlement().getIsLive() != null) {
      isVod = !_currentVideoData.getMetadata().getEntitlement().getIsLive();
    }

    getPlayer().getSeekbar().setEnabled(isVod);

    // When a held completion is about to be emitted, playback is not restarted and the overlay and
    // buttons are left as they are.
    if (!_issueCompleteWhenDone) {
      getPlayer().setHeaderOverlayHidden(false, false);
      getPlayer().minifyOverlay();

      getPlayer().setRewindButtonEnabled(isVod);
      getPlayer().enableSubtitle();

      getPlayer().play();

      getPlayer().setPlaylistButtonEnabled(_currentVideoData != null && _currentVideoData.isPlaylist());
      getPlayer().setSettingsButtonEnabled();
    }
  }

  private void _invalidateProgressTimer() {
    if (_balloonHandler != null) {
      // A null token removes every pending post, which stops the self-reposting balloon runnable.
      _balloonHandler.removeCallbacksAndMessages(null);
    }
  }

  private boolean _isAdPlaying() {
    return _playingSlot != null;
  }

  /**
   * requiredTimePositionClass is the class captured when the listener was created. If the event
   * has no data or the plugin was reset, the video resumes.
   */
  private void _onSlotEnded(IEvent event, final int requiredTimePositionClass) {
    // Sanity check
    if (event.getData() == null || _constants == null) {
      _continueToVideo();
      return;
    }

    String slotCustomId = (String) event.getData().get(_constants.INFO_KEY_CUSTOM_ID());
    ISlot slot = _adContext.getSlotByCustomId(slotCustomId);
    // Only the latest slot-ended listener stays on the context. Only slots of the class
    // this listener captured advance the indexes.
    if (slot.getTimePositionClass() == requiredTimePositionClass) {
      TreeLogger.logVerbose("Slot finished playing.");
      _playingSlot = null;

      // Play next slot or continue video
      switch (_adEventType) {
        case 30:
          _currentAdIndex++;
          _currentPrerollSlotIndex++;
          _playNextSlot();
          break;
        case 31:
          _currentAdIndex++;
          _currentMidrollSlotIndex++;
          _continueToVideo();
          break;
        case 32:
          _currentAdIndex++;
          _currentPostrollSlotIndex++;
          _playNextSlot();
          break;
        default:
          throw new RuntimeException("Ad event type has not been initialized correctly!");
      }
    }
  }

  /**
   * Finds the playing slot by the custom id in the event data, then starts the progress balloon
   * for it.
   */
  private void _onSlotStarted(IEvent event) {
    // Sanity check
    if (event.getData() == null || _constants == null) {
      _continueToVideo();
      return;
    }

    String slotCustomId = (String) event.getData().get(_constants.INFO_KEY_CUSTOM_ID());
    _playingSlot = _adContext.getSlotByCustomId(slotCustomId);

    TreeLogger.logVerbose("Slot started playing.");

    _startProgressTimer();
  }

  /**
   * Copies the ad settings from the video metadata, overwriting any values set by the config
   * parser.
   */
  private void _parseFreewheel(FreewheelData freewheelData) {
    _serverUrl = freewheelData.getServerUrl();
    _networkId = freewheelData.getNetworkId();
    _profile = freewheelData.getPlayerProfile();
    _siteSectionId = freewheelData.getSiteSectionId();
    _videoAssetCustomId = freewheelData.getVideoAssetId();
  }

  /**
   * Plays the slot at the current index of the class for _adEventType. If the index has passed the
   * end of the list, the break ends and the video resumes.
   */
  private void _playNextSlot() {
    if (_constants == null) {
      TreeLogger.logDebug("Seems the plugin has been closed/reset");
      _continueToVideo();
      return;
    }

    int requiredTimePositionClass;
    int slotIndex;
    switch (_adEventType) {
      case 30:
        TreeLogger.logVerbose("preroll slotIndex: %s", _currentPrerollSlotIndex);
        requiredTimePositionClass = _constants.TIME_POSITION_CLASS_PREROLL();
        slotIndex = _currentPrerollSlotIndex;
        break;
      case 31:
        TreeLogger.logVerbose("midroll slotIndex: %s", _currentMidrollSlotIndex);
        requiredTimePositionClass = _constants.TIME_POSITION_CLASS_MIDROLL();
        slotIndex = _currentMidrollSlotIndex;
        break;
      case 32:
        TreeLogger.logVerbose("postroll slotIndex: %s", _currentPostrollSlotIndex);
        requiredTimePositionClass = _constants.TIME_POSITION_CLASS_POSTROLL();
        slotIndex = _currentPostrollSlotIndex;
        break;
      default:
        throw new RuntimeException("Ad event type has not been initialized correctly!");
    }

    List slots = _adContext.getSlotsByTimePositionClass(requiredTimePositionClass);
    TreeLogger.logVerbose("Number of FreeWheel ad slots found: %s", slots.size());

    if (slotIndex < slots.size()) {
      _playingSlot = (ISlot) slots.get(slotIndex);

      TreeLogger.logVerbose("Playing slot: %s", _playingSlot.getCustomId());
      _playingSlot.play();

      // Tells the context the content state for this slot, which _setVideoState derives from its
      // class.
      _setVideoState();
    } else {
      _continueToVideo();
    }
  }

  /**
   * Reached after a successful request, or directly on a midroll or postroll break while a context
   * already exists. If there are no slots of the class, the video resumes at once.
   */
  private void _processAdsResponse() {
    int requiredTimePositionClass;
    switch (_adEventType) {
      case 30:
        requiredTimePositionClass = _constants.TIME_POSITION_CLASS_PREROLL();
        break;
      case 31:
        requiredTimePositionClass = _constants.TIME_POSITION_CLASS_MIDROLL();
        break;
      case 32:
        requiredTimePositionClass = _constants.TIME_POSITION_CLASS_POSTROLL();
        break;
      default:
        throw new RuntimeException("Ad event type has not been initialized correctly!");
    }

    // Captured by the slot-ended listener so only slots of this class advance the indexes.
    final int slotTimePositionClass = requiredTimePositionClass;
    List slots = _adContext.getSlotsByTimePositionClass(requiredTimePositionClass);
    TreeLogger.logVerbose("Number of FreeWheel ad slots found: %s", slots.size());

    if (slots.size() == 0) {
      _continueToVideo();
      return;
    }

    TreeLogger.logVerbose("Playing FreeWheel ad slots...");

    if (_slotEndedListener != null) {
      _adContext.removeEventListener(_constants.EVENT_SLOT_ENDED(), _slotEndedListener);
    }
    _slotEndedListener = new IEventListener() {
      @Override
      public void run(IEvent event) {
        _onSlotEnded(event, slotTimePositionClass);
      }
    };
    _adContext.addEventListener(_constants.EVENT_SLOT_ENDED(), _slotEndedListener);

    _adContext.addEventListener(_constants.EVENT_SLOT_STARTED(), new IEventListener() {
      @Override
      public void run(IEvent event) {
        _onSlotStarted(event);
      }
    });

    // Only events that carry data notify the plugins with event 35 and call stopLoading on the
    // player.
    _adContext.addEventListener(_constants.EVENT_AD_STARTED(), new IEventListener() {
      @Override
      public void run(IEvent iEvent) {
        if (iEvent.getData() != null) {
          TreeLogger.logVerbose("Playing ad.");
          getPlayer().sendEventToPlugins(new Event("KijkPlayer", 35));

          getPlayer().stopLoading();
        }
      }
    });

    _adContext.addEventListener(_constants.EVENT_AD_PAUSE(), new IEventListener() {
      @Override
      public void run(IEvent iEvent) {
        getPlayer().sendEventToPlugins(new Event("KijkPlayer", 36));
        TreeLogger.logVerbose("Pausing ad.");
      }
    });

    _adContext.addEventListener(_constants.EVENT_AD_LOADED(), new IEventListener() {
      @Override
      public void run(IEvent iEvent) {
        TreeLogger.logVerbose("Ad loaded.");
      }
    });

    _adContext.addEventListener(_constants.EVENT_AD_RESUME(), new IEventListener() {
      @Override
      public void run(IEvent iEvent) {
        TreeLogger.logVerbose("Resuming ad.");
        getPlayer().sendEventToPlugins(new Event("KijkPlayer", 35));
      }
    });

    // Routes event 37 into this plugin's own onEvent, which sets the context's video state to
    // playing.
    _adContext.addEventListener(_constants.EVENT_AD_COMPLETE(), new IEventListener() {
      @Override
      public void run(IEvent iEvent) {
        TreeLogger.logVerbose("Ad complete");
        onEvent(new Event("KijkPlayer", 37));
      }
    });

    // Setup and the first slot run on the UI thread because they change views. If the activity is
    // gone or finishing, nothing plays and the break is left pending.
    if (_activity != null && !_activity.isFinishing()) {
      _activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          _setupAdUI();
          _playNextSlot();
        }
      });
    }
  }

  private void _removeAdContainer() {
    TreeLogger.logVerbose("Remove AdContainer");
    if (_frameLayout != null) {
      // Detaches the hierarchy listener before removing the view. The field is not nulled, and
      // _addAdContainer creates a new layout each time.
      _frameLayout.setOnHierarchyChangeListener(null);
      getPlayer().getAdContainer().removeView(_frameLayout);
    }
  }

  private void _resetIndexes() {
    _currentPrerollSlotIndex = 0;
    _currentMidrollSlotIndex = 0;
    _currentPostrollSlotIndex = 0;
    _currentAdIndex = 0;
  }

  /**
   * Midroll slots mark the content paused and postroll slots mark it completed; preroll slots
   * leave the video state as it is.
   */
  private void _setVideoState() {
    if (_playingSlot != null) {
      int slotTimePositionClass = _playingSlot.getTimePositionClass();
      if (slotTimePositionClass == _constants.TIME_POSITION_CLASS_MIDROLL()) {
        _adContext.setVideoState(_constants.VIDEO_STATE_PAUSED());
      } else if (slotTimePositionClass == _constants.TIME_POSITION_CLASS_POSTROLL()) {
        _adContext.setVideoState(_constants.VIDEO_STATE_COMPLETED());
      }
    }
  }

  /**
   * Runs for every loaded video, so indexes start at 0 for its breaks, and the network id parsed
   * just before is applied.
   */
  private void _setupAdManger() {
    _resetIndexes();

    if (_adManager != null) {
      _adManager.setNetwork(_networkId);
    }
  }

  /**
   * Pauses the video, adds the ad container and emits event 34 with "ad_type" set to the break's
   * event type.
   */
  private void _setupAdUI() {
    TreeLogger.logVerbose("Creating ad UI.");
    _stopPlayingVideo();

    _addAdContainer();

    Event adPlaybackEvent = new Event(TAG, 34);
    adPlaybackEvent.getMetadata().put("ad_type", _adEventType);
    emitEvent(adPlaybackEvent);

    _currentAdIndex = 0;
  }

  /**
   * Builds the balloon only for slots with at least one ad instance. Its position is the seek bar
   * fraction: progress 300 of max 1200 gives 0.25. A runnable then refreshes it every 1000 ms
   * while both the slot and the balloon exist.
   */
  private void _startProgressTimer() {
    _clearBalloonView();

    if (_playingSlot != null && _balloonView == null) {
      if (_playingSlot.getAdInstances() != null && _playingSlot.getAdInstances().size() > 0) {
        _balloonView = new AdBalloonView(getPlayer().getContext());
        _balloonView.themeUsingPlayer(getPlayer());

        _balloonView.show(getPlayer().getSeekbar().getProgress() / (float) getPlayer().getSeekbar().getMax(), (float) _playingSlot.getTotalDuration());
        if (_playingSlot.getAdInstances() != null && _playingSlot.getAdInstances().size() > 0) {
          // The first instance's duration is cast to int before being passed as the initial total.
          _balloonView.setAdProgress(0, 0f, (int) _playingSlot.getAdInstances().get(0).getDuration());
        } else {
          _balloonView.setAdProgress(0, 0f, 0f);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Fills the player root above the footer.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.footer);

        ViewGroup root = getPlayer().findViewById(R.id.playerRoot);
        root.addView(_balloonView, layoutParams);

        _balloonHandler = new Handler();
        _balloonHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (_playingSlot != null && _balloonView != null) {
              _balloonView.setAdProgress(_currentAdIndex, (float) _playingSlot.getPlayheadTime(), (float) _playingSlot.getTotalDuration());
              _balloonHandler.postDelayed(this, 1000);
            }
          }
        }, 1000);
      }
    }
  }

  private void _stopPlayingVideo() {
    TreeLogger.logVerbose("Stop playing video");

    getPlayer().disableSubtitle();
    getPlayer().pause();
    getPlayer().minifyOverlay();
    getPlayer().setHeaderOverlayHidden(true, true);

    SeekBar seekBar = getPlayer().getSeekbar();
    seekBar.setEnabled(false);
    // Keeps the seek bar fully opaque while it is disabled during the ad.
    seekBar.getProgressDrawable().setAlpha(255);

    getPlayer().findViewById(R.id.playerPosition).animate().alpha(0f).setDuration(500).start();
    getPlayer().setButtonsInitialDisabledState();
    getPlayer().getPlaceholderImageView().setVisibility(View.GONE);
  }

  /**
   * Requires _currentVideoData and its metadata to be set, because the asset duration is read from
   * them. A non-positive or null duration is sent as 0.0.
   */
  private void _submitAdRequest() {
    TreeLogger.logInfo("Requesting new ad for VPA key: %s", _videoAssetCustomId);
    _adContext = _adManager.newContext();
    // Each request gets a new context, which replaces the previous one and its constants.
    _constants = _adContext.getConstants();

    AdRequestConfiguration configuration = new AdRequestConfiguration(_serverUrl, _profile);
    configuration.addKeyValueConfiguration(new KeyValueConfiguration("pl", "example-ovp-android"));
    configuration.addKeyValueConfiguration(new KeyValueConfiguration("plv", "1.10.6"));
    if (_googleAdId != null)
      configuration.addKeyValueConfiguration(new KeyValueConfiguration("mobid", _googleAdId));

    configuration.setSiteSectionConfiguration(new SiteSectionConfiguration(_siteSectionId, _constants.ID_TYPE_CUSTOM()));
    VideoAssetConfiguration videoAssetConfiguration = new VideoAssetConfiguration(_videoAssetCustomId, _constants.ID_TYPE_CUSTOM(),
        _currentVideoData.getMetadata().getDuration() != null && _currentVideoData.getMetadata().getDuration().intValue() > 0 ? _currentVideoData.getMetadata().getDuration().intValue() : 0.0,
        _constants.VIDEO_ASSET_DURATION_TYPE_EXACT(), _constants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED());

    configuration.setVideoAssetConfiguration(videoAssetConfiguration);
    _adContext.setActivity(_activity);

    // Success is read by Boolean.valueOf on the string form of INFO_KEY_SUCCESS, so only "true" in
    // any letter case counts. If the plugin was reset before the callback, nothing happens.
    _adContext.addEventListener(_constants.EVENT_REQUEST_COMPLETE(), new IEventListener() {
      @Override
      public void run(IEvent event) {
        String eventType = event.getType();

        if (_constants != null) {
          String success = event.getData().get(_constants.INFO_KEY_SUCCESS()).toString();
          if (_constants.EVENT_REQUEST_COMPLETE().equals(eventType) && Boolean.valueOf(success)) {
            TreeLogger.logVerbose("FreeWheel ad request completed successfully");

            // Fetch slots of specified type
            _processAdsResponse();
          } else {
            TreeLogger.logDebug("FreeWheel ad request " + _videoAssetCustomId + " failed. Playing main content.");

            _continueToVideo();
          }
        }
      }
    });

    _adContext.submitRequestWithConfiguration(configuration, AD_REQUEST_TIMEOUT_SECONDS);
  }

  @Override
  public String getTag() {
    return TAG;
  }

  @Override
  public void onAttachedToPlayer(KijkPlayerView player) {
    // A null section disables the plugin. Each key is optional and a missing key keeps its earlier
    // value; a parse error is logged and skips the remaining keys.
    addConfigurationParser("freewheel", new ConfigurationDataRequest.PluginConfigurationParser() {
      @Override
      public void parseJson(JSONObject jsonObject) {
        if (jsonObject == null) {
          TreeLogger.logInfo("Config does not enable FreeWheel.");
          setEnabled(false);

          return;
        }

        try {
          if (jsonObject.has("serverUrl")) {
            _serverUrl = jsonObject.getString("serverUrl");
          }

          if (jsonObject.has("networkId")) {
            _networkId = jsonObject.getInt("networkId");
          }

          if (jsonObject.has("playerProfile")) {
            _profile = jsonObject.getString("playerProfile");
          }

          if (jsonObject.has("siteSectionId")) {
            _siteSectionId = jsonObject.getString("siteSectionId");
          }
        } catch (Exception ex) {
          TreeLogger.logException(ex);
        }
      }
    });
  }

  @Override
  public boolean onEvent(Event event) {
    switch (event.getType()) {
      // Pauses the slot and the context, then detaches the ad view and asks the player to
      // intercept autoplay; the slot stays set so event 20 can resume it.
      case 21:
        if (_isAdPlaying() && _constants != null && _adContext != null) {
          // No need to resume playing ad, just remove its view/listeners
          _playingSlot.pause();
          _adContext.setVideoState(_constants.VIDEO_STATE_PAUSED());
          _adContext.setActivityState(_constants.ACTIVITY_STATE_PAUSE());

          _removeAdContainer();

          getPlayer().setInterceptAutoplay(true);
        }
        return true;
      case 20:
        // Resumes the paused ad in a new container; with no ad playing, the context is only told
        // that the content is playing.
        if (_isAdPlaying() && _constants != null && _adContext != null) {
          // Re-add view and resume ad
          _adContext.setActivityState(_constants.ACTIVITY_STATE_RESUME());

          _addAdContainer();
          _playingSlot.resume();

          return true;
        } else if (_adContext != null && _constants != null) {
          _adContext.setVideoState(_constants.VIDEO_STATE_PLAYING());
        }

        return true;
      case 24:
        // Clearing the activity first makes a pending _processAdsResponse skip its UI runnable.
        _activity = null;

        if (_adContext != null && _constants != null) {
          _adContext.setActivityState(_constants.ACTIVITY_STATE_DESTROY());
        }

        _destroy();

        break;
      case 37:
        if (_adContext != null && _constants != null) {
          _adContext.setVideoState(_constants.VIDEO_STATE_PLAYING());
        }
        break;
      case 41:
        // Intercept original Video Play event
        if (_isAdPlaying()) {
          _playingSlot.resume();
          return true;
        } else if (_adContext != null && _constants != null) {
          _adContext.setVideoState(_constants.VIDEO_STATE_PLAYING());
        }
        break;
      case 42:
        // Intercept original Video Pause event
        if (_isAdPlaying()) {
          _playingSlot.pause();
          return true;
        } else if (_adContext != null && _constants != null) {
          _adContext.setVideoState(_constants.VIDEO_STATE_PAUSED());
        }
        break;
      case 33:
        // The seek bar's background layer is cast to MarkerDrawable, so the progress drawable must
        // be a LayerDrawable with that layer.
        Integer markerAt = (Integer) event.getMetadata().get("metadata_marker_position_millis");
        MarkerDrawable markerDrawable = (MarkerDrawable) ((LayerDrawable) getPlayer().getSeekbar().getProgressDrawable()).findDrawableByLayerId(android.R.id.background);
        markerDrawable.addMarkerAtMillis(markerAt);

        return true;
      // A type-30 break always submits a fresh request.
      case 30:
        _adEventType = Integer.valueOf(event.getType());
        _submitAdRequest();

        return true;
      // Midroll and postroll reuse the existing context's response when there is one and request
      // only if none exists.
      case 31:
      case 32:
        _adEventType = Integer.valueOf(event.getType());
        if (_adEventType == 32) {
          _waitingForPostroll = true;
        }

        if (_adContext != null && _constants != null) {
          _processAdsResponse();
        } else {
          _submitAdRequest();
        }

        return true;
      case 43:
        if (_isAdPlaying() && _constants != null && _balloonView != null) {
          _balloonView.refreshMarkerPosition();
        }
        break;
      case 40:
        if (_balloonView != null) {
          _balloonView.themeUsingPlayer(getPlayer());
        }
        break;
      case 22:
        // While a postroll is pending, the completion is held and returned as handled; otherwise
        // the ad context is dropped.
        if (!_waitingForPostroll) {
          _clear();
        } else {
          _issueCompleteWhenDone = true;
          return true;
        }

        break;
    }

    return false;
  }

  @Override
  public void onVideoDataLoaded(VideoData videoData) {
    _currentVideoData = videoData;
    // The entitlement is dereferenced without a null check. When ads are disabled, the settings
    // are kept from earlier, and _setupAdManger still runs in every case.
    if (_currentVideoData != null && _currentVideoData.getMetadata() != null && !_currentVideoData.getMetadata().getEntitlement().getDisableAds()) {
      FreewheelData freewheelData = _currentVideoData.getMetadata().getFreewheel();
      if (freewheelData != null) {
        _parseFreewheel(freewheelData);
      }
    }
    _setupAdManger();
  }
}
