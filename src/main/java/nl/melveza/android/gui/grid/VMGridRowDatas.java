/*
 * Tracks, for one channel, which time spans are already covered, as a list of GridTimeRange start
 * and end pairs. getRange reports the part of a requested span still missing, so only that part
 * needs loading. add records a span by widening existing entries or appending a new one, then
 * mergeOverlaps folds entries that share or cross edges. add and mergeOverlaps change the list
 * while holding mSync.
 */
package nl.melveza.android.gui.grid;

import java.util.ArrayList;
import java.util.List;

public class VMGridRowDatas extends ArrayList<GridTimeRange> {
	private static final long serialVersionUID = 8970077802588402982L;
	
	protected static final String TAG 		= "VMGridRowDatas";
	protected static final boolean DEBUG	= false;
	
	protected String mChannelId = null;
	
	private final Object mSync = new Object();
	
	public VMGridRowDatas(String channelId) {
		mChannelId = channelId;
	}
	
	/**
	 * Fields left at 0 mean not found and fall back to the requested bounds below. Example with
	 * one entry 100..200: a request for 150..300 yields 200..300, while 120..180 yields null.
	 */
	public GridTimeRange getRange(long start, long end) {
		GridTimeRange range 	= new GridTimeRange(0L, 0L);
		
		int size = this.size();
		if (size == 0) {
			range.start = start;
			range.end	= end;
		}
		else if (size == 1) {
			GridTimeRange first = this.get(0);
			
			// check if nothing to do
			if ((first.start <= start && first.end >= end)) {
				return null;
			}
			else if (start < first.start && end > first.end) {
				range.start = start;
				range.end	= end;
			}
			else if (start > first.start && start < first.end && end > first.end) {
				range.start = first.end;
				range.end	= end;
			}
		}
		else if (size > 1) {
			// we have at least two entries, so it should be possible to find one or more non-overlapping range
			for (int i = 0; i < size; i++) {
				GridTimeRange t = this.get(i);
				// Example with entries 100..200 and 300..400 and a request for 150..350: the first
				// entry contains 150, so the gap starts at 200; the second contains 350, so it
				// ends at 300, giving 200..300.
				if (t.end >= start && t.start <= start && range.start == 0L) {
					range.start = t.end;	// found first gap
				}
				
				if (range.start > 0L && range.end == 0L && end >= t.start && end < t.end) {
					range.end = t.start;
					break;
				}
			}
		}
		
		
		if (range.start == 0L) 	{
			range.start = start;
		}
		if (range.end == 0L)	{
			range.end = end;
		}
		
		// end before start: request half a day (in seconds) from the start
		if (range.start > range.end) {
			range.end = range.start + 43200L;
		}
		
		return range;
	}
	
	
	
	private boolean mergeOverlaps() {
		boolean changed = false;

		synchronized (mSync) {

			// Each pass stops at its first change and starts over, because a removal shifts
			// indexes and size; looping ends after a pass with no change, and fewer than two
			// entries returns at once.
			do {
				int size = this.size();
				if (size < 2) {
					return false;
				}
				changed = false;

				for (int i = 0; i < size && !changed; i++) {
					GridTimeRange ri = this.get(i);

					for (int j = 0; j < size; j++) {
						if (j != i) {
							GridTimeRange rj = this.get(j);
							if (ri.end == rj.end && ri.start < rj.start) {
								this.remove(rj);
								changed = true;
								break;
							}
							else if (ri.end == rj.end && rj.start < ri.start) {
								ri.start = rj.start;
								this.remove(rj);
								changed = true;
								break;
							}
							else if (ri.start == rj.start && rj.end <= ri.end) {
								this.remove(rj);
								changed = true;
								break;
							}
							else if ((ri.end >= rj.start && ri.start < rj.start && ri.end < rj.end)) {
								// Example: 100..200 and 150..300 become a single 100..300 entry.
								ri.end = rj.end;
								this.remove(rj);
								changed = true;
								break;
							}
						}
					}
				}
			} while (changed == true);
		}

		return changed;
	} 
	
	public int add(long start, long end) {
		List<GridTimeRange> indexes = new ArrayList<GridTimeRange>();
		
		synchronized(mSync) {
			int size = this.size();
			for (int i = 0; i < size; i++) {
				GridTimeRange r = this.get(i);
				// Only strict containment skips the add; a span sharing an edge with an entry goes
				// through the widening logic.
				if (start > r.start && end < r.end) {
					return size();	// range is contained, no need to add
				}
				else if (start < r.start && indexes.size() == 0) {
					// indexes collects the first entry starting after start, then any later
					// entries that start before it.
					indexes.add(r);
				}
				else if (r.start < start && indexes.size() > 0) {
					indexes.add(r);
				}	
			}
			
			GridTimeRange range = null;
			if (indexes.size() > 0) {
				range = indexes.get(0);
			}
			
			// Example: with 100..200 stored, add(50, 150) widens it to 50..200 and returns 1.
			if ((indexes.size() == 1 	&& 
					( (start < range.start && end > range.start && end < range.end)	||
					(end > range.end && start > range.start && start < range.end)))) {
				
				if (start < range.start)	{ range.start = start; }
				if (end > range.end)		{ range.end = end; 	   }
			}	
			else if (indexes.size() > 1) {
				size = indexes.size();
				
				GridTimeRange previous = indexes.get(0);
				if (start < previous.start) { 
					previous.start = start;
				}
				
				if (size > 2) {
					for (int i = 1, e = size-2; i < e; i++) {
						GridTimeRange r = indexes.get(i);
						r.start = previous.end;
						previous = r;
					}
				}
				
				previous = indexes.get(size-1);
				if (end > previous.end) {
					previous.end = end;
				}
			}
			else {
				// Also reached when the single collected entry does not overlap: with 100..200
				// stored, add(10, 20) appends a separate 10..20 entry.
				this.add(new GridTimeRange(start, end));
			}	
		}
		
		mergeOverlaps();
		
		return this.size();
	}
}
