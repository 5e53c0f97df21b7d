/*
 * Computes the column geometry of an editorial grid from a display width and a scale factor, and
 * turns its dp metrics into pixels. The constructors call reset for fixed defaults: 300 by 250
 * cells and spacing of 10. computeColumns then derives the column count, border spacing and total
 * width, and its fractional result becomes cellScaling. Most pixel getters multiply a dp value by
 * cellScaling through scale and then convert with Util.dpToPx, so they follow the last
 * updateScaling call.
 */
package editorial;

import android.content.Context;
import android.graphics.Rect;

import app.config.AppConfig;
import nl.mirofen.android.lib.Util;

public class ColumnLayoutInfo {
	/**
	 * 145 and 120 equal the half-cell width and half-cell height that reset assigns; getSpacingPx
	 * picks one of them.
	 */
	public static final int WIDE_CELL_DP = (int) (Math.round(145.0));

	public static final int NARROW_CELL_DP = (int) (Math.round(120.0));
	public boolean halfColumns = false;
	public double displayWidth;
	public double borderSpacing;
	public double itemSpacing;
	public double cellScaling;
	public int numColumns;
	public double cellWidth;
	public double halfCellWidth;
	/**
	 * After computeColumns runs with a positive width, this equals displayWidth minus both border
	 * spacings.
	 */
	public double totalWidth = 0.0;
	private double cellHeight;
	private double halfCellHeight;
	public boolean wideLayout = false;
	public int columnSpan;

	/**
	 * reset must run first because it zeroes displayWidth; without a scale factor, cellScaling
	 * stays at 1.0.
	 */
	public ColumnLayoutInfo(int displayWidth) {
		reset();
		this.displayWidth = displayWidth;
	}

	public ColumnLayoutInfo(int displayWidth, double scaleFactor) {
		reset();
		this.displayWidth = displayWidth;
		updateScaling(scaleFactor);
	}

	public void reset() {
		halfColumns = false;
		displayWidth = 0.0;
		borderSpacing = 0.0;
		cellScaling = 1.0;
		numColumns = 0;
		columnSpan = 0;
		cellWidth = 300.0;
		halfCellWidth = 145.0;
		cellHeight = 250.0;
		halfCellHeight = 120.0;
		borderSpacing = 10.0;
		itemSpacing = 10.0;
	}

	@Override
	public ColumnLayoutInfo clone() {
		ColumnLayoutInfo copy = new ColumnLayoutInfo((int) this.displayWidth);
		copy.displayWidth = displayWidth;
		copy.halfColumns = halfColumns;
		copy.borderSpacing = borderSpacing;
		copy.itemSpacing = itemSpacing;
		copy.cellScaling = cellScaling;
		copy.columnSpan = columnSpan;
		copy.cellWidth = cellWidth;
		copy.cellHeight = cellHeight;
		copy.numColumns = numColumns;
		copy.wideLayout = wideLayout;
		copy.totalWidth = totalWidth;
		
		return copy;
	}

	/**
	 * Each coordinate and extent is multiplied by scaleFactor and rounded to an int before the
	 * rectangle is built, e.g. x 10.4 at factor 2 gives 21.
	 */
	public Rect cellBounds(double scaleFactor, double x, double y, float width, float height) {
		int ix = (int) Math.round(x * scaleFactor);
		int iy = (int) Math.round(y * scaleFactor);
		int iwidth = (int) Math.round(width * scaleFactor);
		int iheight = (int) Math.round(height * scaleFactor);
		return Util.createRect(ix, iy, iwidth, iheight);
	}

	public void updateScaling(double scaleFactor) {
		cellScaling = computeColumns(scaleFactor);
	}

