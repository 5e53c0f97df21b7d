/*
 * Reports playback of each video to comScore streaming analytics. The "comscore" configuration
 * section starts the library and creates the StreamingAnalytics instance once it is parsed after
 * attachment. Until then every event and video load is ignored. onVideoDataLoaded builds a fresh
 * label map per video and hands it to the library, and onEvent turns player events into play,
 * pause and end notifications. Two flags shared by the notify helpers stop a play from being sent
 * twice in a row and an end from being sent twice, and live streams always report position 0.
 */
package nl.zallevel.player.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.comscore.streaming.StreamingAnalytics;
import com.comscore.utils.log.CSLog;

import app.log.TreeLogger;

import java.util.concurrent.ConcurrentHashMap;

import nl.zallevel.player.configuration.ConfigurationDataRequest;
import nl.zallevel.player.metadata.Metadata;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.player.KijkPlayer;
import nl.zallevel.player.plugin.Event;
import nl.zallevel.player.plugin.Plugin;
import nl.zallevel.player.request.AdvertisingIdRequest;
import nl.zallevel.player.view.KijkPlayerView;

import org.json.JSONObject;

public class ComScorePlugin extends Plugin {
    private static final String TAG = ComScorePlugin.class.getCanonicalName();
    private static final String PUBLISHER_ID = "YOUR_COMSCORE_PUBLISHER_ID";

    private static final int DEBUG_LEVEL = 30003;

    private final Context _context;

    private ConcurrentHashMap<String, String> _allLabels;
    private StreamingAnalytics _streamingAnalytics;

    /**
     * Position carried by the last event of type 6; event type 5 pauses at it when that event has
     * no position of its own.
     */
    private Long _lastPosition;
    /**
     * Set when event type 21 arrives while playing, and cleared when it arrives while not playing;
     * event type 24 ends at this position instead of the player's current one.
     */
    private Long _pausePosition;

    /**
     * Set by _notifyEnd, cleared by event type 3 and by a new video, so event type 24 sends end at
     * most once per playback.
     */
    private boolean _didSendEndEvent = false;
    /**
     * True between a play report and the next pause or end, so repeated play triggers send only one
     * notifyPlay.
     */
    private boolean _didSendPlayEvent = false;

    /**
     * Written by the advertising id callback; a video whose data loads before the id arrives gets
     * no sko_idfa label.
     */
    private String _googleAdId;

