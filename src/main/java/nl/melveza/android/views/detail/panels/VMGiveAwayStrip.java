/*
 * Shows a giveaway entry panel on top of VMActionStrip. onCreateSection builds a vertical layout
 * with a join button, a dark block listing previous winners, and a footer line that opens a
 * conditions URL. updateFromCollectable lets the superclass load mEditorialItem, then shows the
 * strip only when the item has giveaway data. It also toggles the winners block on whether winner
 * text exists and disables the button once the action is completed. Pressing the button records an
 * analytics event and submits the giveaway return code through RequestManager with this strip as
 * the response target. onResponse then reports the detail as invalidated through
 * ChangeEventsManager. updateFromCollectable uses the views created in onCreateSection without
 * null checks, so the section must be built first.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMEditorialItem;
import nl.mirofen.ellano.R;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.gui.VMVaandelView;
import nl.melveza.android.gui.ButtonStyler;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class VMGiveAwayStrip extends VMActionStrip {
    protected static final String TAG = "VMGiveAwayStrip";

    //----------------------------------------------------------------------------------------------
    // references to inner children
    private Button mActionButton;
    /**
     * Created in onCreateSection and shown only when the giveaway has non-empty previous winners
     * text.
     */
    private LinearLayout mWinnersWrap;
    private TextView mWinnersText;

    //----------------------------------------------------------------------------------------------
    // constructors
    public VMGiveAwayStrip(Context context) {
        this( context, null, 0 );
    }

    public VMGiveAwayStrip(Context context, AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    public VMGiveAwayStrip(Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr);
    }

    //----------------------------------------------------------------------------------------------
    // events
    @Override
    public void onClick(View v) {
        // A tap is ignored with no item, no giveaway data, or an entry already completed, so a
        // completed giveaway is never submitted again from here.
        if ( mEditorialItem == null ) return;
        if ( mEditorialItem.giveaway == null ) return;
        if ( mEditorialItem.actionCompleted ) return;

        String action_url;
        int id = v.getId();

        switch (id) {

            // Only the action button, identified by the id set in onCreateSection, triggers a
            // submission; any other view falls through.
            case R.id.vm_giveaway_strip_action_bt:
                //----------------------------------
                // submit the giveaway action
                action_url = mEditorialItem.giveaway.returnCode;
                VMAnalytics.getInstance().trackContestEntry();
                // This strip is passed as the target, so the response comes back to onResponse,
                // which triggers the detail reload.
                RequestManager.getInstance().submitEditorialAction(this, action_url, true );
                break;

        }
    }

    @Override
    protected int getContentSideMargin(Resources res, int availableWidth) {
        // A zero content side margin lets the winners block span the full width; the button and
        // the block apply mSideMargin themselves.
        return 0;
    }

    @Override
    public boolean getApplyCardViewCorrection() {
        return false;
    }

    /**
     * onResponse
     * Reloads the giveaway info.
     * @param responseObj the response object.
     */
    @Override
    public void onResponse( Object responseObj ) {
        //----------------------------------
        // reload giveaway info
        refreshData();
    }

    /**
     * refreshData
     * Refresh information
     */

    private void refreshData() {
        //----------------------------------
        // notify detail invalidation
        ChangeEventsManager.getInstance().notifyDetailInvalidated( mEditorialItem.key );
    }

    //----------------------------------------------------------------------------------------------
    // UI builders
    @Override
    protected View onCreateSection( Context context ) {
        if ( DEBUG ) setContentDescription( "VMGiveAwayStrip" );

        // -------------------------------------------------------------------------------------
        // resources
        final Resources res = context.getResources();

        // -------------------------------------------------------------------------------------
        // metrics
        int buttonStyleSize = res.getDimensionPixelSize( 2131165494 );
        // All metrics come out as pixel sizes, which is why text sizes below are set in
        // COMPLEX_UNIT_PX rather than scaled again.
        int textSize = res.getDimensionPixelSize( 2131165491 );
        int padding8 = res.getDimensionPixelSize( 2131165532 );
        int thirdPaddingPixels = res.getDimensionPixelSize( 2131165534 );

        // -------------------------------------------------------------------------------------
        // content
        LinearLayout ll = new LinearLayout( context );
        ll.setOrientation( LinearLayout.VERTICAL );

        if ( DEBUG ) ll.setContentDescription( "VMGiveAwayStrip:ll" );

        // -------------------------------------------------------------------------------------
        // action button
        mActionButton = new Button( context );
        // This id is what the switch in onClick matches on.
        mActionButton.setId( R.id.vm_giveaway_strip_action_bt );
        // Initial label only; updateFromCollectable sets the label again for the completed and
        // open states.
        mActionButton.setText( res.getString( 2131821027 ) );
        ButtonStyler.style( mActionButton, buttonStyleSize );
        mActionButton.setOnClickListener( this );

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lparams.bottomMargin = padding8;
        // Matches the winners block's horizontal padding, so the button lines up with the text
        // below it.
        lparams.leftMargin = mSideMargin;
        ll.addView( mActionButton, lparams );

        // -------------------------------------------------------------------------------------
        // wrap
        mWinnersWrap = new LinearLayout( context );
        mWinnersWrap.setOrientation( LinearLayout.VERTICAL );
        // The block colour is reused as the banner's text colour, so the heading reads as
        // block-coloured text on a white banner.
        mWinnersWrap.setBackgroundColor( 0xFF163050 );
        // The horizontal padding equals mSideMargin, compensating for the zero content side margin
        // of this strip.
        mWinnersWrap.setPadding( mSideMargin, padding8, mSideMargin, padding8 );

        if ( DEBUG ) mWinnersWrap.setContentDescription( "VMGiveAwayStrip:WinnersWrap" );

        // heading
        VMVaandelView vaandel = new VMVaandelView( context );
        vaandel.setVaandelSize( VMSizes.MEDIUM );
        vaandel.setVaandelColor( Color.WHITE );
        vaandel.setTextColor( 0xFF163050 );
        vaandel.setText( res.getString( 2131821376 ) );

        LinearLayout.LayoutParams vparms = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        vparms.topMargin = thirdPaddingPixels;
        vparms.bottomMargin = padding8;
        mWinnersWrap.addView( vaandel, vparms );

        // winners data
        mWinnersText = new TextView( context );
        mWinnersText.setTextColor( Color.WHITE );
        // A pixel unit is required because textSize already holds pixels from
        // getDimensionPixelSize.
        mWinnersText.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
        mWinnersWrap.addView( mWinnersText );

        ll.addView(
                mWinnersWrap,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );

        // -------------------------------------------------------------------------------------
        // footer
        TextView tvMsg = new TextView( context );
        tvMsg.setTextColor( 0xFF990000 );
        tvMsg.setTextSize( TypedValue.COMPLEX_UNIT_PX, textSize );
        tvMsg.setGravity( Gravity.CENTER );
        tvMsg.setText( res.getString( 2131821136 ) );
        // The conditions string is looked up at tap time, inside the listener, rather than when
        // the view is built.
        tvMsg.setClickable( true );
        tvMsg.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String conditions_url = res.getString(2131820668);
                    VertigoUI.getInstance().openUrlText( conditions_url, false );
                }
            }
        );

        lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Double the third padding separates the footer from the winners block above it.
        lparams.topMargin = thirdPaddingPixels  * 2;
        ll.addView( tvMsg, lparams );

        // -------------------------------------------------------------------------------------
        // return container

        return ll;
    }

    //----------------------------------------------------------------------------------------------
    // content
    @Override
    public boolean updateFromCollectable( VMCollectable source ) {
        // The giveaway field is checked only after the superclass has accepted the source and
        // loaded mEditorialItem; the short-circuit keeps the field from being read otherwise.
        if ( super.updateFromCollectable( source ) && mEditorialItem.giveaway != null ) {
            //----------------------------------
            // set visibility
            setVisibility( VISIBLE );

            //----------------------------------
            // winners
            if ( mEditorialItem.giveaway.previousWinners == null || mEditorialItem.giveaway.previousWinners.length() == 0 ) {
                // Null or empty winners text hides the block and clears it, so winners from an
                // earlier item do not remain when the strip is reused.
                mWinnersWrap.setVisibility( GONE );
                mWinnersText.setText( null );
            }
            else {
                mWinnersWrap.setVisibility( VISIBLE );

                if ( mEditorialItem.giveaway.previousWinners != null ) {
                    mWinnersText.setText( mEditorialItem.giveaway.previousWinners );
                }
            }

            //----------------------------------
            // completed?
            if ( mEditorialItem.actionCompleted ) {
                //----------------------------------
                // giveaway was already handled
                mActionButton.setText( 2131821028 );
                // A completed entry gets the alternate label and a disabled button; onClick also
                // rejects it through the actionCompleted check.
                mActionButton.setEnabled( false );
            }
            else {
                //----------------------------------
                // user must join
                mActionButton.setText( 2131821027 );
                // The button is re-enabled explicitly because the same strip may earlier have
                // shown a completed item.
                mActionButton.setEnabled( true );
            }

            return true;
        }
        else {
            //----------------------------------
            // hide whole view
            setVisibility( GONE );
            // Hiding covers both a rejected source and an item without giveaway data.
            return false;
        }

    }

}
