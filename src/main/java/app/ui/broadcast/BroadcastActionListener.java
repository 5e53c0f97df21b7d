package app.ui.broadcast;

import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;

/**
 * Receives clicks on a broadcast's alert icon and on a watch live button.
 */
public interface BroadcastActionListener {

	/**
	 * Called when the alert icon of a broadcast is clicked.
	 */
	public boolean onAlertClicked(VMBroadcastElement broadcast, boolean remove);

	/**
	 * Called when a watch live button is clicked.
	 */
	public void onWatchLiveClicked();
}