	/**
	 * Example with displayWidth 1080 and scaleFactor 1.5: numColumns is ceil(1.5)=2 and
	 * borderSpacing is 15. The scaled cell width is 450, so columns = (1080-30)/(450+10) ≈ 2.283.
	 * halfColumns becomes true and wideLayout becomes true.
	 */
	public double computeColumns(double scaleFactor) {
		double columns = 1.0;

		// For a zero or negative width no field is touched and 1.0 is returned, so updateScaling
		// leaves cellScaling at 1.0.
		if (1.0 * this.displayWidth > 0) {
			this.numColumns = (int) Math.ceil(scaleFactor);

			double scaledBorderSpacing = scaleFactor * 10.0;

			this.borderSpacing = scaledBorderSpacing;

			double scaledCellWidth = scaleFactor * this.cellWidth;

			columns = (1.0 * this.displayWidth - 2 * this.borderSpacing) / (scaledCellWidth + (this.numColumns - 1) * this.itemSpacing);

			// Because columns already divides by the same per-column width, this product folds
			// back to displayWidth minus 2·borderSpacing.
			this.totalWidth = scaledCellWidth * columns + (this.numColumns - 1) * this.itemSpacing * columns;

			// Math.round returns a long here, so any fractional scale factor such as 1.5 sets this
			// flag.
			this.halfColumns = (scaleFactor != Math.round(scaleFactor));

			this.wideLayout = (columns >= 1.15 && this.numColumns > 1);
		} else {
			boolean isBeta = AppConfig.IS_BETA;
		}

		return columns;
	}

	public int getBorderSpacingPx(Context context) {
		return Util.dpToPx(context, (float) this.scale(this.borderSpacing));
	}

	/**
	 * Passing true selects halfCellHeight (120 dp by default) instead of cellHeight.
	 */
	public int getCellHeightPx(Context context, boolean wide) {
		return Util.dpToPx(context, (float) this.scale(wide ? this.halfCellHeight : this.cellHeight));
	}

	public int getItemSpacingPx(Context context) {
		return Util.dpToPx(context, (float) this.scale(this.itemSpacing));
	}

	public int getCellWidthPx(Context context, boolean wide) {
		return Util.dpToPx(context, (float) this.scale(wide ? this.halfCellWidth : this.cellWidth));
	}
	
	/**
	 * Unlike getMediumPx, this converts 115 dp to pixels first and scales the pixel value
	 * afterwards.
	 */
	public int getCompactPx(Context context) {
		return (int) Math.round(scale(Util.dpToPx(context, 115)));
	}
	
	public int getMediumPx(Context context) {
		return Util.dpToPx(context, (float)scale(140));
	}
	
	public int getLargePx(Context context) {
		return Util.dpToPx(context, (float)scale(250));
	}
	
	public int getXLargePx(Context context) {
		return Util.dpToPx(context, (float)scale(300));
	}
	
	public int getDefaultPx(Context context) {
		return getLargePx(context);
	}
	
	public int getMediumPxRounded(Context context) {
		return (int) Math.round(scale(Util.dpToPx(context, 140)));
	}
	public int getSpacingPx(Context context, boolean wide){
		return (int) Math.round(scale(Util.dpToPx(context, wide ? WIDE_CELL_DP : NARROW_CELL_DP)));
	}
	
	/**
	 * Example: with cellScaling 2.283, a 10 dp spacing becomes 22.83 before any dp-to-pixel
	 * conversion.
	 */
	public double scale(double px){
		return cellScaling *px;
	}
	
	@Override
	public String toString(){
		StringBuilder s = new StringBuilder();
		s.append("[");
		s.append("VMColumnLayoutInfo");
		s.append(" displayWidth=");
		s.append(this.displayWidth);
		s.append(", numColumns=");
		s.append(numColumns);
		s.append(", halfColumns=");
		s.append(halfColumns?"YES":"NO");
		s.append(", borderSpacing=");
		s.append(this.borderSpacing);
		s.append(", cellScaling=");
		s.append(this.cellScaling);
		s.append("]");
		
		return s.toString();
	}
}
