/*
 * Fills a flow layout with one platform button for each playable source of a detail collectable.
 * updateFromCollectable looks up the user's platforms from the item's video URLs and matches them
 * against the item's video elements. For each match it builds a video link from the settings store
 * by item type and adds a MissedAndLiveEntry. When tapped, an entry checks the user's access level
 * and either asks for access or broadcasts a play request through ChangeEventsManager.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import collectable.CollectablePanel;

import app.config.AppConfig;

import app.config2.ConfigStore;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.elements.VMVideoElement;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.melveza.android.gui.VMFlowLayout;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class MissedAndLiveInnerView extends VMFlowLayout implements CollectablePanel {


    public static final String TAG = "MissedAndLivePanel";
    private static final String TESTING_PROGRAM_NAME = "Unnamed program";

    public MissedAndLiveInnerView(Context context) {
        this(context, null, 0);
    }

    public MissedAndLiveInnerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MissedAndLiveInnerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalSpacing(8);
        setVerticalSpacing(4);
    }


    private LinearLayout mInnerWrap = null;
    private ChangeEventsManager.VideoPlayInfo mExternalInfo = null;

    /**
     * Returns true only when at least one entry was added. It returns false when data is not a
     * detail, has no video elements, or has no platform with a matching active element.
     */
    public boolean updateFromCollectable(VMCollectable data) {

        if (!(data instanceof VMCollectableDetail)) {
            return false;
        }

        VMCollectableDetail p = (VMCollectableDetail)data;

        VMVideoElement[] videoElements = p.videoElements;
        int useableVideoElements = 0;


        // These early returns come before removeAllViews, so the old entries stay. Once the views
        // are cleared, a null platform array or no match leaves the layout empty.
        if (videoElements == null || videoElements.length == 0) {
            return false;
        }

        removeAllViews();

        // Get available platforms
        String[] videoUrlStrings = p.getVideoUrls();
        VMPlatform atPlatforms[] = ProfileManager.getInstance().getUser().getPlatformsByIds(videoUrlStrings, false);

        // Entries follow the order of this platform array, not the order of the video elements,
        // and a platform listed twice gets two entries.
        if (atPlatforms != null) {

            final int nrPlatforms = atPlatforms.length;

            for (int i = 0; i < nrPlatforms; i++) {

                final VMPlatform platform = atPlatforms[i];

                if(platform == null){
                    continue;
                }

                VMVideoElement platformVideoElement = null;

                // Look for VideoElement that matches platform
                for (int j = 0; j < videoElements.length; j++) {

                    final VMVideoElement vel = videoElements[j];

                    // An element whose platform is inactive is skipped even when its code matches,
                    // so that platform may end up with no entry.
                    if(vel == null || vel.platform == null || !vel.platform.active){
                        continue;
                    }

                    // The first active element with the same code wins; later ones are never
                    // looked at.
                    if (vel.platform.code.equals(platform.code)) {
                        platformVideoElement = vel;
                        break;
                    }
                }

                if(platformVideoElement == null){
                    continue;
                }


                // Settings are fetched again for each matching platform. In the choice below,
                // isMovie is tested before isSeason and isProgram, so an item reporting more than
                // one type takes the first match.
                ConfigStore settingsVideo = ContentManager.getSettings();

                // Movies use the platform's movie URL, programs use its program URL, and seasons
                // and anything else use its episode URL. The result becomes the entry's
                // videoUrl.
                String videoLabel = data.isMovie() ? settingsVideo.getMovieField(platform.code, platformVideoElement.uri) :
                        (data.isSeason() ? settingsVideo.getEpisodeField(platform.code, platformVideoElement.uri) :
                                (data.isProgram() ? settingsVideo.getProgramField(platform.code, platformVideoElement.uri) : settingsVideo.getEpisodeField(platform.code, platformVideoElement.uri)));

                // Every entry built here uses the overRule constructor with true, so its icon
                // comes from ContentManager.getPlatformCode and it gets the fixed background
                // resource.
                addView(new MissedAndLiveEntry(getContext(),  ((VMCollectableDetail) data).title, platform.code, videoLabel, true));
                useableVideoElements++;

            }
        }

        return useableVideoElements > 0;
    }


    /**
     * Image button for one platform that stores the platform code, video link and program name
     * needed to request playback, and listens to its own clicks.
     */
    public static class MissedAndLiveEntry extends ImageButton implements OnClickListener {


        public final String platformCode;
        public final String videoUrl;
        public final String programName;

        public MissedAndLiveEntry(Context context) {

            // Gives no platform, link or name and drawable 0, through the constructor that removes
            // the background.
            this(context, 0, null, null, null);
        }


        public MissedAndLiveEntry(Context context, String programName, String platformCode, String videoUrl, boolean overRule) {

            super(context);

            this.videoUrl = videoUrl;
            this.platformCode = platformCode;
            this.programName = programName;

            int drawableRes = 0;
            // Without a platform code the drawable stays 0.
            if(platformCode != null){
                drawableRes = ContentManager.getPlatformCode(platformCode, overRule);
            }

            setBackgroundResource(2131230820);
            setImageResource(drawableRes);

            setOnClickListener(this);
        }

        /**
         * Uses the given drawable as it is and removes the background, unlike the overRule
         * constructor.
         */
        public MissedAndLiveEntry(Context context, int drawableRes, String platformCode, String videoUrl, String programName) {

            super(context);

            this.platformCode = platformCode;
            this.videoUrl = videoUrl;
            this.programName = programName;

            setBackgroundResource(0);
            setImageResource(drawableRes);

            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Access is checked at click time against the current user, so a user who gains access
            // after the entry was built can play without a rebuild.
            final VMAccessLevel accessLevel = AppConfig.accessLevels.platform;
            final boolean userHasAccess = ProfileManager.getInstance().getUser().accessLevel.isAtLeast(accessLevel);

            if (!userHasAccess) {
                VertigoUI.getInstance().requestAccess(accessLevel);
                return;
            }

            // Only reached with enough access. The entry starts nothing itself and hands its
            // stored code, link and name to ChangeEventsManager.
            ChangeEventsManager.VideoPlayInfo info = new ChangeEventsManager.VideoPlayInfo(platformCode, videoUrl, programName);
            ChangeEventsManager.getInstance().notifyVideoPlay(info);
        }




    }

}
