/* Stand-in for the Krux SDK event aggregator (obfuscated names, no package serves it): called members only. */
package com.krux.androidsdk.aggregator;

/** Optional SDK preferences given at initialisation. */
public class b_2 {
}
