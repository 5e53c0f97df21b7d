/*
 * Notified with the new connected state when the network changes.
 */
package net.ixrino;

public interface NetworkChangeListener {
	public void onNetworkChanged(boolean connected);
}
