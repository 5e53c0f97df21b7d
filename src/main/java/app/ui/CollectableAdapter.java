/*
 * Shows a VMCollectableCollection as list rows and adds selection mode, selected-id queries and
 * click forwarding on top of the library adapter. getView reuses a recycled row only when its
 * holder was built in the current orientation mode. It binds the row again only when the item's
 * cache key differs from the one stored in the holder. Selection state comes from the inherited
 * selectedPositions map, and setSelectionMode shows or hides each row's checkbox.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.view.VMTextView;
import nl.melveza.android.gui.VMBannerView;
import nl.melveza.android.gui.ItemViewHolder;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class CollectableAdapter extends nl.melveza.android.adapter.CollectableAdapter {

    protected VMCollectableCollection collection = null;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private boolean selectionMode;

    public CollectableAdapter(VMCollectableCollection c, Context context) {
        this(c, context, true);
    }

    /**
     * Takes the channel repository from ContentManager's asset collection and sets up the image
     * config before any row is drawn; rows start selectable.
     */
    public CollectableAdapter(VMCollectableCollection c, Context context, boolean highlightBroadcasts) {
        this.itemLongClickListener = null;
        this.itemClickListener = null;
        this.selectionMode = false;
        this.collection = c;
        this.context = context;
        this.channelRepository = ContentManager.getInstance().getAssetCollection();
        this.logoConfig = getImageConfig();
        refreshImageConfig();
        this.highlightBroadcasts = highlightBroadcasts;
        this.selectable = true;
    }

    /**
     * Counts entries whose value is exactly 1; zero when no map exists yet.
     */
    public int getSelectedCount() {
        int count = 0;
        if (selectedPositions != null) {
            int num = selectedPositions.size();
            for (int n = 0; n < num; n++) {
                //Key is the item id; the value is 1 when it has been selected.
                if (selectedPositions.get(selectedPositions.keyAt(n), 0) == 1)
                    count++;
            }
        }

        return count;
    }

    public int[] getSelectedIds() {
        // The array is sized by getSelectedCount, and its slots are filled in the map's index
        // order.
        int[] ids = new int[getSelectedCount()];
        if (selectedPositions != null && selectedPositions.size() > 0) {
            int num = selectedPositions.size();
            int count = 0;
            for (int n = 0; n < num; n++) {
                //Key is the item id; the value is 1 when it has been selected.
                int key = selectedPositions.keyAt(n);
                if (selectedPositions.get(key, 0) > 0)
                    ids[count++] = key;
            }
        }
        return ids;
    }

    /**
     * Calls notifyDataSetChanged only on a real change, so the list redraws to show or hide the
     * checkboxes.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (this.selectionMode != selectionMode) {
            this.selectionMode = selectionMode;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener)
    {
        itemLongClickListener = listener;
    }

    @Override
    public int getCount() {
        // Returns 0 when no collection is set.
        return collection != null && collection.getCollectableCount() != 0 ? collection.getCollectableCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (collection == null)
            return null;

        // Out-of-range positions yield null rather than an exception.
        if (position < 0 || collection.getCollectableCount() <= position)
            return null;

        return collection.getCollectable(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        refreshImageConfig();

        // Plain text and banner views are never reused as item rows; clearing convertView forces a
        // fresh inflate.
        if (convertView instanceof VMTextView || convertView instanceof TextView || convertView instanceof VMBannerView) {
            convertView = null;
        }

        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        // Mode is 0 in landscape and 1 in portrait. On a switch, smallSize is reset and the image
        // config is rebuilt before rows are bound.
        int mode = VertigoUI.getInstance().isLandscape() ? 0 : 1;
        if (layoutMode != mode) {
            smallSize = 0;
            refreshImageConfig();
            layoutMode = mode;
        }

        // Current time in seconds, passed to bindView.
        long now = System.currentTimeMillis() / 1000;

        VMCollectable c = collection.getCollectable(position);
        String s = buildCacheKey(c);

        ItemViewHolder holder = null;
        View view = null;

        // Views inflated for another layout mode are not reused.
        if (convertView != null) {
            holder = (ItemViewHolder) convertView.getTag();
            // The holder's itemCount stores the mode the row was inflated for, so a portrait row
            // is dropped and reinflated in landscape.
            if (holder != null && holder.itemCount != mode) {
                convertView = view = null;
            }
        }

        if (convertView == null) {
            convertView = view = SafeInflater.inflateWithRetry(inflater, getLayoutId(), parent, false);
            holder = new ItemViewHolder();
            holder.itemCount = mode;
            view.setTag(holder);

        } else if ((holder = (ItemViewHolder) convertView.getTag()) == null) {

            // A recycled view without a holder is handed back as it is, without binding or
            // checkbox handling.
            return convertView;
        } else {

            view = convertView;
            convertView.setTag(holder);
        }

        // The cache key stored as holder.title lets an unchanged item skip the full bind; the item
        // must be a VMCollectableDetail, or the cast throws.
        if (holder.title == null || !holder.title.equals(s)) {

            bindView(context.getResources(), view, holder, (VMCollectableDetail) c, now, position);
            holder.title = s;
        }

        // Selection checkbox
        CheckBox cb = (CheckBox) view.findViewById(2131362016);
        // Rows without this checkbox skip selection display. Otherwise it is checked only in
        // selection mode when the map holds 1 for this position, and cleared in every other case
        // so reused rows lose stale checks.
        if (cb != null) {

            cb.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

            if (selectionMode) {

                if (selectedPositions != null)
                    cb.setChecked(selectedPositions.get(position) == 1);
                else
                    cb.setChecked(false);

            } else
                cb.setChecked(false);
        }

        return view;
    }

    /**
     * The parent handler gets the first chance. A selectable adapter leaves the click unhandled;
     * otherwise the item listener is called with a null AdapterView, the last touched row and
     * position, and the clicked view's id as the id argument.
     */
    @Override
    public boolean handleButtonClick(View v) {
        if (super.handleButtonClick(v))
            return true;
        else if (selectable)
            return false;
        else if (itemClickListener != null) {
            itemClickListener.onItemClick(null, lastTouchedView, lastTouchedPosition, v.getId());
            return true;
        }

        return false;
    }

    /**
     * Uses the same arguments as the click path; returns false when no listener is set, so the
     * long press is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (itemLongClickListener != null)
            return itemLongClickListener.onItemLongClick(null, lastTouchedView, lastTouchedPosition, v.getId());
        return false;
    }
}
