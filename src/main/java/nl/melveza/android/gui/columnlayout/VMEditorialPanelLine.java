package nl.melveza.android.gui.columnlayout;

import java.util.ArrayList;
import java.util.List;

import app.core.AppConfig;

import editorial.CellStyle;
import editorial.ColumnLayoutInfo;
import editorial.EditorialLineAdapter;
import editorial.LineItem;
import editorial.VMColumnLayoutManager;

/**
 * Represents the content of one horizontal line of a column layout.
 */
public class VMEditorialPanelLine extends ArrayList<LineItem> {

	private static final boolean DEBUG = AppConfig.DEBUG;

	/**
	 * These stay -1 until the constructor sets them. The constructor sets both to the line number.
	 */
	private int mLineNumber = -1;
	private int mTotalLines = -1;
	private EditorialLineAdapter mParentAdapter = null;
	private VMColumnLayoutManager mManager = null;

	/**
	 * Widths are measured in columns. An unstyled item counts as 0.5.
	 */
	private double mVolumeOfLine;
	private double mVolumeOfItems;
	private boolean mStandardHeight;

	public VMEditorialPanelLine(VMColumnLayoutManager layoutManager, ColumnLayoutInfo layoutInfo, EditorialLineAdapter adapter, int lineNumber) {

		this(layoutManager, layoutInfo, adapter, lineNumber, false);

	}

	/**
	 * Returns the index of the first item with a null style at or after start, or -1 if there is
	 * none.
	 */
	private static int indexOfUnstyledItem(List<LineItem> items, int start) {

		int count = items.size();
		for (int index = start; index < count; index++) {
			LineItem item = items.get(index);
			if (item.style == null)
				return index;

		}

		return -1;
	}

	/// splits the items into lines; the given list itself is not modified
	public static VMEditorialPanelLine[] buildPanelLinesWithLayout(VMColumnLayoutManager layoutManager, ArrayList<LineItem> items) {

		ArrayList<VMEditorialPanelLine> r = new ArrayList<VMEditorialPanelLine>();
		EditorialLineAdapter adapter = layoutManager.getSettings();
		// The copy is shallow. The caller's list keeps its order, but its items are changed,
		// because reStyle assigns styles to them.
		ArrayList<LineItem> itemsCopy = ((ArrayList<LineItem>) items.clone());
		LineItem currentItem;
		VMEditorialPanelLine currentLine = null;

		// Each pass either removes an item or closes the current line. An item rejected by an
		// empty line is placed on that line alone.
		while (itemsCopy.size() > 0) {
			currentItem = itemsCopy.get(0);

			if (currentLine == null) {

				// start a new line
				currentLine = new VMEditorialPanelLine(layoutManager, layoutManager.getLayoutInfo(), adapter, r.size(), itemsCopy.size() == 1);
			}

			// Check to see if the current item will fit in the currentLine; if it does, add it
			boolean add = currentLine.addItem(currentItem);
			if (add) {
				itemsCopy.remove(0);
			} else {
				// The item could not be added to the line, try the next unstyled item instead
				int index = indexOfUnstyledItem(itemsCopy, 1); // start past the index of the item we just attempted to fill
				// If we find one, then add it
				if (index > -1) {
					add = currentLine.addItem(itemsCopy.get(index));
					if (add)
						itemsCopy.remove(index);

				}
				// An empty line that takes nothing gets the item anyway, on a line of its own
				if (!add && currentLine.isEmpty()) {
					currentLine.add(currentItem);
					itemsCopy.remove(0);
				}

			}

			// If we're as full as we need to be (which could mean we didn't add an item) then close out the current line
			if (add && !currentLine.getIsHalfFull() && !currentLine.getIsFull())
				continue;

			currentLine.reStyle();
			r.add(currentLine);

			currentLine = null;

		}

		// last line needs to be built as well
		if (currentLine != null) {
			currentLine.reStyle();
			r.add(currentLine);

		}

		return r.toArray(new VMEditorialPanelLine[r.size()]);
	}

