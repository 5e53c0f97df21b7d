// Stand-in for the Ericsson EMP client SDK (not served): called members only. It renders and decodes nothing.
package net.ebstv.emp;

/**
 * What the client needs to play an entitled asset.
 */
public class ImcPlaybackArguments {
    public String assetId;
    public String entitlementType;
    public boolean isLive;
    public boolean rwEnabled;
    public boolean ffEnabled;
    public boolean timeshiftEnabled;
    public String productId;
    public String playToken;
    public String mediaLocator;
    public String playSessionId;
    public String adParameter;
    public String ownerUid;
    public String userToken;
    public String requestUrl;
}
