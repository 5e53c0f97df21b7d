/*
 * Lists the tags of one collection, each row showing an icon, a title and a mark that is visible
 * only when ProfileManager reports the tag as a favourite. Icons load through the markers cache,
 * taken from the app when the adapter is created. Rows are recycled, and each row's tag records
 * the item it last showed, so the icon and title are rebound only when the item changes.
 */
package nl.melveza.android.ellano.vertigo.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sup.vmtv.R;

import image.ImageSource;

import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.mgr.ProfileManager;

public class TagItemAdapter extends BaseAdapter {
    
    /**
     * Dataset for this adapter
     */
    protected final VMTagCollection collection;

    /**
     * Context for inflating layouts
     */
    protected final Context context;

    /**
     * The image loader
     */
    protected final ImageSource imageLoader;

    /**
     * Create a new tag adapter
     * @param aBoardCollection The collection to use with this adapter
     * @param aContext The context needed to inflate child views
     */
    public TagItemAdapter(final VMTagCollection aBoardCollection, final Context aContext) {
        this.collection = aBoardCollection;
        this.context = aContext;
        this.imageLoader = EllaNoApp.getInstance().getMarkersCache();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        // A null collection or a null tag map counts as empty.
        if (this.collection == null || this.collection.tags == null) {
            return 0;
        }
        return this.collection.tags.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(final int position) {
        return this.collection.getItemAt(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Initialize the layout
        if (convertView == null) {
        	convertView = SafeInflater.inflateWithRetry((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.item_tag, parent, false);
        }

        // Assign item-specific data
        VMTagItem item = this.collection.getItemAt(position);
        // The item this recycled row last displayed, or null for a freshly inflated row.
        final Object oChannel = convertView.getTag();
        // With no item, the row's tag is cleared so the next bind reloads everything; the previous
        // icon and title stay as they were.
        if (item == null ) {
        	convertView.setTag(null);
        } else {
        	// The icon and title are set only when the row shows a different item, judged by
        	// equals, so scrolling back to the same item does not reload its image.
        	if (oChannel == null || !oChannel.equals(item)) {
        		final SimpleDraweeView logo = (SimpleDraweeView)convertView.findViewById(R.id.item_tag_icon);
        		if (logo != null) {
        			logo.setImageURI(GuiLayoutHelper.IconPaths.resolve(item.icon.imageUri), this.imageLoader);
        		}
        		convertView.setTag(item);

        		final TextView label = (TextView)convertView.findViewById(R.id.item_tag_label);
        		if (label != null) {
        			label.setText(item.title);
        		}
        	}

        	// The favourite mark is refreshed on every bind, even for an unchanged item, so a
        	// change in the profile's favourites shows on the next bind.
        	ImageView check = (ImageView)convertView.findViewById(R.id.item_tag_check);
        	if (check != null) {
        		// Store its position
        		check.setTag(position);

        		// GONE rather than INVISIBLE, so the hidden mark takes up no space in the row.
        		if(ProfileManager.getInstance().isTagFavorite(item, null)) {
        			check.setVisibility(View.VISIBLE);
        		} else {
        			check.setVisibility(View.GONE);
        		}
        	}
        }
        
        return convertView;
    }
}
