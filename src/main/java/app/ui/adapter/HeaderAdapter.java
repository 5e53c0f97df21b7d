/*
 * Base adapter whose subclasses also bind section header views by position.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.BaseAdapter;

public abstract class HeaderAdapter extends BaseAdapter {

	/**
	 * Bind a section header.
	 */
	public abstract void bindHeader(int position, View view);
}
