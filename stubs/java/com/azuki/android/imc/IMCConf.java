// Stand-in for the Azuki IMC player SDK (not served): called members only.
package com.azuki.android.imc;

/**
 * Playback settings of a stream.
 */
public class IMCConf {
    private int maxBandwidth;

    public void setMaxBandwidth(int maxBandwidthKbps) {
        maxBandwidth = maxBandwidthKbps;
    }

    public int getMaxBandwidth() {
        return maxBandwidth;
    }
}
