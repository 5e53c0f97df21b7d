package nl.melveza.android.gui.grid;

/**
 * A span of time in seconds, from start to end. Rows record the spans they have requested with
 * these and widen them as more broadcasts load.
 */
public class GridTimeRange {

	public long start;
	public long end;

	public GridTimeRange(long start, long end) {
		this.start = start;
		this.end = end;
	}
}
