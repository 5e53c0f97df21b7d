/*
 * Shows one link as a card: an icon on the left, and a column on the right with an upper-cased
 * title, an optional caption and a button. onCreateSection builds the view tree and keeps the
 * children in fields. updateFromLinkElement, or updateFromContentItem reached through
 * updateFromCollectable, then fills them from a link element, remembers its URI, and shows or
 * hides the panel. A tap on the button sends an analytics event carrying the URI and hands the URI
 * to VertigoUI. Both fill methods write the same fields the same way and use the views without
 * null checks, so the section must be built first.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.android.lib.models.content.elements.VMLinkElement;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.ellano.vertigo.VertigoUI;

import app.support.ImageSize;

public class VMLinkPanel extends VMDetailPanel {
    private static final String TAG = "VMLinkPanel";
    /**
     * Stays null until a fill method accepts a link. A rejected fill hides the panel but leaves
     * any earlier value in place.
     */
    protected Uri mUrlToOpen = null;

    // -- controls --
    protected RelativeLayout mInnerLayout;
    protected SimpleDraweeView mThumb;
    protected VMTextView mInnerTitle;
    protected TextView mText;
    protected Button mButton;

    // -- constructors --

    public VMLinkPanel(Context context) {
        this( context, null, 0 );
    }

    public VMLinkPanel(Context context, AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    public VMLinkPanel(Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr);

        // No section header is shown; getSectionTitle also returns null.
        setTitle( null );
    }

    @Override
    public boolean getApplyCardViewCorrection() {
        return true;
    }

    @Override
    public int getInnerBottomMargin() {
        return 0;
    }

    @Override
    protected boolean getApplyInnerContentMargin() {
        return true;
    }

    @Override
    protected String getSectionTitle(Resources res) {
        return null;
    }

    @Override
    public int getTitleColor() {
        // A translucent variant, with alpha 0x99, of the 0xFF163050 colour used for the inner
        // title and caption.
        return 0x99163050;
    }

    @Override
    protected void onDetailPanelCreated() {
        // none to do
    }

    @Override
    protected int getTitleTopMargin() {
        return 0;
    }

    @Override
    protected boolean getApplyContentMargin() {
        return true;
    }

    // -- click events --
    @Override
    public void onClick(View v) {
        // The button is the view wired to this handler in onCreateSection; with no accepted link,
        // a tap does nothing.
        if( mUrlToOpen != null ) {
            VMAnalytics.getInstance().sendSimpleEvent( "editorial", "link", mUrlToOpen.toString() );
            VertigoUI.getInstance().handleUrl( mUrlToOpen );
        }
    }

    @Override
    public void onAllTilesRemoved() {

    }

    @Override
    public void onTileRemoved() {

    }

    // ----------------------------------------------------------------------------------------------
    // section builder
    @Override
    protected View onCreateSection( Context context ) {
        // sizes
        final Resources res = getResources();
        // Pixel sizes read once and reused for margins and padding throughout the section.
        final int smallMargin = res.getDimensionPixelSize( 2131165532 );
        final int halfPadPix = res.getDimensionPixelSize( 2131165537 );
        final int defaultPadding = res.getDimensionPixelSize( 2131165534 );

        // set root
        mInnerLayout = new RelativeLayout( context );
        mInnerLayout.setId( R.id.vm_section_link_root );
        mInnerLayout.setBackgroundColor( Color.TRANSPARENT );

        // layout 1
        LinearLayout content = new LinearLayout( context );
        content.setOrientation(LinearLayout.VERTICAL);

        // params
        ViewGroup.LayoutParams rlp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        // A negative margin equal to the shadow correction is set on both sides. With a correction
        // of 4, both margins become -4 and the row widens by 8 pixels.
        int item_margin = 0 - mCardViewShadowCorrection;
        ((FrameLayout.LayoutParams)rlp).leftMargin = item_margin;
        ((FrameLayout.LayoutParams)rlp).rightMargin = item_margin;

        mInnerLayout.setLayoutParams( rlp );

        // thumb
        mThumb = new SimpleDraweeView( context );
        mThumb.setImageResource( 2131231617 );
        // The icon id is what the content column's RIGHT_OF rule refers to, so it must be set
        // before the column is laid out.
        mThumb.setId( android.R.id.icon );

        rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        ((RelativeLayout.LayoutParams)rlp).addRule(
                RelativeLayout.CENTER_VERTICAL
        );

        ((RelativeLayout.LayoutParams)rlp).topMargin = halfPadPix;
        ((RelativeLayout.LayoutParams)rlp).bottomMargin = halfPadPix;
        ((RelativeLayout.LayoutParams)rlp).rightMargin = smallMargin;
        ((RelativeLayout.LayoutParams)rlp).leftMargin = smallMargin;

        mInnerLayout.addView( mThumb, rlp );

        // add content
        rlp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        ((RelativeLayout.LayoutParams)rlp).addRule( RelativeLayout.RIGHT_OF, android.R.id.icon );
        ((RelativeLayout.LayoutParams)rlp).addRule( RelativeLayout.CENTER_VERTICAL );

        // The column fills the space to the right of the icon and is centred vertically against
        // it.
        mInnerLayout.addView( content, rlp );

        // now add fields
        mInnerTitle = new VMTextView( context );
        mInnerTitle.setId( android.R.id.text1 );
        mInnerTitle.setTypefacePath( "fonts/relaycond_medium.otf" );

        // The size comes from getDimensionPixelSize, so it is applied in pixels to avoid scaling
        // it a second time.
        mInnerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(2131165489));
        mInnerTitle.setTextColor(0xFF163050);

        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        content.addView( mInnerTitle, mlp );

        // text
        mText = new TextView( context );
        mText.setId( R.id.vm_section_link_text );
        mText.setTextSize( TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize( 2131165495 ) );
        mText.setTextColor( 0xFF163050 );

        mlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        mlp.topMargin = smallMargin;
        content.addView( mText, mlp );

        // button
        mButton = new Button( context );
        mButton.setBackgroundResource( 2131230995 );
        mButton.setTextColor( Color.WHITE );
        mButton.setId( R.id.vm_section_link_btn );

        mButton.setTypeface( Typeface.DEFAULT_BOLD );
        mButton.setPadding( halfPadPix, defaultPadding, halfPadPix, defaultPadding );
        // The button is the only child wired to onClick here.
        mButton.setOnClickListener( this );

        mlp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );

        mButton.setMinHeight( res.getDimensionPixelSize( 2131165315 ) );
        mlp.topMargin = smallMargin;
        content.addView( mButton, mlp );

        // Placeholder texts are set only in the layout editor preview, so the card has visible
        // content there.
        if ( isInEditMode() ) {
            mInnerTitle.setText( "DIT MOET JE CHECKEN!" );
            mText.setText( "Als je de button klikt, gebeurd er niets." );
            mButton.setText( "Bekijk website" );
        }


        return mInnerLayout;
    }

    // ----------------------------------------------------------------------------------------------
    // setup
    public boolean updateFromLinkElement( VMLinkElement link_item ) {

        // A non-displayable link hides the panel and returns false without touching the child
        // views.
        if ( link_item.isDisplayable() ) {
            // url to open on click
            mUrlToOpen = link_item.uri;

            // ------------------------------
            // title
            if ( link_item.title != null ) {
                mInnerTitle.setVisibility(VISIBLE);
                // The title is upper-cased with the no-argument toUpperCase, which follows the
                // default locale.
                mInnerTitle.setText(link_item.title.toUpperCase() );
            }
            else {
                mInnerTitle.setVisibility( GONE );
            }

            // ------------------------------
            // thumb
            VMMediaElement icon = link_item.icon;
            if( icon != null && icon.hasImage() ) {

                // The icon's image URI is resolved to a URL for a square size variant before
                // loading through the programs cache.
                String image_url = ImageSize.getSquare94().resolveUrl( link_item.icon.imageUri );

                mThumb.setImageURI(image_url, EllaNoApp.getInstance().getProgramsCache() );
            }
            else {
                // The placeholder is set again so a reused panel does not keep the icon of a
                // previous link.
                mThumb.setImageResource( 2131231617 );
            }

            // ------------------------------
            // text
            if ( link_item.caption != null && !link_item.caption.isEmpty() ) {
                // A null or empty caption hides the text view instead of leaving an empty gap
                // above the button.
                mText.setText(link_item.caption);
                mText.setVisibility(VISIBLE);
            }
            else {
                mText.setVisibility( GONE );
            }

            // button
            mButton.setText( link_item.linkText );

            // ------------------------------
            // ok
            setVisibility(VISIBLE);

            // True tells the caller the panel is visible with fresh link content.
            return true;
        }
        else {
            setVisibility(GONE);
            return false;
        }

    }

    /**
     * Accepts only an available editorial item with a displayable link. A null argument fails the
     * instanceof test and falls through to the hide at the end.
     */
    public boolean updateFromContentItem( VMCollectableDetail content_item, int section_bg ) {
        if (
            (content_item instanceof VMEditorialItem) &&
            ((VMEditorialItem)content_item).isAvailable()
        ) {
            VMEditorialItem editorial_item = (VMEditorialItem)content_item;

            // A missing or non-displayable link also falls through to the shared hide below.
            if ( editorial_item.link != null && editorial_item.link.isDisplayable() ) {
                // url to open on click
                mUrlToOpen = editorial_item.link.uri;

                // ------------------------------
                // title
                if ( editorial_item.link.title != null ) {
                    mInnerTitle.setVisibility(VISIBLE);
                    mInnerTitle.setText(editorial_item.link.title.toUpperCase());
                }
                else {
                    mInnerTitle.setVisibility( GONE );
                }

                // ------------------------------
                // thumb
                if( editorial_item.link.icon != null && editorial_item.link.icon.hasImage() ) {
                    String image_url = ImageSize.getSquare94().resolveUrl( editorial_item.link.icon.imageUri );

                    mThumb.setImageURI(image_url, EllaNoApp.getInstance().getProgramsCache() );
                }
                else {
                    mThumb.setImageResource( 2131231617 );
                }

                // ------------------------------
                // text
                if ( editorial_item.link.caption != null && !editorial_item.link.caption.isEmpty() ) {
                    mText.setText(editorial_item.link.caption);
                    mText.setVisibility(VISIBLE);
                }
                else {
                    mText.setVisibility( GONE );
                }

                // button
                mButton.setText(editorial_item.link.linkText);

                // ------------------------------
                // ok
                setVisibility(VISIBLE);

                return true;
            }
        }

        // Reached by every rejected case, so any rejection leaves the panel hidden and returns
        // false.
        setVisibility(GONE);
        return false;
    }

    @Override
    public boolean updateFromCollectable( VMCollectable collectable_item ) {
        // A null argument or a non-detail type fails the instanceof test and hides the panel.
        if ( collectable_item instanceof VMCollectableDetail && updateFromContentItem( (VMCollectableDetail)collectable_item, 0 ) ) {
            // ensure visible (this could be overruled by updateFromContentItem())
            setVisibility( VISIBLE );

            return true;
        }
        else {
            // Hides the panel again when the fill fails; updateFromContentItem has already done so
            // for detail items.
            setVisibility( GONE );
            return false;
        }
    }
}
