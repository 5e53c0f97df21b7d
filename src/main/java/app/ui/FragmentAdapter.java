/*
 * Base list adapter for fragments. It holds an inflater built from the fragment's activity and
 * flags for selection and clicks. Its default long-click listener returns false, so long presses
 * are not consumed. setSelectable redraws the list only when the flag actually changes.
 */
package app.ui;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

public abstract class FragmentAdapter extends BaseAdapter {

    protected LayoutInflater inflater = null;
    protected boolean selectable = true;
    protected boolean clickEnabled = true;
    protected int defaultViewType = 0;
    protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };
    protected AdapterView.OnItemClickListener itemClickListener = null;

    /**
     * The fragment must be attached so getActivity returns an activity; LayoutInflater.from fails
     * on a null context.
     */
    public FragmentAdapter(Fragment fragment, boolean selectable) {
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.selectable = selectable;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    /**
     * Skipping unchanged values avoids needless redraws through notifyDataSetChanged.
     */
    public void setSelectable(boolean selectable) {

        if (selectable != this.selectable) {
            this.selectable = selectable;
            notifyDataSetChanged();
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }
}
