/*
 * Fixed set of placement kinds: notification, action and banner.
 */
package nl.mirofen.android.lib.models.placements;

public enum PlacementType {
	
	NOTIFICATION,
	ACTION,
	BANNER;

}
