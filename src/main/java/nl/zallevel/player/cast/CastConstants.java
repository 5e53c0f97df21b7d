/*
 * Holds the Cast receiver application id used by the options provider.
 */
package nl.zallevel.player.cast;

public class CastConstants {

    public static final String CAST_APP_ID = "CC1AD845";

}
