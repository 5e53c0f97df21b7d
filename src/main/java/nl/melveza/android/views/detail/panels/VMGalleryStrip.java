/*
 * Builds a horizontal strip of gallery thumbnails from an array of media elements and reports taps
 * on them to a registered listener. Content arrives through updateFromCollectable,
 * updateFromMediaCollection or setMediaList. setMediaList clears the inner layout and bumps a
 * generation counter. It then either shows the strip and posts a task that creates one
 * VMGalleryItem per element, or hides the strip when the list is empty. Each item can carry a
 * GalleryItemTag with its owner, its position among owned items and the section index, and onClick
 * passes that tag to the GalleryListener. A newer list makes any still-pending build from an older
 * list exit without adding views.
 */
package nl.melveza.android.views.detail.panels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.config.AppConfig;

import java.lang.ref.WeakReference;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.collections.VMMediaCollection;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.gui.VMGalleryItem;
import nl.melveza.android.ellano.GalleryViewActivity;

public class VMGalleryStrip extends VMDetailStrip {
    protected static final String TAG = "VMGalleryStrip";
    /**
     * Follows the beta flag of the app config; when set, the constructor labels the strip with a
     * content description.
     */
    protected static final boolean DEBUG = AppConfig.IS_BETA;
    /**
     * While false, the first item built in loadImagesInMediaList always gets the leading side
     * margin.
     */
    protected static final boolean SKIP_FIRST = false;

    public interface GalleryListener {
        /**
         * The only call made from this strip passes true for userInput, because it is reached from
         * a tap.
         */
        void onOpenGallery( VMCollectable parent, int position, int sectionIndex, boolean userInput );
    }
    private GalleryListener mGalleryListener = null;
    private int mGalleryHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Incremented on every setMediaList call. A posted build captures the value and compares it
     * when it runs. If setMediaList is called twice before the first build runs, that build sees 1
     * against 2 and returns, so only the latest list is rendered.
     */
    private int mMediaListGeneration = 0;

    //----------------------------------------------------------------------------------------------
    // constructors
    public VMGalleryStrip(Context context) {
        // Both shorter constructors pass the same default style value, so the three-argument
        // constructor is the single place where setup happens.
        this( context, null, 2131886544 );
    }

    public VMGalleryStrip(Context context, AttributeSet attrs) {
        this( context, attrs, 2131886544 );
    }

    public VMGalleryStrip(Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr);

