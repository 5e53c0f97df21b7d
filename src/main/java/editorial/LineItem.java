/*
 * Holds one grid cell: its style, the content it shows, the bounds that the adapter's layout pass
 * assigns, and up to two ad configurations.
 */
package editorial;

import ads.view.AdViewConfig;
import android.graphics.Rect;

public class LineItem {
	public CellStyle style;
	public Object payload;
	/**
	 * Null until the layout pass sets it; cells skipped for a missing style keep it null.
	 */
	public Rect bounds;
	private AdViewConfig primaryAd;
	private AdViewConfig secondaryAd;

	public LineItem(CellStyle style, Rect bounds) {
		this.style = style;
		this.bounds = bounds;
		this.payload = null;
	}
	public LineItem(CellStyle style) {
		this(style, null);
	}
	
	public AdViewConfig getPrimaryAd() {
		return primaryAd;
	}
	
	public AdViewConfig getSecondaryAd() {
		return secondaryAd;
	}
	
	public void setPrimaryAd(AdViewConfig ad) {
		this.primaryAd = ad;
	}
	
	public void setSecondaryAd(AdViewConfig ad) {
		this.secondaryAd = ad;
	}
}
