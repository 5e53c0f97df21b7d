/*
 * Shows the content catalogue's tags as a checkable list, grouped into one titled section per
 * collectable type, inside a fragment with a title bar and parallax scrolling. onCreateView
 * inflates and wires the views, then setUpList builds an ArraySectionedAdapter whose sections are
 * TagCheckAdapter instances, one for each type that has tags. The check marks mirror the tag codes
 * held by the SearchFragment passed to setSearchFragment. Tapping a row adds or removes that tag's
 * code there and sets mFlagChange. Scrolling keeps the floating section header current through
 * updateItemHeader.
 */
package nl.melveza.android.ellano.vertigo.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sup.vmtv.R;

import app.ui.adapter.ArraySectionedAdapter;

import image.ImageSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.view.LinkingListView;
import nl.mirofen.android.lib.view.LinkingRelativeLayout;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMFragment;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.gui.SafeInflater;
import nl.melveza.android.gui.VMTitleBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.ParallaxVerticalFragmentPager;

public class SearchTagsList extends VMFragment {
	
	private static final String TAG = SearchTagsList.class.getSimpleName();
	
	/**
	 * Header view refreshed on scroll to show the title of the section at the top of the list.
	 */
	private TextView mHeader;
	
	/**
	 * Local reference to the listview on this fragment
	 */
	protected LinkingListView mList;
	
	/**
	 * Outer sectioned adapter; it must exist before any TagCheckAdapter is built, because
	 * refreshChecked notifies it.
	 */
	protected ArraySectionedAdapter mAdapter;
	/**
	 * Source and target of the selected tag codes. Without it every box starts unchecked, and a
	 * row tap calls it with no null check, so it must be set before the user can tap.
	 */
	protected SearchFragment mSearchFragment;
	/**
	 * Set to true by any tap that toggles a tag; nothing here resets it.
	 */
	protected boolean mFlagChange = false;
	
	/**
     * Simple adapter used by this class
     */
    public class TagCheckAdapter extends BaseAdapter {

        /**
         * Dataset for this adapter
         */
        private VMTagCollection collection = null;

        /**
         * Context for inflating layouts
         */
        protected Context context = null;
        
        /**
         * List of booleans to set the check marks
         */
        protected ArrayList<Boolean> checkedStates;

        /**
         * Create a new tag adapter
         * @param aBoardCollection The collection to use with this adapter
         * @param aContext The context needed to inflate child views
         */
        public TagCheckAdapter(final VMTagCollection aBoardCollection, final Context aContext) {
            this.collection = aBoardCollection;
            this.context = aContext;
            refreshChecked();
        }
        
