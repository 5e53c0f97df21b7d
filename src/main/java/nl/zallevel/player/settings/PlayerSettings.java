/*
 * Carries one player configuration as plain mutable properties: each field has a getter that
 * returns it as stored and a setter that replaces it, with no checks, defaults or derived values.
 * The boxed Boolean and Integer fields start as null, so a reader can tell a setting that was
 * never set from false or zero. The three float fields start at 0 and cannot show that difference.
 */
package nl.zallevel.player.settings;

import nl.zallevel.player.configuration.Theme;

import org.json.JSONObject;

/**
 * The player configuration loaded for a consumer id (see ConfigurationDataRequest). showHeaderInitially
 * stays null when the configuration leaves it out.
 */
public class PlayerSettings {

    /**
     * Elements of the player whose look a configuration may override.
     */
    public enum Overrides {
        HEADER,
        FOOTER,
        CONTROLS
    }

    private String _id;
    private Boolean _autoPlay;
    private Boolean _autoPlayTvod;
    private Boolean _autoHide;
    private Boolean _autoMute;
    /**
     * Kept apart from the fullscreen theme: setting one never changes the other, so a
     * configuration may give only one of them.
     */
    private Theme _normalAppearanceTheme;
    private Theme _fullscreenAppearanceTheme;
    private Boolean _showThumb;
    private Boolean _showRating;
    private Boolean _showNicam;
    private Boolean _showTitle;
    private Boolean _showControls;
    private Boolean _showPlaylist;
    /**
     * Separate from _showHeaderInitially: each has its own setter, and neither is derived from the
     * other.
     */
    private Boolean _showHeader;
    private Boolean _showVideoDuration;
    private String _endScreen;
    private Boolean _showHeaderInitially;
    /**
     * The three sneak-peak values are primitive floats, so an unset value reads as 0.0f, and
     * callers cannot tell an omitted setting from an explicit zero.
     */
    private float _sneakPeakPercentage;
    private float _sneakPeakMinRemaining;
    private float _sneakPeakMaxRemaining;
    /**
     * Boxed like the Boolean flags, so null marks an unset limit; unboxing it to int while it is
     * null throws.
     */
    private Integer _maxBandwidthBps;
    /**
     * Account and policy ids are kept as the strings given; no format is checked here.
     */
    private String _brightcoveAccountId;
    private String _brightcovePolicyId;
    /**
     * The setter keeps the given JSONObject reference without copying it, so later changes to that
     * object show through getRawFormat.
     */
    private JSONObject _rawFormat;

    public String getId() {
        return _id;
    }

    public void setId(String value) {
        _id = value;
    }

    /**
     * Returns the boxed value, so using it directly in an if or assigning it to a boolean throws
     * NullPointerException while it is still unset.
     */
    public Boolean getAutoPlay() {
        return _autoPlay;
    }

    public void setAutoPlay(Boolean value) {
        _autoPlay = value;
    }

    public Boolean getAutoPlayTvod() {
        return _autoPlayTvod;
    }

    public void setAutoPlayTvod(Boolean value) {
        _autoPlayTvod = value;
    }

    public Boolean getAutoHide() {
        return _autoHide;
    }

    public void setAutoHide(Boolean value) {
        _autoHide = value;
    }

    public Boolean getAutoMute() {
        return _autoMute;
    }

    public void setAutoMute(Boolean value) {
        _autoMute = value;
    }

    public Theme getNormalAppearanceTheme() {
        return _normalAppearanceTheme;
    }

    public void setNormalAppearanceTheme(Theme value) {
        _normalAppearanceTheme = value;
    }

    public Theme getFullscreenAppearanceTheme() {
        return _fullscreenAppearanceTheme;
    }

    public void setFullscreenAppearanceTheme(Theme value) {
        _fullscreenAppearanceTheme = value;
    }

    public Boolean getShowThumb() {
        return _showThumb;
    }

    public void setShowThumb(Boolean value) {
        _showThumb = value;
    }

    public Boolean getShowRating() {
        return _showRating;
    }

    public void setShowRating(Boolean value) {
        _showRating = value;
    }

    public Boolean getShowNicam() {
        return _showNicam;
    }

    public void setShowNicam(Boolean value) {
        _showNicam = value;
    }

    public Boolean getShowTitle() {
        return _showTitle;
    }

    public void setShowTitle(Boolean value) {
        _showTitle = value;
    }

    public Boolean getShowControls() {
        return _showControls;
    }

    public void setShowControls(Boolean value) {
        _showControls = value;
    }

    public Boolean getShowPlaylist() {
        return _showPlaylist;
    }

    public void setShowPlaylist(Boolean value) {
        _showPlaylist = value;
    }

    public Boolean getShowHeader() {
        return _showHeader;
    }

    public void setShowHeader(Boolean value) {
        _showHeader = value;
    }

    public Boolean getShowVideoDuration() {
        return _showVideoDuration;
    }

    public void setShowVideoDuration(Boolean value) {
        _showVideoDuration = value;
    }

    public String getEndScreen() {
        return _endScreen;
    }

    public void setEndScreen(String value) {
        _endScreen = value;
    }

    public Boolean getShowHeaderInitially() {
        return _showHeaderInitially;
    }

    /**
     * Passing null restores the state of a configuration that left the key out.
     */
    public void setShowHeaderInitially(Boolean value) {
        _showHeaderInitially = value;
    }

    public float getSneakPeakPercentage() {
        return _sneakPeakPercentage;
    }

    /**
     * Any float is accepted here, including negatives or values above 100; no range is enforced.
     */
    public void setSneakPeakPercentage(float value) {
        _sneakPeakPercentage = value;
    }

    public float getSneakPeakMinRemaining() {
        return _sneakPeakMinRemaining;
    }

    public void setSneakPeakMinRemaining(float value) {
        _sneakPeakMinRemaining = value;
    }

    public float getSneakPeakMaxRemaining() {
        return _sneakPeakMaxRemaining;
    }

    public void setSneakPeakMaxRemaining(float value) {
        _sneakPeakMaxRemaining = value;
    }

    public Integer getMaxBandwidthBps() {
        return _maxBandwidthBps;
    }

    /**
     * Accepts null, which resets the limit to unset.
     */
    public void setMaxBandwidthBps(Integer value) {
        _maxBandwidthBps = value;
    }

    public String getBrightcoveAccountId() {
        return _brightcoveAccountId;
    }

    public void setBrightcoveAccountId(String value) {
        _brightcoveAccountId = value;
    }

    public String getBrightcovePolicyId() {
        return _brightcovePolicyId;
    }

    public void setBrightcovePolicyId(String value) {
        _brightcovePolicyId = value;
    }

    public JSONObject getRawFormat() {
        return _rawFormat;
    }

    public void setRawFormat(JSONObject value) {
        _rawFormat = value;
    }
}
