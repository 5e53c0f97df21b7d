/*
 * Notified when connectivity is enabled or disabled and when its id changes.
 */
package net.ixrino;

public interface ConnectivityCallback {
	void onEnabledChanged(boolean enabled);
	void onIdChanged(String id);

}
