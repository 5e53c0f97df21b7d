// Stand-in for the Ericsson EMP client SDK (not served): called members only. It renders and decodes nothing.
package net.ebstv.emp;

import android.content.Context;

import com.azuki.android.imc.IMCConf;

/**
 * A client of the EMP backend for one customer group and business unit.
 */
public class EMPClient {
    private final String baseUrl;
    private final String customerGroup;
    private final String businessUnit;
    private final IMCConf playbackConfig = new IMCConf();
    private String authenticationToken;
    private ImcPlaybackArguments arguments;

    public EMPClient(Context context, String baseUrl, String customerGroup, String businessUnit) {
        this.baseUrl = baseUrl;
        this.customerGroup = customerGroup;
        this.businessUnit = businessUnit;
    }

    public void setAuthenticationToken(String token) {
        authenticationToken = token;
    }

    public void initializeManually(ImcPlaybackArguments arguments) {
        this.arguments = arguments;
    }

    public ImcPlaybackArguments getArguments() {
        return arguments;
    }

    public IMCConf getPlaybackConfig() {
        return playbackConfig;
    }
}
