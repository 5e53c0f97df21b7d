/*
 * Detail panel that only toggles its own visibility: it shows for editorial items, hides for
 * anything else, and keeps the editorial item for subclasses. It creates no section view and no
 * title, and its click, tile and network response callbacks do nothing.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.Response;

import app.config.AppConfig;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMEditorialItem;

public class VMActionStrip extends VMDetailPanel implements Response.Listener<Object>  {
	
	protected static final String TAG = "VMActionStrip";
    /**
     * The debug flag follows the beta build setting.
     */
    protected static final boolean DEBUG = AppConfig.IS_BETA;

    public VMActionStrip(Context context) {
        this(context, null, 0);
    }

    public VMActionStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMActionStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected View onCreateSection(Context context) {        	
    	return null;
    }

    @Override
    protected String getSectionTitle(Resources res) {
        return null;
    }

	@Override
	protected void onDetailPanelCreated() {		
	}

	@Override
	public int getTitleColor() {
		return 0x99163050;
	}

	@Override
	public void onClick(View view) {		
	}

	@Override
	public void onAllTilesRemoved() {
	}

	@Override
	public void onTileRemoved() {
	   
	}

    protected VMEditorialItem mEditorialItem = null;
    
	public boolean updateFromCollectable(VMCollectable data) {
		
		// Reset first so a non-editorial update does not keep the previous item. Null data also
		// falls through to hidden and false.
		mEditorialItem = null;	
		
		if (data instanceof VMEditorialItem) {
			mEditorialItem = (VMEditorialItem) data;
		}
		
		if (mEditorialItem == null) {
			setVisibility(View.GONE);
			return false;
		}		
		
		setVisibility(View.VISIBLE);		
		
		return true;
	}

    @Override
    public void onResponse(Object json) {
    }
}
