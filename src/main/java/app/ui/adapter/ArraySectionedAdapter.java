/*
 * Flattens an ordered set of titled section adapters into one list, where each section adds a
 * header row followed by its own rows. Titles go into an ArrayAdapter in the same order as the
 * LinkedHashMap of sections, so the section index counted during a walk also picks the matching
 * header view. The count, item, type and view lookups all walk the sections in that order,
 * subtracting each section's size plus one until the position falls inside one.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ArraySectionedAdapter extends BaseAdapter {

	public static class SectionHeader {

	}

	private SparseIntArray initialPositionMap = new SparseIntArray();
	protected SparseIntArray positionMap = null;
	protected Context context = null;
	protected Map<String, Adapter> sections = null;
	public ArrayAdapter<String> headerAdapter = null;
	/**
	 * A value of -1 means no color is applied, so the color int -1 itself cannot be set.
	 */
	protected int headerBackground = -1;
	protected int headerTextColor = -1;

	private SectionHeader sectionAdapter;

	public ArraySectionedAdapter(final Context context, final int layoutResourceHeader) {
		super();
		this.context = context;
		// With a null context, headerAdapter and sections stay null, so addSection ignores calls
		// and the counting methods cannot run.
		if (context == null) {
			return;
		}
		this.headerAdapter = new ArrayAdapter<String>(context, layoutResourceHeader);
		this.sections = new LinkedHashMap<String, Adapter>();
	}

	public void mapPosition(final int actualPosition, final int mappedPosition) {
		if (positionMap == null) {
			resetPositionMap();
		}
		positionMap.put(actualPosition, mappedPosition);
	}

	public void addSection(final String section, final Adapter adapter) {
		if (headerAdapter != null && sections != null) {
			this.headerAdapter.add(section);
			sections.put(section, adapter);
		}
	}

	/**
	 * Returns -1 when no map exists, when the position was never mapped, or when the stored value
	 * is negative.
	 */
	public int getMappedPosition(final int actualPosition) {
		if (positionMap != null) {
			final int result = positionMap.get(actualPosition, -1);
			if (result > -1) {
				return result;
			}
		}
		return -1;
	}

	public String getSectionTitle(final int pos) {
		if (headerAdapter.getCount() > pos) {
			return headerAdapter.getItem(pos);
		}
		return null;
	}

	protected void configureHeader(final View v, final SectionHeader holder, final int position,
			final int section) {
		if (this.headerBackground != -1) {
			v.setBackgroundColor(headerBackground);
		}
		if (this.headerTextColor != -1) {
			final TextView text = (TextView) v.findViewById(android.R.id.text1);
			if (text != null) {
				text.setTextColor(headerTextColor);
			}
		}
	}

	protected void configureItem(final View v, final SectionHeader holder, final int position,
			final int section) {
	}

	public void resetPositionMap() {
		this.positionMap = new SparseIntArray();
	}

	private boolean showEmptySections = true;

	@Override
	public int getCount() {
		int count = 0;
		// Each section counts its rows plus one header, and a null adapter counts as empty;
		// sections of 2 and 3 rows give 3 + 4 = 7.
		for (final Adapter section : this.sections.values()) {
			int size = 0;
			if (section == null)
				size = 0;
			else
				size = section.getCount();
			if (size == 0) {
				if (!showEmptySections)
					continue;
			}
			size++;
			count += size;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (final String section : this.sections.keySet()) {
			final Adapter adapter = this.sections.get(section);
			int size = adapter.getCount();

			if (!showEmptySections && size == 0)
				continue;

			size++;

			if (position == 0)
				return section;
			// A section's position 0 is its header, so position p maps to item p - 1; with
			// sections of 2 and 3 rows, position 4 leaves 1 after the first section (size 3),
			// giving the second section's item 0.
			if (position < size)
				return adapter.getItem(position - 1);

			position -= size;
		}
		return null;
	}

	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is kept for headers; each section's types are shifted by one plus the type counts
		// of earlier sections, matching the total from getViewTypeCount.
		int type = 1;
		for (final String section : this.sections.keySet()) {
			final Adapter adapter = this.sections.get(section);
			int size = adapter.getCount();

			if (!showEmptySections && size == 0)
				continue;

			size++;

			if (position == 0)
				return 0;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public View getView(int position, final View pConvertView, final ViewGroup pParent) {
		boolean header = false;
		View result = null;
		int start = 0;
		for (final String section : this.sections.keySet()) {
			final Adapter adapter = this.sections.get(section);
			int size = adapter.getCount();

			if (!showEmptySections && size == 0) {
				// start keeps pace with the section index, skipped sections included, so it
				// addresses the matching title in headerAdapter.
				start++;
				continue;
			}

			size++;

			if (position == 0) {
				header = true;
				result = this.headerAdapter.getView(start, pConvertView, pParent);
				break;
			}

			if (position < size) {
				result = adapter.getView(position - 1, pConvertView, pParent);
				break;
			}

			position -= size;
			start++;
		}

		// After the loop, position is the offset inside the found section (0 for its header) and
		// start is that section's index.
		if (header)
			configureHeader(result, this.sectionAdapter, position, start);
		else
			configureItem(result, this.sectionAdapter, position, start);

		return result;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		final Iterator i = this.sections.values().iterator();
		while (i.hasNext()) {
			final Adapter adapter = (Adapter) i.next();
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	public boolean isEnabled(final int position) {
		// Headers have type 0 and are disabled; a position past the end gives -1 and counts as
		// enabled.
		return getItemViewType(position) != 0;
	}

	@Override
	public void notifyDataSetInvalidated() {
		if (this.sections != null && sections.size() > 0) {
			for (final String key : this.sections.keySet()) {
				// Every non-null section adapter must be a BaseAdapter, or this cast throws
				// ClassCastException.
				final BaseAdapter adapter = (BaseAdapter) this.sections.get(key);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.notifyDataSetChanged();
	}
}
