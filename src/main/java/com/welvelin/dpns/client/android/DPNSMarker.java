/*
 * Declares an empty marker interface with no methods; a type opts in just by implementing it.
 */
package com.welvelin.dpns.client.android;

public interface DPNSMarker {
}
