/* Stand-in for the Krux SDK event aggregator (obfuscated names, no package serves it): called members only. */
package com.krux.androidsdk.aggregator;

/** Receives the user's audience segments, comma separated. */
public interface d_2 {
    void a(String segments);
}