        /**
         * Rebuild the check marks from the tag codes selected in the search fragment
         */
        public void refreshChecked() {
        	// A fresh list is built on each call, one entry per tag in the iteration order of
        	// collection.tags; getView reads it with the same position it gives getItemAt, so the
        	// two orders must agree.
        	checkedStates = new ArrayList<Boolean>();
        	
        	Iterator<VMTagItem> it = collection.tags.values().iterator();
            
            while(it.hasNext()) {
            	VMTagItem item = it.next();
            	boolean checked = false;
            	// With no fragment or no codes, every tag stays unchecked; a code listed twice
            	// marks the tag just the same.
            	if(mSearchFragment != null && mSearchFragment.getTagCodes() != null) {
            		for(String code : mSearchFragment.getTagCodes()) {
            			if(code.equals(item.code)) {
            				checked = true;
            			}
            		}
            	}
            	checkedStates.add(checked);
            }
        	// Notifies the outer sectioned adapter, not this one; mAdapter must be non-null here,
        	// which setUpList ensures by creating it before any of these constructors run.
        	mAdapter.notifyDataSetChanged();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            if (collection == null) {
                return 0;
            }
            return collection.tags.size();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(final int position) {
            return collection.getItemAt(position);
        }

        @Override
        public long getItemId(final int position) {
            // Ids are plain positions, so they do not stay with an item if the data changes.
            return position;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Initialize the layout
            if (convertView == null) {
            	// A row is inflated only when no recycled view is offered; everything below is
            	// rebound each time, so a recycled row shows the right tag.
            	convertView = SafeInflater.inflateWithRetry((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), com.sup.vmtv.R.layout.item_search_tag, parent, false);
            }

            // Assign item-specific data
            VMTagItem item = this.collection.getItemAt(position);
            SimpleDraweeView icon = (SimpleDraweeView)convertView.findViewById(com.sup.vmtv.R.id.item_tag_icon);
            if (icon != null) {
                // Icons load through the fragment's image loader, which setUpList sets before the
                // list gets its adapter.
                icon.setImageURI(GuiLayoutHelper.IconPaths.resolve(item.icon.imageUri), mImageLoader);
            }
            // The row's tag carries the item and the check box's tag carries its position, so the
            // click listener reads current values from the view rather than from variables
            // captured now.
            convertView.setTag(item);

            TextView label = (TextView)convertView.findViewById(com.sup.vmtv.R.id.item_tag_label);
            if (label != null) {
                label.setText(item.title);
            }
            
            CheckBox check = (CheckBox)convertView.findViewById(com.sup.vmtv.R.id.item_tag_check);
            if (check != null) {
                check.setTag(position);
                check.setChecked(checkedStates.get(position));
            }
            
            // Each bind replaces the row's previous listener; the check box's current state
            // decides which way the toggle goes.
            convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mFlagChange = true;
					CheckBox check = (CheckBox) v.findViewById(com.sup.vmtv.R.id.item_tag_check);
					int position = (Integer)check.getTag();
					VMTagItem item = (VMTagItem) v.getTag();
					// Checked means the code is selected: a tap removes the code from the search
					// fragment and unchecks, otherwise it adds the code and checks. For example,
					// with codes [a], tapping tag a empties the codes and clears the box.
					if(check.isChecked()) {
						mSearchFragment.removeTagCode(item.code);
						check.setChecked(false);
					} else {
						mSearchFragment.addTagCode(item.code);
						check.setChecked(true);
					}
					// Records the new state, so a later rebind of this position shows it.
					checkedStates.set(position, check.isChecked());
				}
			});
            