	/// adds an item to a line (or not, if it doesn't fit)
	/// @return true if the item was added to the line
	public boolean addItem(LineItem item) {

		CellStyle style = item.style;
		// unstyled items take half a column
		double newW = (style != null) ? style.cellScaling : 0.5;

		// For example, a line of 2.5 that already holds 2.0 accepts an unstyled item of 0.5 but
		// rejects a width of 1.0.
		if ((mVolumeOfItems + newW) > mVolumeOfLine)
			return false;

		// on narrow layouts, items of a column or wider don't fit a line with a half column
		boolean wide = getLayoutInfo().wideLayout;
		// A line volume that is not a whole number comes from half columns, for example 3 columns
		// giving 2.5. On narrow layouts such a line takes only items below one column.
		if (!wide && (newW >= 1.0) && (mVolumeOfLine != Math.round(mVolumeOfLine)))
			return false;

		mVolumeOfItems += newW;
		add(item);

		// These style names make the line standard height. That stops it counting as half full and
		// selects the vertical default in reStyle on wide layouts.
		if ((style != null) && (style.name != null) && (style.name.equals("standard") || style.name.equals("standardImage")
				|| style.name.equals("banner") || style.name.equals("advertorial_item") || style.name.equals("editorial_item")
				|| style.name.equals("vertical")))
			mStandardHeight = true;
		return true;
	}

	/// @return true if this is the first shelf of the collection
	public boolean getIsFirst() {
		return (mLineNumber == 0);
	}

	/// @return true if this line is full (for all intents and purposes)
	public boolean getIsFull() {
		// This is exact equality. Sums of halves such as 0.5 and 1.5 add up exactly in double
		// precision.
		return (mVolumeOfItems == mVolumeOfLine);
	}

	/// @return true if this line is exactly half full and not of standard height
	public boolean getIsHalfFull() {
		// For example, a line of volume 3.0 is half full at exactly 1.5.
		double l = mVolumeOfLine / 2.0;
		return !mStandardHeight && (mVolumeOfItems == l);
	}

	/// @return true if this is the last shelf of the collection
	public boolean getIsLast() {
		// The constructor sets mTotalLines to the line number, so this is true until setTotalLines
		// stores another value.
		return (mTotalLines == mLineNumber);
	}

	/// if line is empty, this returns null
	public LineItem[] getItemsAsArray() {

		// An empty line gives null, not an empty array.
		int count = size();
		if (count == 0)
			return null;
		return toArray(new LineItem[count]);
	}

	public ColumnLayoutInfo getLayoutInfo() {

		// This is null without a manager. addItem and reStyle dereference the result, so they
		// require a manager.
		return (mManager != null) ? mManager.getLayoutInfo() : null;
	}

	public int getLineNumber() {
		return mLineNumber;
	}

	public boolean isStandardHeight() {
		return mStandardHeight;
	}

	// gives unstyled items a default style once the line is complete
	public void reStyle() {

		// Only standard-height lines on wide layouts give unstyled items the vertical style. Every
		// other line gives them the horizontal style.
		if (mStandardHeight && getLayoutInfo().wideLayout) {
			int count = size();
			for (int i = 0; i < count; i++) {
				LineItem item = get(i);
				if (item.style == null)
					item.style = CellStyle.getVerticalStyle();
			}
		} else {
			int count = size();
			for (int i = 0; i < count; i++) {
				LineItem item = get(i);
				if (item.style == null)
					item.style = CellStyle.getHorizontalStyle();
			}
		}
	}

	public void setTotalLines(int count) {

		mTotalLines = count;
	}

	public VMEditorialPanelLine(VMColumnLayoutManager layoutManager, ColumnLayoutInfo layoutInfo, EditorialLineAdapter adapter, int lineNumber,
			boolean lastItem) {

		mManager = layoutManager;
		mLineNumber = lineNumber;
		mTotalLines = lineNumber;
		mParentAdapter = adapter;

		boolean halfColumn = layoutInfo.halfColumns;
		double numColumns = layoutInfo.numColumns;

		// For example, 3 columns with half columns give a line volume of 2.5.
		mVolumeOfLine = (halfColumn) ? (numColumns - .5) : numColumns;
		mVolumeOfItems = 0;
		// Half-column layouts start as standard height, so their lines never count as half full.
		mStandardHeight = halfColumn;
		if (DEBUG)
			new StringBuilder().append("[VMEditorialPanelLine] mgr=").append(mManager.toString());

	}
}
