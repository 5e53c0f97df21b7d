/*
 * Presents titled section adapters as one list, with a header row before each section's rows and
 * header views drawn by a supplied HeaderAdapter. Sections live in a LinkedHashMap, so their
 * insertion order fixes both the row order and the section index passed to the header provider.
 * The count, item, type and view lookups walk the sections in that order, taking off each
 * section's size plus one until the position lands inside one. A separate sparse map records
 * caller-defined position translations.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedAdapter extends BaseAdapter {

	public static class ItemHolder {

	}

	protected SparseIntArray positionMap = null;
	protected Context context = null;
	protected Map<String, Adapter> sections = null;
	public HeaderAdapter headerProvider = null;
	/**
	 * -1 stands for "no color", so the color int -1 itself cannot be applied.
	 */
	protected int headerBackground = -1;
	protected int headerTextColor = -1;

	private ItemHolder viewHolder;

	public SectionedAdapter(final Context context, final HeaderAdapter headerProvider) {
		super();
		this.context = context;
		this.headerProvider = headerProvider;
		// A null context leaves sections null, so addSection does nothing and the counting methods
		// cannot run.
		if (context == null) {
			return;
		}
		this.sections = new LinkedHashMap<String, Adapter>();
	}

	public void mapPosition(final int actualPosition, final int mappedPosition) {
		if (positionMap == null) {
			resetPositionMap();
		}
		positionMap.put(actualPosition, mappedPosition);
	}

	public void addSection(final String section, final Adapter adapter) {
		// Sections are only accepted once a header provider exists.
		if (headerProvider == null)
			return;

		if (sections != null) {
			sections.put(section, adapter);
		}
	}

	public int getMappedPosition(final int actualPosition) {
		if (positionMap != null) {
			final int result = positionMap.get(actualPosition, -1);
			// Unmapped positions, a missing map and negative stored values all come back as -1.
			if (result > -1) {
				return result;
			}
		}
		return -1;
	}

	/**
	 * The title of the section at the index, in the order the sections were added; null when
	 * there is no such section.
	 */
	public String getSectionTitle(final int index) {
		int i = 0;
		for (final String section : sections.keySet()) {
			if (i++ == index) {
				return section;
			}
		}
		return null;
	}

	protected void configureHeader(final View v, final ItemHolder holder, final int position, final int section) {
		if (headerBackground != -1) {
			v.setBackgroundColor(headerBackground);
		}
		if (headerTextColor != -1) {
			final TextView text = (TextView) v.findViewById(android.R.id.text1);
			if (text != null) {
				text.setTextColor(headerTextColor);
			}
		}
	}

	protected void configureItem(final View v, final ItemHolder holder, final int position, final int section) {
	}

	public void resetPositionMap() {
		positionMap = new SparseIntArray();
	}

	private boolean showEmptySections = true;

	@Override
	public int getCount() {
		int count = 0;
		// A section adds its row count plus one header, and a null adapter counts as empty;
		// sections of 1 and 4 rows give 2 + 5 = 7.
		for (final Adapter section : sections.values()) {
			int size = 0;
			if (section == null) {
				size = 0;
			} else {
				size = section.getCount();
			}
			if (size == 0 && !showEmptySections) {
				continue;
			}
			size++;
			count += size;
		}
		return count;
	}

	@Override
	public Object getItem(final int pPosition) {
		int position = pPosition;
		for (final String section : sections.keySet()) {
			final Adapter adapter = sections.get(section);
			int size = adapter.getCount();

			if (!showEmptySections && size == 0) {
				continue;
			}

			size++;

			if (position == 0)
				return section;
			// Position 0 inside a section returns its title; for sections of 1 and 4 rows,
			// position 3 leaves 1 after the first (size 2) and returns the second section's item
			// 0.
			if (position < size)
				return adapter.getItem(position - 1);

			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getItemViewType(final int pPosition) {
		int position = pPosition;

		// Headers take type 0; item types of each section are offset by 1 plus the type counts of
		// earlier sections, so they stay within getViewTypeCount.
		int type = 1;
		for (final String section : sections.keySet()) {
			final Adapter adapter = sections.get(section);
			int size = adapter.getCount();

			if (!showEmptySections && size == 0) {
				continue;
			}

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
	public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
		int position = pPosition;
		boolean header = false;
		View result = null;
		int start = 0;
		for (final String section : sections.keySet()) {
			final Adapter adapter = sections.get(section);
			int size = adapter.getCount();

			if (!showEmptySections && size == 0) {
				// start is bumped even for skipped sections so it remains the section's index for
				// the header provider.
				start++;
				continue;
			}

			size++;

			if (position == 0) {
				header = true;
				result = headerProvider.getView(start, pConvertView, pParent);
				break;
			}

			if (position < size) {
				result = adapter.getView(position - 1, pConvertView, pParent);
				break;
			}

			position -= size;
			start++;
		}

		// position is now the offset inside the found section, 0 for a header, and start its
		// index.
		if (header)
			configureHeader(result, viewHolder, position, start);
		else
			configureItem(result, viewHolder, position, start);

		return result;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		final Iterator i = sections.values().iterator();
		while (i.hasNext()) {
			final Adapter adapter = (Adapter) i.next();
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	public boolean isEnabled(final int position) {
		// Header rows (type 0) are disabled; a position past the end yields -1 and is enabled.
		return getItemViewType(position) != 0;
	}

	@Override
	public void notifyDataSetInvalidated() {
		if (sections != null && sections.size() > 0) {
			for (final String key : sections.keySet()) {
				// Each non-null section adapter must be a BaseAdapter or this cast throws
				// ClassCastException.
				final BaseAdapter adapter = (BaseAdapter) sections.get(key);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.notifyDataSetChanged();
	}
}
