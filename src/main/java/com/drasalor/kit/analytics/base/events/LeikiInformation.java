/*
 * Type with no fields or methods; Event declares a field of it.
 */
package com.drasalor.kit.analytics.base.events;

public class LeikiInformation {
}
