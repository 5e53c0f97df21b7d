package nl.melveza.android.gui.grid;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.core.CrashlyticsLogger;
import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.mgr.ContentManager;
import channels.Channel;
import channels.ChannelRepository;
import tv.schedule.GridScheduleData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

/**
 * One channel row. It tracks the requested spans (ranges) and the cells, and loads broadcasts with
 * at most one request at a time.
 */
public class VMGridBaseRow implements BroadcastRequest.BroadcastCallback, Response.ErrorListener {

	protected int loadedCount   = 0;
	protected int loadIndex 	= 0;
	
	protected final VMGridRowDatas ranges;
	
	protected BroadcastRequest request = null;
	
	protected String channelId 	= null;
	protected Channel channel 	= null;
	protected String label 		= null;
	protected boolean needsRefresh = true;
	protected boolean loading 	= false;
	
	/**
	 * Uses the sign of the long difference instead of casting it to int, which could overflow.
	 */
	private final Comparator<GridScheduleData> startComparator = new Comparator <GridScheduleData> () {
		@Override
		public int compare(GridScheduleData lhs, GridScheduleData rhs) {
			long t = lhs.startTime - rhs.startTime;
			if (t < 0L) {
				return -1;
			}
			else if (t > 0L) {
				return 1;
			}
			else {
				return 0; 
			}
		}
	};
	
	/**
	 * Iteration works on a snapshot, so setAllDirty and getBroadcasts do not fail when cells
	 * changes meanwhile.
	 */
	protected final CopyOnWriteArrayList<GridItem> cells = new CopyOnWriteArrayList<GridItem>();
	protected final ArrayList<String> seenIds = new ArrayList<String>();
	protected final ArrayList<GridScheduleData> broadcasts = new ArrayList<GridScheduleData>();
	
	public VMGridBaseRow(String id) {
		super();
		ranges 		= new VMGridRowDatas(id);
		
		ChannelRepository collection = ContentManager.getInstance().getAssetCollection();
		if (collection != null) {
			channel = collection.getChannel(id);
		}
		channelId = id;
	}
	
	private void resetLoading() {
		request = null;
		loading = false;
	}
	
	@Override
	public void onBroadcastsLoaded(GridTimeRange timeRange, JSONArray broadcasts) {
		
		// The response data is not used here. The row is only marked for refresh, and a new
		// request is allowed.
		resetLoading();
		needsRefresh = true;
	}
	
	/**
	 * Requests the first unloaded span of the 24 hours from dayNightStart; displayStart,
	 * displayEnd and day are not used. Returns false while a load runs or when nothing is left to
	 * load.
	 */
	public boolean requestRange(long displayStart, long displayEnd, long day, 
			long dayNightStart) {
		
		if (loading) {
			return false;
		}
		// Set before the lookup so a second call returns early. Every path that does not start a
		// request clears it again.
		loading = true;
		
		// one day (in seconds) from the start
		long endOfDay = dayNightStart + 86400L;
		GridTimeRange range = getLoadableRange(dayNightStart, endOfDay);
		
		
		if (range != null) {
			requestBroadcasts(range.start, range.end);
		}
		else {
			loading = false;
			return false;
		}
		
		return true;
	}

	public GridTimeRange getLoadableRange(long dayDawnStart, long endOfDay) {
		GridTimeRange range_ = ranges.getRange(dayDawnStart, endOfDay);
		
		// no range left
		if (range_ == null || ( (int)(endOfDay - dayDawnStart) ) == 0 || range_.start == range_.end) {
			return null;
		}
		return range_;
	}
	
	public void clear() {
		loadedCount = 0;
		loadIndex 	= 0;
		needsRefresh= false;
		cells.clear();
		ranges.clear();
		seenIds.clear();
		broadcasts.clear();
	}
	
	public String getChannelId() {
		return channelId;
	}

	/** returns the broadcasts that are present (at the underlying row)
     * from the given date/time on, in form of an array of GridScheduleData
	 * */
	public GridScheduleData[] getBroadcastsAt(long dateTimeInSeconds, int count) {
		return getBroadcasts(dateTimeInSeconds, 0, count);
	}

