/*
 * Copies playback settings from PlayData into a new ImcPlaybackArguments, using the play URL as
 * the asset id.
 */
package nl.zallevel.player.helper;

import net.ebstv.emp.ImcPlaybackArguments;

import nl.zallevel.player.metadata.EdrmConfigData;
import nl.zallevel.player.metadata.PlayData;

public class IMCPlaybackHelper {

    public static ImcPlaybackArguments getIMCPlaybackArguments(String inPlayUrl, PlayData inPlayData) {
        ImcPlaybackArguments args = new ImcPlaybackArguments();
        // assetId comes from the caller's URL, not from PlayData.
        args.assetId = inPlayUrl;
        args.entitlementType = inPlayData.getEntitlementType();
        args.isLive = inPlayData.getLive();
        args.rwEnabled = inPlayData.getRwEnabled();
        args.ffEnabled = inPlayData.getFfEnabled();
        args.timeshiftEnabled = inPlayData.getTimeshiftEnabled();
        args.productId = inPlayData.getProductId();
        args.playToken = inPlayData.getPlayToken();
        args.mediaLocator = inPlayData.getMediaLocator();
        args.playSessionId = inPlayData.getPlaySessionId();

        // The EDRM fields are filled only when PlayData carries a config; otherwise adParameter,
        // ownerUid, userToken and requestUrl keep whatever defaults ImcPlaybackArguments gives
        // them.
        if (inPlayData.hasEdrmConfig()) {
            EdrmConfigData config = inPlayData.getEdrmConfig();
            args.adParameter = config.getAdParameter();
            args.ownerUid = config.getOwnerId();
            args.userToken = config.getUserToken();
            args.requestUrl = config.getRequestUrl();
        }

        return args;
    }
}
