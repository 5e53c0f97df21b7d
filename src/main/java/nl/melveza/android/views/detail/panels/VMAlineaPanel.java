/*
 * Text panel for a single editorial element that shows its title, its subtitle as a caption, HTML
 * text, and a star rating in the title row. Expanding is off and the section title is empty.
 * updateFromEditorialElement fills all of these on each call and shows the panel, or hides it for
 * a null element.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import nl.mirofen.android.lib.models.content.elements.VMEditorialElement;
import nl.melveza.android.gui.ReviewRatingStars;

public class VMAlineaPanel extends VMTextPanel {
    protected ReviewRatingStars mRating;

	public VMAlineaPanel(Context context) {
		this(context, null);
	}
	
	public VMAlineaPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMAlineaPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Clears the intro and title so nothing shows before the first update.
        setIntro(null);        
        setTitle(null);   
    }

    @Override
    protected int getInnerBottomMargin() {
        return 0;
    }

	@Override
	protected int getInnerTopMargin() {
		return getResources().getDimensionPixelSize(2131165534);
	}
    
    /**
     * Stars are appended to mTitleView with a fixed size and a left margin, all taken from
     * dimension resources.
     */
    @Override
	protected void initAdditionalHeaderViews(Context context) {
		final Resources res = context.getResources();		

        mRating = new ReviewRatingStars(context);
        mRating.setId(2131362611);

        int ratingWidth = res.getDimensionPixelSize(2131165646);
        int ratingHeight = res.getDimensionPixelSize(2131165644);

        final LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(ratingWidth, ratingHeight);
		ratingParams.leftMargin = res.getDimensionPixelSize(2131165326);

        mTitleView.addView(mRating, ratingParams);
	}


    @Override
    protected void addAdditionalViews(ViewGroup innerLayout) {}

    @Override
	protected String getSectionTitle(Resources res) {
    	return "";
	} 
    
    @Override
	protected boolean getExpandEnabled() {
        return false;         
    }
    
    @Override
	protected boolean getHtmlTextEnabled() {
		return true;
	}
	
	/**
	 * Returns true for every non-null element, even one with no title, text or rating.
	 */
	public boolean updateFromEditorialElement(VMEditorialElement item) {

		if (null == item) {
			setVisibility(View.GONE);
			return false;
		}
		
		// Title and caption get the raw values, null included. An empty but non-null title counts
		// as present in the padding check below.
		setTitle(item.title);
		setCaption(item.subtitle);

        // Padding is set only when the element has no title and the extra margin is positive. It goes
        // on the panel, as the title row is hidden then. Other cases leave the current padding.
        if (item.title == null && mExtraTopMarginIfTitleMissing > 0) {
            setPadding(0, mExtraTopMarginIfTitleMissing, 0, 0);
        }
		
		final String text = item.text;
		
		// Empty text is passed on as null, so the body is cleared rather than set to an empty
		// string.
		if (text != null && text.length() > 0) {
			setText(text);
		}else {
			setText(null);
		}

        // mRating is assigned in initAdditionalHeaderViews, and until it is, this step is skipped.
        // Passing null clears the stars for elements without a rating.
        if(mRating != null){
            if(item.hasRating()){
                mRating.setStarsFromRating(item.getRating());
            }else{
                mRating.setStarsFromRating(null);
            }
        }
		
		setVisibility(View.VISIBLE);
		
		return true;
	}
    
}
