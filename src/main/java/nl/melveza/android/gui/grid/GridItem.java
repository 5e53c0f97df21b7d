/*
 * Wraps one broadcast schedule entry for the grid and keeps its reminder, highlight and replay
 * flags in line with the user's profile. Flags are recomputed only for items built from a content
 * item, and the dirty flag lets callers defer that work to refreshIfDirty.
 */
package nl.melveza.android.gui.grid;

import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.mgr.ProfileManager;
import tv.schedule.GridScheduleData;

public class GridItem {
	
	protected GridScheduleData broadcast = null;
	protected VMBroadcastElement element = null;
	protected VMContentItem 	content 	= null;
	protected boolean dirty = false;
	
	
	public GridItem(VMContentItem item) {
		content     = item;
		broadcast   = GridScheduleData.fromContentItem(content);
		refreshState();
	}
	
	/**
	 * Items built this way have no content item, so refreshState leaves their flags as they are.
	 */
	public GridItem(GridScheduleData broadcast) {
		this.broadcast = broadcast;
	}

	public void refreshIfDirty() {
		if (dirty) {
			refreshState();
			dirty = false;
		}
	}
	
	public void refreshState() {
		if (broadcast == null || content == null) return;
		
		broadcast.isReminderSet = ProfileManager.getInstance().isDetailFavorite(content);
		
		VMDbStore.WatchListItem info = ProfileManager.getInstance().getWatchListInfoForItem(content);
		broadcast.isHighlighted = (info != null);
		// hasReplay needs a watch-list entry whose alertTime is zero or more; a missing entry
		// clears both flags.
		broadcast.hasReplay = (info != null && info.alertTime >= 0);
	}
	
	
	public String getChannelId() {
		if (broadcast != null) return broadcast.id;
		return null;
	}
	
	/**
	 * Half-open interval: with startTime 100 and endTime 200, time 100 is active and time 200 is
	 * not.
	 */
	public boolean isActiveAt(long time) {
		return (broadcast != null && broadcast.startTime <= time && broadcast.endTime > time);
	}

	public void setDirty(boolean state) {
		dirty = state;
	}

	/**
	 * Both bounds are inclusive, unlike isActiveAt.
	 */
	public boolean startsBetween(long start, long end) {
		return (broadcast != null 		&& 
				(broadcast.startTime >= start && broadcast.startTime <= end));
	}
}
