/*
 * Shows the about text of a detail collectable in a white text panel that starts with no title,
 * intro or text. updateFromCollectable picks a title and fills the body from the description. It
 * then always expands the panel and hides it when there was nothing to show.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.elements.VMEditorialElement;

public class VMAboutPanel extends VMTextPanel {
	
	private static final String TAG = "VMAboutPanel";
	private static final boolean DEBUG = false;
	
	public VMAboutPanel(Context context) {
		this(context, null, 0);
	}

    public VMAboutPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMAboutPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        setWhiteBackground(true);
        
        setTitle(null);        
        setIntro(null);
        setText(null);
    }
	
    @Override
    protected void addAdditionalViews(ViewGroup innerLayout) {
    	// Nothing here yet
    }
      
	@Override
	protected String getSectionTitle(Resources res) {
    	return "placeholder";
	}

	@Override
	protected int getInnerBottomMargin() {
		return 0;
	}
	
	/**
	 * Non-detail data returns false without touching visibility or content.
	 */
	public boolean updateFromCollectable(VMCollectable data) {
		
		if (!(data instanceof VMCollectableDetail)) {
            return false;
		}
		
		final VMCollectableDetail p = (VMCollectableDetail)data;
		
		String text = null;
		boolean success = false;
		
		final VMEditorialElement description = p.description;
		if (description != null) {
			text = description.getText();
		}
		
		// Series items take the item title, and other items take the description title. When
		// neither applies, setTitle is not called and the earlier title stays.
		final VMSeriesItem series = p.series;
		if (series != null) {
			setTitle(p.title);
			success = true;
		}else {
			if (p.description != null) {	
				if (p.description.getTitle() != null) {
					setTitle(p.description.getTitle());		
					success = true;
				}
			}
		}
		
		// Example: with no series and a description that has a title but empty text, the title is
		// set and the text cleared. The panel stays visible and the method returns true.
		if (text != null && text.length() > 0) {
			setText(text);
			success = true;
		}else {
			setText(null);
		}
		
		showExpanded();		
		
		setVisibility(success ? View.VISIBLE : View.GONE);	
        return success;

	}

}
