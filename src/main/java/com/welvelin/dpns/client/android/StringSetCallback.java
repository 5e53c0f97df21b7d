package com.welvelin.dpns.client.android;

import java.util.Set;

/**
 * A callback which provides a set of string values.
 */
public interface StringSetCallback extends ResultCallback<Set<String>> {

}