    public ComScorePlugin(Context context) {
        // Request the Google advertising id, it is sent along as a tracking label
        AdvertisingIdRequest.requestAdvertisingId(context, true, new AdvertisingIdRequest.AdvertisingIdCallback() {
            @Override
            public void onRetrieve(String adId) {
                _googleAdId = adId;
            }
        });
        // The application context outlives any activity passed in, so holding it does not keep
        // that activity alive.
        this._context = context.getApplicationContext();
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void onAttachedToPlayer(KijkPlayerView kijkPlayerView) {
        // Tracking is set up only when this parser runs with a section that has a pixelURL; every
        // other path leaves _streamingAnalytics null.
        addConfigurationParser("comscore", new ConfigurationDataRequest.PluginConfigurationParser() {
            @Override
            public void parseJson(JSONObject json) {
                try {
                    // A missing section or one without pixelURL also disables the plugin.
                    if (json == null || !json.has("pixelURL")) {
                        TreeLogger.logVerbose("Config does not enable comScore tracking.");
                        setEnabled(false);
                        return;
                    }

                    Analytics.setLogLevel(CSLog.LOG_LEVEL);

                    // getString throws when publisherSecret is absent, which lands in the catch
                    // below before any client is added or the library started.
                    String secret = json.getString("publisherSecret");
                    String pixelURL = json.getString("pixelURL");

                    if (pixelURL.startsWith("//")) {
                        // A protocol-relative url gets http as its scheme.
                        pixelURL = "http:" + pixelURL;
                    }

                    // The secret and endpoint come from the configuration and the publisher id
                    // from the class constant; secure transmission is requested whatever scheme
                    // the pixel url has.
                    final PublisherConfiguration publisherConfiguration = new PublisherConfiguration.Builder()
                            .publisherSecret(secret)
                            .publisherId(PUBLISHER_ID)
                            .liveEndpointUrl(pixelURL)
                            .secureTransmission(true)
                            .build();

                    Analytics.getConfiguration().addClient(publisherConfiguration);
                    Analytics.start(_context.getApplicationContext());

                    // Created last, after the client is added and the library started; this field
                    // becoming non-null is what enables onEvent and onVideoDataLoaded.
                    _streamingAnalytics = new StreamingAnalytics();
                    TreeLogger.logVerbose("StreamSense analytics initialized.");

                } catch (Exception e) {
                    // If something goes wrong here, just log the exception; tracking stays uninitialized
                    TreeLogger.logException(e);
                }
            }
        });
    }

    /**
     * Maps each handled event type to a comScore call and always returns false, so no event is
     * consumed here.
     */
    @Override
    public boolean onEvent(Event event) {
        // Don't try to do stuff, if we didn't initialize comScore yet
        if (_streamingAnalytics == null) {
            return false;
        }

        switch (event.getType()) {
            case 24:
                // Stop everything, reporting the last known position
                if (!_didSendEndEvent) {
                    // Ends at the position saved by event type 21 when there is one, else at the
                    // player's current position; skipped when end was already sent.
                    Long pausePosition = _pausePosition != null ? _pausePosition : getPlayer().getCurrentPosition();
                    _notifyEnd(pausePosition);
                }
                break;

            case 3:
                // Clearing the end flag lets a later event type 24 end this new playback;
                // _notifyPlay still drops the play if one was sent with no pause or end since.
                _didSendEndEvent = false;
                _notifyPlay(getPlayer().getCurrentPosition());
                break;

            case 6:
                // Only stores the position, nothing is sent; the cast assumes the metadata value
                // is a Long.
                _lastPosition = (Long) event.getMetadata().get("metadata_video_position_millis");
                break;

            case 4:
                // Pauses at the event's position when the key is present, otherwise at the
                // player's current position.
                _notifyPause(event.getMetadata().containsKey("metadata_video_position_millis") ? (Long) event.getMetadata().get("metadata_video_position_millis") : getPlayer().getCurrentPosition());
                break;

            case 5:
                // Falls back to the last position stored from event type 6; with neither, no pause
                // is sent.
                Long pausePosition = event.getMetadata().containsKey("metadata_video_position_millis")
                            ? (Long) event.getMetadata().get("metadata_video_position_millis")
                            : _lastPosition;

                if (pausePosition != null) {
                    _notifyPause(pausePosition);
                }
                break;

            case 8:
                // Plays at the event's position, going through the same duplicate check as event
                // type 3.
                _notifyPlay((Long) event.getMetadata().get("metadata_video_position_millis"));
                break;

            case 7:
                _notifyPause((Long) event.getMetadata().get("metadata_video_position_millis"));
                break;

            case 9:
                // Ends at the full duration rather than the current position and sets the end
                // flag, so a following event type 24 sends nothing.
                _notifyEnd(getPlayer().getDuration());
                break;
            case 21:
                // Saving the position here is what lets event type 24 report where playback
                // stopped; when not playing the saved value is dropped and type 24 uses the
                // current position.
                if (getPlayer().isPlaying()) {
                    _pausePosition = getPlayer().getCurrentPosition();
                    _notifyPause(_pausePosition);
                } else {
                    _pausePosition = null;
                }
                break;
        }

        return false;
    }

    @Override
    public void onVideoDataLoaded(VideoData videoData) {
        // Both flags are reset before the initialization check, so each new video starts with
        // neither play nor end sent.
        _didSendEndEvent = false;
        _didSendPlayEvent = false;
        if (_streamingAnalytics == null) {
            TreeLogger.logWarning("StreamSense has not been initialized yet. Did the config parsing fail? Anyways, no comScore tracking :(");
            return;
        }
        // A new map per video keeps labels of the previous video from carrying over;
        // ConcurrentHashMap rejects null keys and values, which is why each optional value is
        // checked before it is put.
        _allLabels = new ConcurrentHashMap<String, String>();
        _allLabels.put("ns_st_pn", "1");
        _allLabels.put("ns_st_mv", "1.10.0");

        // This sets the type of Player, that is currently playing the video.
        StringBuilder ns_st_mp = new StringBuilder("demo-ovp-android");
        // The first hosting type checked appends "-bc" and the second "-es"; any other keeps
        // "demo-ovp-android" as is.
        if (KijkPlayer.Type.BRIGHTCOVE == (videoData.getHostingService())) {
            ns_st_mp.append("-bc");
        } else if (KijkPlayer.Type.ERICSSON == (videoData.getHostingService())) {
            ns_st_mp.append("-es");
        }
        _allLabels.put("ns_st_mp", ns_st_mp.toString());

        _allLabels.put("sbs_partner", getPlayer().getPlayerSettings().getId());

        // Mark live streams
        if (videoData.hasMetadata()) {
            // The "1" written here is what _determinePosition reads to report every position of
            // this video as 0.
            boolean isLiveStream = videoData.getMetadata().getEntitlement().getIsLive();
            if (isLiveStream) {
                _allLabels.put("ns_st_li", "1");
            }
        }

        _allLabels.put("ns_st_pu", "demopublisher");

        // The content id: the asset id, else the video id
        if (videoData.getAssetId() != null) {
            _allLabels.put("ns_st_ci", videoData.getAssetId());
        } else if (videoData.getVideoId() != null) {
            _allLabels.put("ns_st_ci", videoData.getVideoId());
        }

        Metadata metadata = videoData.getMetadata();

        if (metadata != null) {
            // Determine what this video is called
            if (!TextUtils.isEmpty(metadata.getTitle())) {
                _allLabels.put("ns_st_ep", metadata.getTitle());
            }

            if (!TextUtils.isEmpty(metadata.getUrl())) {
                _allLabels.put("ns_st_cu", metadata.getUrl());
            }

            // Determine the length of the video
            if (metadata.getEntitlement().getIsLive()) {
                _allLabels.put("ns_st_cl", "0");
            } else if (metadata.getDuration() != null && metadata.getDuration().intValue() > 0) {
                String duration = String.valueOf(metadata.getDurationInMilliseconds());
                _allLabels.put("ns_st_cl", duration);
            }

            // The type of content: live or video
            if (metadata.getEntitlement().getIsLive()) {
                _allLabels.put("ns_st_ty", "live");
            } else {
                _allLabels.put("ns_st_ty", "video");
            }
        }

        // Add the advertising id to labels
        if(_googleAdId != null){
            _allLabels.put("sko_idfa", _googleAdId);
        }

        // Custom fields are put after the standard labels, so one with the same key as a standard
        // label replaces it.
        if (metadata != null && metadata.getComScoreMetadata() != null && metadata.getComScoreMetadata().getCustomFields() != null) {
            for (Pair pair : metadata.getComScoreMetadata().getCustomFields()) {
                ((ConcurrentHashMap) _allLabels).put(pair.first, pair.second);
            }

            TreeLogger.logError("Added " + metadata.getComScoreMetadata().getCustomFields().size() + " additional custom fields.");

        } else {
            TreeLogger.logWarning("No comScore metadata for the video '" + videoData.getVpaKey() + "', " +
                    "because none provided. Tracking will work, but will have no additional custom metadata.");
        }


        // The finished map goes to the library as its labels, and a playback session that already
        // exists also receives it through setAsset.
        _streamingAnalytics.setLabels(_allLabels);

        if (_streamingAnalytics.getPlaybackSession() != null) {
            _streamingAnalytics.getPlaybackSession().setAsset(_allLabels);
        }
    }


    /**
     * Sends play only when no play went out since the last pause or end; for example two type 3
     * events at 10000 ms and then type 4 at 15000 ms send one play at 10000 and one pause at
     * 15000.
     */
    private void _notifyPlay(long position) {
        if (_streamingAnalytics != null) {
            if (!_didSendPlayEvent) {
                _didSendPlayEvent = true;
                _streamingAnalytics.notifyPlay(_determinePosition(position));
            }
        }
    }

    /**
     * Pause is always sent and clears the play flag so the next play goes out.
     */
    private void _notifyPause(long position) {
        if (_streamingAnalytics != null) {
            _didSendPlayEvent = false;
            _streamingAnalytics.notifyPause(_determinePosition(position));
        }
    }

    /**
     * Sets the end flag for event type 24's check and clears the play flag so a later play is not
     * dropped.
     */
    private void _notifyEnd(long position) {
        if (_streamingAnalytics != null) {
            _didSendEndEvent = true;
            _didSendPlayEvent = false;
            _streamingAnalytics.notifyEnd(_determinePosition(position));
        }
    }

    /**
     * With ns_st_li "1", a position of 125000 ms is reported as 0; for any other video the
     * position passes through unchanged.
     */
    private long _determinePosition(long position) {
        if (_allLabels != null && _allLabels.get("ns_st_li") != null) {
            if (_allLabels.get("ns_st_li").equals("1")) {
                // Always report live streams on position `0`.
                return 0;
            }
        }

        return position;
    }
}
