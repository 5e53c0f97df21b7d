/*
 * Two-state control built on VMTristateView. Its first view is an alert checkbox and its second a
 * watch-live image button; resetState shows the first and refreshWatchState the second. The
 * alert's checked state comes from whether the current broadcast's key is a favourite in
 * ProfileManager. Clicks go to the BroadcastActionListener set with
 * setAlertWatchLiveEventListener. On click the checkbox is put back to unchecked and the listener
 * is told the requested state, so the box only shows a real alert after refreshAlertState runs
 * again.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import app.ui.broadcast.BroadcastActionListener;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.ellano.R;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class VMAlertWatchLive extends VMTristateView implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private BroadcastActionListener listener = null;

    private CheckBox checkBox;
    /**
     * Mirrors the favourite state of the broadcast and is the value the checkbox is set to;
     * onClick computes the new state from it, not from the checkbox.
     */
    private boolean checked = false;
    
    public VMAlertWatchLive(Context context) {
        this(context, null, 0);
    }

    public VMAlertWatchLive(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMAlertWatchLive(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createFirstView(Context context) {
    	// Created once and reused on later calls, and it starts with the last known checked value.
    	if (checkBox == null) {
    		checkBox = new CheckBox(new ContextThemeWrapper(context, R.style.VeronicaButton), null, R.style.VeronicaButton);
    		// These ids are what onClick switches on to tell the two buttons apart.
    		checkBox.setId(android.R.id.button1);
    		checkBox.setChecked(checked);
    		checkBox.setButtonDrawable( R.drawable.btn_alert_bellplus_chk );
    		checkBox.setOnCheckedChangeListener(this);
    		checkBox.setOnClickListener(this);
    	}
    	return checkBox;
    }

    @Override
    protected View createSecondView(Context context) {
        ImageButton buttonWatchLive = new ImageButton(new ContextThemeWrapper(context, R.style.VeronicaButton), null, R.style.VeronicaButton);
        buttonWatchLive.setId(android.R.id.button2);
        buttonWatchLive.setImageResource(R.drawable.btn_watchlive);
        buttonWatchLive.setOnClickListener(this);

        return buttonWatchLive;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // empty
    }
    
    public void resetState() {
    	showFirst();
    }
    
    
	@Override
	public int getViewHeight() {
		return getContext().getResources()
				.getDimensionPixelSize(R.dimen.watchlive_height);
	}

	@Override
	public int getViewWidth() {
		return getContext().getResources()
				.getDimensionPixelSize(R.dimen.watchlive_width);
	}
    
	private VMBroadcastElement broadcast = null;
	
	public void refreshAlertState() {
		if (broadcast != null && broadcast.key != null) {
			
			ProfileManager.getInstance().getWatchList().getInfoForKey(broadcast.key.identifier);
			
			// The alert counts as set when the broadcast's key identifier is a favourite.
			checked =  ProfileManager.getInstance().isFavoriteId(broadcast.key.identifier);

		}
		else {
			// With no broadcast or no key the alert shows as unset.
			checked = false;
		}

		if (checkBox != null)
	    	post( new Runnable() {
	            @Override public void run() {
	                checkBox.setChecked(checked);
	            }
	        });
		
	}
	
	public void setBroadcast( VMBroadcastElement broadcast ) {
		this.broadcast = broadcast;
		// Setting a broadcast immediately re-reads its alert state.
		refreshAlertState();
	}
	
	public void refreshWatchState() {
		showSecond();
	}
    
    // click events
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                // In both branches the checkbox is reset to unchecked. Only when requireLogin
                // returns true does the listener hear of the click.
                if(!VertigoUI.requireLogin()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(false);
                    // Inverts the stored state: an alert that is currently on yields false, asking
                    // the listener to remove it.
                    boolean newState = !checked;
                    if (listener != null) {
                        listener.onAlertClicked(broadcast, newState);
                    }
                }
                break;
            case android.R.id.button2:
            	// The watch-live click is forwarded without the broadcast, so the listener has to
            	// know the broadcast from elsewhere.
            	if( listener != null )
            		listener.onWatchLiveClicked();
                break;
            default:
                break;
        }
    }

	public void setAlertWatchLiveEventListener(BroadcastActionListener listener){
		this.listener = listener;
	}

}