	/** returns the broadcasts that are present (at the underlying row)
     * from a given date/time, in form of an array of GridScheduleData,
	 * or null while the requested time range has not been loaded yet.
	 @param endTimeInSeconds - end of the period to take into account. If 0 or less,
	 the loaded range is checked for startTimeInSeconds plus 4 hours (14400 s.)
	 and the broadcasts from the one running at startTimeInSeconds on are returned.
	 @param max - at most max + 1 broadcasts are returned; set to -1 for no limit.
	 */
	public GridScheduleData[] getBroadcasts(long startTimeInSeconds, long endTimeInSeconds, int max) {
		GridScheduleData broadcasts_[] = null;
		boolean range = endTimeInSeconds > 0;

		GridTimeRange todo;
		if (range) {
			todo = getLoadableRange(startTimeInSeconds, endTimeInSeconds);
		} else {
			todo = getLoadableRange(startTimeInSeconds, startTimeInSeconds
					+ 14400L);
		}
		
		// check if all broadcasts have loaded
		if (todo == null) {
			// broadcasts and seenIds are reused buffers, rebuilt on each call; the returned array
			// is a new copy.
			broadcasts.clear();
			seenIds.clear();
			int size = cells.size();
			int count = 0;
			for (int i = 0; i < size; i++) {
				if (max == -1 || count < max + 1) {
					GridItem item = cells.get(i);
					if (item == null) continue;
					
	                // broadcast is at a certain time in the schedule of this channel
					if (range) {
	                    // broadcasts in a period of time
						if (item.startsBetween( startTimeInSeconds, endTimeInSeconds ) ) {
							// Duplicate ids are skipped and do not count toward max.
							if (!seenIds.contains(item.broadcast.id)) {
								seenIds.add(item.broadcast.id);
								broadcasts.add(item.broadcast);
							}
							else {
								continue;
							}
						} else continue;
					}
					else if (count == 0) {
						// at first check, we must know that the selected time is within the range of this broadcast
						if (item.isActiveAt( startTimeInSeconds ) && !seenIds.contains(item.broadcast.id)) {
							seenIds.add(item.broadcast.id);
							broadcasts.add(item.broadcast);
						}
						else {
							continue;
						}
					}
					else if (!seenIds.contains(item.broadcast.id)) {
						seenIds.add(item.broadcast.id);
						broadcasts.add(item.broadcast);
					}
					else {
						continue;
					}
					count++;
				}
				else {
					break;
				}
			}
			
			// sort broadcasts
			Collections.sort(broadcasts, startComparator);
			
			
			broadcasts_ = broadcasts.toArray(new GridScheduleData[broadcasts.size()]);
		}
		
		return broadcasts_;
	}

    /**
     * Requests broadcasts for this row from startTime to endTime
     *
     * @param startTime start time of timerange to request broadcasts for
     * @param endTime end time of timerange to request broadcasts for
     */
	public void requestBroadcasts(long startTime, long endTime) {

		// loading is cleared on this early exit because requestRange set it.
		if (channelId == null) { loading = false; return; }

        String dateKey = Util.getDateKeyFromSeconds(startTime);
		// The key holds the date and both bounds, so each span gets its own request key.
		String rangeKey = "grid" + dateKey + "s" + startTime + "e" + endTime;
		
		JSONArray channels = new JSONArray();
		channels.put(channelId);
		
		// Only one request per row. A pending one blocks this call, and loading is cleared so a
		// later call can try again.
		if (request != null) {
			loading = false;
			return; 
		}
		
		GridTimeRange timeRange = new GridTimeRange(startTime, endTime);
		// This row is both the success and the error listener, and both paths call resetLoading.
		request = BroadcastRequest.create(dateKey, channelId, this, this, timeRange);
		EllaNoApp.getInstance().addRequest(request, rangeKey);
	}
	
	public void setAllDirty(boolean state) {
		ListIterator<GridItem> i = cells.listIterator();
		while (i.hasNext()) {
			GridItem item = i.next();
			if (item != null) item.setDirty(state);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		CrashlyticsLogger.logError("VMGridBaseRow",
                "[onErrorResponse] channelId=" + channelId, error);
		// Clears request and loading so the span can be asked for again; ranges is not updated
		// here.
		resetLoading();
	}
}
