package app.core;

import app.config2.ConfigStore;
import nl.mirofen.android.lib.models.user.VMAccessLevel;

/**
 * Class that contains the access levels used by the app
 */
public class AccessLevels {

    private VMAccessLevel anonymousLevel = VMAccessLevel.anonymous();
    private VMAccessLevel basicLevel = VMAccessLevel.basic();

    /**
     * activeLevel, lastLevel and lastKnownLevel start as the same basicLevel instance. updateFrom
     * replaces lastLevel and lastKnownLevel but never activeLevel.
     */
    public VMAccessLevel activeLevel = basicLevel;

    /**
     * Level of magazine subscriber
     */
    public VMAccessLevel subscriberLevel = VMAccessLevel.subscriber();

    /**
     * Level of trial series
     */
    public VMAccessLevel trialLevel = VMAccessLevel.trial();

    public VMAccessLevel mobileLevel = VMAccessLevel.basic();

    public VMAccessLevel webLevel = VMAccessLevel.subscriber();

    public VMAccessLevel tabletLevel = VMAccessLevel.basic();

    public VMAccessLevel adLevel = VMAccessLevel.advertising();

    /**
     * Level of editorial Share
     */
    public VMAccessLevel newsLevel = VMAccessLevel.trial();

    /**
     * Level of Platform Videos
     */
    public VMAccessLevel videoLevel = VMAccessLevel.trial();

    /**
     * Level of user setting
     */
    public VMAccessLevel radioLevel = VMAccessLevel.registered();

    /**
     * Level of watchlist
     */
    public VMAccessLevel podcastLevel = VMAccessLevel.registered();

    /**
     * Level of favorite
     */
    public VMAccessLevel archiveLevel = VMAccessLevel.registered();

    public VMAccessLevel eventLevel = VMAccessLevel.trial();

    /**
     * Level of News Panel
     */
    public VMAccessLevel lastLevel = basicLevel;

    /**
     * Level of Magazine Panel
     */
    public VMAccessLevel lastKnownLevel = basicLevel;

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
            subscriberLevel = configData.getMagazineAccessLevel();
            // Field names do not match their config sources: mobileLevel takes the person level,
            // webLevel the review level, tabletLevel the home panel and adLevel the missed panel.
            // Keep each field paired with the same getter when renaming.
            trialLevel = configData.getSeriesAccessLevel();
            mobileLevel = configData.getPersonAccessLevel();
            webLevel = configData.getReviewAccessLevel();
            tabletLevel = configData.getHomePanelAccessLevel();
            adLevel = configData.getMissedPanelAccessLevel();
            newsLevel = configData.getEditorialSharingAccessLevel();
            videoLevel = configData.getPlatformAccessLevel();
            radioLevel = configData.getUserSettingsAccessLevel();
            podcastLevel = configData.getWatchlistAccessLevel();
            archiveLevel = configData.getFavoritesAccessLevel();
            eventLevel = configData.getEditorialAccessLevel();
            lastLevel = configData.getNewsPanelAccessLevel();
            lastKnownLevel = configData.getMagazinePanelAccessLevel();
        }
    }
}
