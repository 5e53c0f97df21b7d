package app.core;

import app.config2.ConfigStore;
import nl.mirofen.android.lib.models.user.VMAccessLevel;

/**
 * Class that contains the access levels used by the app
 */
public class AccessLevels {

    private VMAccessLevel anonymousLevel = VMAccessLevel.getFree();
    private VMAccessLevel basicLevel = VMAccessLevel.getFree();

    /**
     * defaultLevel, newsPanel and magazinePanel start as the same basicLevel instance. updateFrom
     * replaces newsPanel and magazinePanel but never defaultLevel.
     */
    public VMAccessLevel defaultLevel = basicLevel;

    /**
     * The levels a user needs for the app as a whole (VMUser.hasRequiredAccess,
     * hasMinimumAccess); null means no restriction, and no setting names them.
     */
    public VMAccessLevel requiredLevel = null;
    public VMAccessLevel minimumLevel = null;

    /**
     * Level of magazine subscriber
     */
    public VMAccessLevel magazine = VMAccessLevel.getVeronica();

    /**
     * Level of trial series
     */
    public VMAccessLevel series = VMAccessLevel.getTrial();

    public VMAccessLevel person = VMAccessLevel.getFree();

    public VMAccessLevel review = VMAccessLevel.getVeronica();

    public VMAccessLevel homePanel = VMAccessLevel.getFree();

    public VMAccessLevel missedPanel = VMAccessLevel.getFree();

    /**
     * Level of editorial Share
     */
    public VMAccessLevel editorialSharing = VMAccessLevel.getTrial();

    /**
     * Level of Platform Videos
     */
    public VMAccessLevel platform = VMAccessLevel.getTrial();

    /**
     * Level of user setting
     */
    public VMAccessLevel userSettings = VMAccessLevel.getRegistered();

    /**
     * Level of watchlist
     */
    public VMAccessLevel watchlist = VMAccessLevel.getRegistered();

    /**
     * Level of favorite
     */
    public VMAccessLevel favorites = VMAccessLevel.getRegistered();

    public VMAccessLevel editorial = VMAccessLevel.getTrial();

    /**
     * Level of News Panel
     */
    public VMAccessLevel newsPanel = basicLevel;

    /**
     * Level of Magazine Panel
     */
    public VMAccessLevel magazinePanel = basicLevel;

    /**
     * Updates the access levels from the default values to the values read from the ConfigStore object
     */
    public void updateFrom(ConfigStore configData) {
        // With DEBUG set, the built-in defaults are kept and the ConfigStore is ignored.
        if (AppConfig.DEBUG)
            return;

        // A null ConfigStore leaves every level unchanged. Otherwise each field below is
        // overwritten with the getter's result, with no checks.
        if (configData != null) {

            // Update access levels.
            magazine = configData.getMagazineAccessLevel();
            // Each field takes the level of the config key with its name.
            series = configData.getSeriesAccessLevel();
            person = configData.getPersonAccessLevel();
            review = configData.getReviewAccessLevel();
            homePanel = configData.getHomePanelAccessLevel();
            missedPanel = configData.getMissedPanelAccessLevel();
            editorialSharing = configData.getEditorialSharingAccessLevel();
            platform = configData.getPlatformAccessLevel();
            userSettings = configData.getUserSettingsAccessLevel();
            watchlist = configData.getWatchlistAccessLevel();
            favorites = configData.getFavoritesAccessLevel();
            editorial = configData.getEditorialAccessLevel();
            newsPanel = configData.getNewsPanelAccessLevel();
            magazinePanel = configData.getMagazinePanelAccessLevel();
        }
    }
}