            return convertView;
        }
    }
    
    /**
     * The image loader
     */
    protected ImageSource mImageLoader;
    protected TagCheckAdapter standardAdapter;
    
    /**
     * Overridden default lifecycle method to create the UI
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        // Construct the layout
        final View view = SafeInflater.inflateWithRetry(inflater, com.sup.vmtv.R.layout.fragment_search_tag_list, container, false);
        initialiseSwooshInView(view);

        // Setup the title bar
        mTitleBar = (VMTitleBar)view.findViewById(com.sup.vmtv.R.id.broadcast_titlebar);
        if (mTitleBar != null) {
            mTitleBar.setCollectable(null);

            // The value from getDetailIndex is used directly as a pixel width, and -1 means none
            // is set. The default is the titlebar_width resource, but when VertigoUI has an
            // activity the bar spans the whole parent and 0 is passed on. Any other value sets the
            // bar's width and is passed on unchanged.
            int listWidth = ChangeEventsManager.getInstance().getDetailIndex();
            if(listWidth == -1) {
            	listWidth = mResources.getDimensionPixelSize(com.sup.vmtv.R.dimen.titlebar_width);
            	if(VertigoUI.getInstance().hasActivity()) {
            		((RelativeLayout.LayoutParams) mTitleBar.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
            		listWidth = 0;
            	}
            } else {
            	((RelativeLayout.LayoutParams) mTitleBar.getLayoutParams()).width = listWidth;
            }

            mTitleBar.setupTitleBar(getActivity(), view,  com.sup.vmtv.R.id.broadcast_inner, listWidth, true);
        }

        mInnerView = view.findViewById(com.sup.vmtv.R.id.broadcast_inner);
        
        mList = (LinkingListView)view.findViewById(android.R.id.list);
        // No dividers between rows; the list reports scrolls to this fragment, which drives the
        // section header.
        mList.setDividerHeight(0);
        mList.setOnScrollListener(this);
        mHeader = (TextView) view.findViewById(R.id.item_header);

        // Link the list to the parallax pager
        if (mParallaxPager != null && mInnerView != null) {
            // Linking happens only when both the pager and the inner view exist, and the inner
            // view must be a LinkingRelativeLayout for this cast to hold.
            mList.setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
            ((LinkingRelativeLayout) mInnerView).setLinkerCallBack((ParallaxVerticalFragmentPager) mParallaxPager);
            setInternalScroller(mList);
        }

        // Runs last because it needs mList to be assigned.
        setUpList();
        
        return view;
    }

	/**
     * {@inheritDoc}
     */
    @Override
    public void onScroll(final AbsListView aListView, final int aFirstVisibleItem, final int aVisibleItemCount, final int aTotalItemCount) {
        super.onScroll(aListView, aFirstVisibleItem, aVisibleItemCount, aTotalItemCount);

        // The first visible position decides which section title the header shows.
        updateItemHeader(aFirstVisibleItem, mList, mAdapter, mHeader);
    }
    
    /**
     * Call this before the list is built, so the first check marks reflect the fragment's codes,
     * and before any tap.
     */
    public void setSearchFragment(SearchFragment searchFragment) {
    	mSearchFragment = searchFragment;
    }
    
    /**
     * Build the list with a section of tags for each collectable type that has tags
     */
    protected void setUpList() {
        moveSwooshToListView(mLinkingListView);

        // Fetched once from the app on first use; the TagCheckAdapter rows use it for their icons.
        if (mImageLoader == null) {
            mImageLoader = EllaNoApp.getInstance().getChannelsCache();
        }

        // Instantiate the sectioned adapter
        this.mAdapter = new ArraySectionedAdapter(mContext, com.sup.vmtv.R.layout.item_header);
        this.mAdapter.resetPositionMap();
        
        // rowCount is the flat list position and sectionCount the section index; mapPosition
        // records which section each flat row belongs to, header rows included.
        int rowCount = 0;
		int sectionCount = 0;
		
		Collection<VMCollectableType> types = VMCollectableType.getTypesByName().values();
        
        Iterator<VMCollectableType> it = types.iterator();
        while(it.hasNext()) {
        	VMCollectableType type = it.next();
        	VMTagCollection items = ContentManager.getInstance().getTagCollection().filterByReferenceType(type.typeName);
        	// A type whose filtered collection is null or empty gets no section and no rows.
        	if(items == null || (items.tags == null || items.tags.size() <= 0)) {
        		continue;
        	}
        	
        	// The section header takes one row, then each tag takes one more. For example, 3 tags
        	// for the first type, none for the second and 2 for the third map rows 0 to 3 to
        	// section 0 and rows 4 to 6 to section 1, ending with rowCount 7 and sectionCount 2.
        	mAdapter.mapPosition(rowCount++, sectionCount);
        	
        	Iterator<VMTagItem> it2 = items.tags.values().iterator();
            
            while(it2.hasNext()) {
            	mAdapter.mapPosition(rowCount++, sectionCount);
            	// This loop only counts rows; the items themselves are not read here.
            	it2.next();
            }
        	
        	// standardAdapter is overwritten on each pass, so afterwards it holds the last
        	// section's adapter.
        	this.standardAdapter = new TagCheckAdapter(items, mContext);
            
        	// The section title comes from the type's label resource.
        	mAdapter.addSection(mResources.getString(type.labelRes), standardAdapter);
        	
        	++sectionCount;
        }
        
        if (DEBUG) {
            new StringBuilder().append("[setUpList] rowCount=").append(rowCount).append(",sectionCount=").append(sectionCount);
        }
        
        this.mList.setAdapter(this.mAdapter);
    }
}
