// Stand-in for the FreeWheel AdManager SDK (not served): called members only.
package tv.freewheel.ad.interfaces;

/**
 * Names and values of the SDK, read through methods as in the real API.
 */
public class IConstants {
    public String ACTIVITY_STATE_DESTROY() { return "ACTIVITY_STATE_DESTROY"; }
    public String ACTIVITY_STATE_PAUSE() { return "ACTIVITY_STATE_PAUSE"; }
    public String ACTIVITY_STATE_RESUME() { return "ACTIVITY_STATE_RESUME"; }
    public String EVENT_AD_COMPLETE() { return "defaultImpression.complete"; }
    public String EVENT_AD_LOADED() { return "adLoaded"; }
    public String EVENT_AD_PAUSE() { return "_pause"; }
    public String EVENT_AD_RESUME() { return "_resume"; }
    public String EVENT_AD_STARTED() { return "defaultImpression"; }
    public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
    public String EVENT_SLOT_ENDED() { return "slotEnded"; }
    public String EVENT_SLOT_STARTED() { return "slotStarted"; }
    public int ID_TYPE_CUSTOM() { return 1; }
    public String INFO_KEY_CUSTOM_ID() { return "customId"; }
    public String INFO_KEY_SUCCESS() { return "success"; }
    public int TIME_POSITION_CLASS_PREROLL() { return 1; }
    public int TIME_POSITION_CLASS_MIDROLL() { return 2; }
    public int TIME_POSITION_CLASS_POSTROLL() { return 3; }
    public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() { return 1; }
    public int VIDEO_ASSET_DURATION_TYPE_EXACT() { return 1; }
    public String VIDEO_STATE_COMPLETED() { return "VIDEO_STATE_COMPLETED"; }
    public String VIDEO_STATE_PAUSED() { return "VIDEO_STATE_PAUSED"; }
    public String VIDEO_STATE_PLAYING() { return "VIDEO_STATE_PLAYING"; }
}
