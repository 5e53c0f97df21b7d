/*
 * Maps a player environment to base URLs read from string resources; any environment other than
 * TEST and ACCEPTANCE falls through to the production value.
 */
package nl.zallevel.player.helper;

import android.content.Context;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.KijkPlayerConfiguration;

public class URLHelper {

    public static String getBaseUrl(Context inContext, KijkPlayerConfiguration.Environment inEnvironment) {
        String baseUrl;
        // A null environment makes this switch throw NullPointerException.
        switch (inEnvironment) {
            case TEST:
                baseUrl = inContext.getString(R.string.test_base_url);
                break;
            case ACCEPTANCE:
                baseUrl = inContext.getString(R.string.acc_base_url);
                break;
            default:
                baseUrl = inContext.getString(R.string.prod_base_url);
                break;
        }
        // The setting ellano.player.url points every environment at the player API of this machine.
        return System.getProperty("ellano.player.url", baseUrl);
    }

    /**
     * Unlike getBaseUrl, TEST here resolves to the production EMP URL and only ACCEPTANCE uses
     * staging; no system property overrides the result.
     */
    public static String getEMPBaseUrl(Context inContext, KijkPlayerConfiguration.Environment inEnvironment) {
        String baseUrl;
        switch (inEnvironment) {
            case TEST:
                baseUrl = inContext.getString(R.string.prod_emp_url);
                break;
            case ACCEPTANCE:
                baseUrl = inContext.getString(R.string.stag_emp_url);
                break;
            default:
                baseUrl = inContext.getString(R.string.prod_emp_url);
                break;
        }
        return baseUrl;
    }

}