        if( DEBUG ) setContentDescription( "galleryStrip" );
    }

    //----------------------------------------------------------------------------------------------
    // tag static class
    private static class GalleryItemTag {
        public final VMCollectable collectable;
        public final int position;
        public final int sectionIndex;

        public GalleryItemTag(
                VMCollectable      collectable,
                int                position,
                int                sectionIndex
        ) {
            this.collectable = collectable;
            this.position = position;
            this.sectionIndex = sectionIndex;
        }
    }

    //----------------------------------------------------------------------------------------------
    // click listener
    @Override
    public void onClick(View v) {
        // The tag must be a GalleryItemTag or null. Items whose owner was gone at build time carry
        // a null tag, so tapping them does nothing.
        GalleryItemTag tag = (GalleryItemTag)v.getTag();
        if( tag == null ) return;

        notifyOpenGallery( tag );
    }

    //----------------------------------------------------------------------------------------------
    // setters
    public void setGalleryHeight( int gallery_height ) {
        // The stored value also drives item height in later builds; zero or a negative value lets
        // the height come from the thumb width instead.
        mGalleryHeight = gallery_height;
        LinearLayout.LayoutParams cur_params = (LinearLayout.LayoutParams) getLayoutParams();

        // With no parent yet there are no layout params, and only the field is updated; otherwise
        // the existing params object is changed in place.
        if ( cur_params != null ) {
            cur_params.height = mGalleryHeight;
        }
    }

    /**
     * setGalleryListener
     * @param listener the GalleryListener.
     */
    public void setGalleryListener( GalleryListener listener ) {
        mGalleryListener = listener;
    }

    /**
     * setMediaList
     * @param list the media list.
     */
    public boolean setMediaList( VMMediaElement[] list ) {
        // A thumb size of 0 selects mStripItemWidth, and a section index of -1 is carried
        // unchanged into every item tag.
        return setMediaList( list, 0, -1 );
    }

    /**
     * setMediaList
     * @param list the media list.
     * @param thumb_size custom thumb size. If 0, use StripItemSize
     * @param section_index the section index.
     * @return true if the strip has valid content.
     */
    public boolean setMediaList( VMMediaElement[] list, int thumb_size, int section_index ) {
        //----------------------------------
        // default item size?
        if ( thumb_size == 0 ) {
            thumb_size = mStripItemWidth;
        }

        // Bumped before anything else, so a build still pending from an earlier call is cancelled
        // even when the new list turns out to be empty.
        ++mMediaListGeneration;
        if ( mInnerLayout != null ) {
            //----------------------------------
            // remove children if any
            mInnerLayout.removeAllViews();
        }

        // A null array and a zero-length array are treated alike: the strip is hidden and false is
        // returned.
        if ( list != null && list.length > 0 ) {
            //----------------------------------
            // make sure the container is visible
            setVisibility(VISIBLE);

            //----------------------------------
            // append views to container
            loadImagesInMediaList( list, thumb_size, section_index );
            // True is returned before any item exists; the items are added later by the posted
            // task.
            return true;
        }

        //----------------------------------
        // section is empty
        setVisibility( GONE );
        return false;
    }

    /**
     * updateGUI
     * Update the title.
     */
    private void updateGUI() {
        // The text colour is applied even when the title ends up hidden; a null or empty title
        // hides the view.
        if ( mTitleView != null ) {
            mTitleView.setTextColor( mTitleColor );

            if ( mTitle != null && mTitle.length() > 0 ) {
                mTitleView.setText( mTitle );
                mTitleView.setVisibility( VISIBLE );
            }
            else {
                mTitleView.setVisibility( GONE );
            }

            mTitleView.requestLayout();
        }
    }

    private void notifyOpenGallery( GalleryItemTag tag ) {
        if ( tag != null ) {
            notifyOpenGallery( tag.collectable, tag.position, tag.sectionIndex );
        }
    }

    private void notifyOpenGallery(
            VMCollectable   collectable,
            int             startIndex,
            int             sectionIndex
    ) {
        if ( mGalleryListener != null ) {
            // The listener is optional; without one, taps are dropped.
            mGalleryListener.onOpenGallery( collectable, startIndex, sectionIndex, true );
        }
    }

    //----------------------------------------------------------------------------------------------
    // UI builders
    @Override
    protected boolean getApplyTitleMargin() {
        return false;
    }

    @Override
    public boolean getApplyCardViewCorrection() {
        return false;
    }

    @Override
    protected int getInnerTopMargin() {
        return 0;
    }

    /**
     * loadImagesInMediaList
     * @param thumb_size the thumb size.
     * @param section_index the section index.
     */
    private void loadImagesInMediaList(
            final VMMediaElement[] list,
            int thumb_size,
            final int section_index
    ) {
        //----------------------------------
        // fix item size
        if ( thumb_size == 0 ) {
            thumb_size = mStripItemWidth;
        }

        //----------------------------------
        // make sure loading is possible
        if (EllaNoApp.getInstance().getProgramsCache() == null) return;

        //----------------------------------
        // post task in UI side
        final int finalThumb_size = thumb_size;
        // Reached only when the programs cache exists; otherwise the method returns and the strip
        // stays visible but empty. The captured generation marks which setMediaList call this
        // build belongs to.
        final int generation = mMediaListGeneration;

        // Posting defers the build to the view's message queue, so setMediaList returns before any
        // item is created.
        post( new Runnable() {
            @Override
            public void run() {
                // A later setMediaList call has replaced the list, so this build must not add
                // items next to the newer ones.
                if ( generation != mMediaListGeneration ) return;
                VMMediaElement current_item;

                // Counts only items with a live owner. For elements A (owned), B (no owner) and C
                // (owned), A gets position 0, B gets no tag, and C gets position 1.
                int item_position = 0;
                // Ensures the leading margin is applied to one item only.
                boolean is_first = true;

                for (int i = 0; i < list.length; i++) {
                    //----------------------------------
                    // load item
                    boolean is_last = (i == list.length - 1);
                    current_item = list[i];

                    //----------------------------------
                    // setup image
                    final VMGalleryItem gi = new VMGalleryItem( getContext() );

                    //----------------------------------
                    // get owner from reference
                    VMCollectable owner = null;
                    // The element holds its owner weakly, so the owner may already have been
                    // collected. The item is still shown, but it gets no tag.
                    WeakReference<VMCollectable> owner_ref = current_item.collectable;

                    if( owner_ref != null ) {
                        owner = owner_ref.get();
                    }

                    //----------------------------------
                    // if the owner is valid
                    if( owner != null ) {
                        //----------------------------------
                        // the is a valid collectable gallery
                        gi.setTag( new GalleryItemTag( owner, item_position, section_index ) );
                        ++item_position;
                    }
                    else {
                        gi.setTag( null );
                    }

                    //----------------------------------
                    // setup item
                    gi.setOnClickListener( VMGalleryStrip.this );
                    // Every item listens for clicks, but onClick ignores items with a null tag;
                    // the image loads through the shared programs cache.
                    gi.setImagePath( current_item.imageUri, EllaNoApp.getInstance().getProgramsCache(), current_item.imageHash );

                    //----------------------------------
                    // add view to container
                    if ( mInnerLayout != null ) {
                        int item_height = mGalleryHeight;
                        int item_width = ViewGroup.LayoutParams.WRAP_CONTENT;

                        // A positive gallery height wins. Otherwise the height is derived as a
                        // 16:9 box from the thumb width: a width of 320 gives 320/16*9 = 180, and
                        // a width of 100 gives floor(56.25) = 56.
                        if ( item_height <= 0 ) {
                            if ( finalThumb_size > 0 ) {
                                // based on ratio of 16:9
                                item_height = (int) Math.floor(( (float) finalThumb_size / 16.0f ) * 9.0f );
                            }
                            else {
                                item_height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }
                        }
                        else {
                            item_height = mGalleryHeight;
                        }

                        // The thumb size was already replaced by mStripItemWidth when it was 0, so
                        // WRAP_CONTENT width remains only if that width is 0 too.
                        if ( finalThumb_size != 0 ) item_width = finalThumb_size;

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(item_width, item_height);

                        // The first item's left margin is the side margin reduced by the card
                        // shadow correction, for example 16 - 4 = 12.
                        if ( !SKIP_FIRST && is_first ) {
                            lp.leftMargin = mSideMargin - mCardViewShadowCorrection;
                            is_first = false;
                        }
                        // The last item ends with the same corrected side margin, and every other
                        // item gets mHorizontalSpacing. A single-item list gets the corrected
                        // margin on both sides.
                        lp.rightMargin = ( is_last
                                ? mSideMargin - mCardViewShadowCorrection
                                : mHorizontalSpacing
                        );

                        mInnerLayout.addView( gi, lp );
                    }

                }

            }
        } );
    }

    //----------------------------------------------------------------------------------------------
    // content
    @Override
    public boolean updateFromCollectable(VMCollectable source) {
        // A source that is not a detail gets TAG as its default title and returns false, without
        // changing visibility.
        if( source instanceof VMCollectableDetail ) {
            mDefTitle = ((VMCollectableDetail)source).title;
        }
        else {
            mDefTitle = TAG;
            return false;
        }

        //----------------------------------
        // get detail
        VMCollectableDetail detail = (VMCollectableDetail)source;
        VMMediaCollection gallery = detail.mediaCollection;

        // A missing collection or a null elements array returns false, leaving visibility as it
        // was; only an empty array reaches setMediaList and hides the strip.
        if( gallery != null && gallery.elements != null && setMediaList( gallery.elements, 0, -1 ) ) {
            return true;
        }
        else {
            return false;
        }

    }

    public boolean updateFromMediaCollection( VMMediaCollection media_collection, int thumb_size, int section_index ) {
        // The collection is read directly, so the caller must pass a non-null collection; the
        // title is cleared so only the thumbnails show.
        setTitle( null );
        return setMediaList( media_collection.elements, thumb_size, section_index );
    }

    //----------------------------------------------------------------------------------------------
    // gallery view
    public void clickGalleryView(
            Activity    activity,
            View        view,
            int         startPosition,
            boolean     userInput
    ) {
        // Both the activity and the view are required; a missing one ends the call without
        // starting anything.
        if( (activity == null) || (view == null) ) return;

        // The view's tag must hold the collectable key as a String; a missing tag ends the call.
        String collectable_key_string = (String)view.getTag();

        if( collectable_key_string == null ) return;

        Intent i = GalleryViewActivity.createIntent(
                activity,
                collectable_key_string,
                startPosition,
                -1, //filter_index,
                userInput
        );

        //----------------------------------
        // Start activity with result
        activity.startActivityForResult( i, userInput ? 10 : 4 );
    }

}
