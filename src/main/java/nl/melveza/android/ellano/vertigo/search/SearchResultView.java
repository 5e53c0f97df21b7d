/*
 * Builds one search result row entirely in code: a square image with rounded right corners pinned
 * to the right edge, and to its left a padded area. In that area a text block (bold title, then a
 * line of date, progress icon and duration) sits above a scroll view anchored to the bottom. A
 * translucent overlay covers the row while it is pressed, and releasing the tap hands the row's
 * collectable to VertigoUI through openDetail. The constructor runs buildLayout, so every child
 * view exists as soon as the object does, and the protected fields expose them and
 * collectableDetail to subclasses and package code. A premium banner is created hidden on top of
 * the row.
 */
package nl.melveza.android.ellano.vertigo.search;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sup.vmtv.R;

import app.config.AppConfig;
import app.support.ImageSize;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.melveza.android.gui.ProgressImage;
import nl.melveza.android.gui.vaandels.VMPremiumVaandel;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.views.VMPlatformScrollView;

public class SearchResultView extends RelativeLayout {
	
	protected Context context;
	
	private String label = null;
	
	protected VMCollectableDetail collectableDetail;
	protected VMPremiumVaandel premiumVaandel;
	
	protected RelativeLayout contentContainer;
	protected VMPlatformScrollView scrollView;
	protected RelativeLayout textContainer;
	protected LinearLayout textLayout;
	protected TextView titleView;
	protected TextView dateView;
	protected TextView durationView;
	protected SimpleDraweeView imageView;
    protected RelativeLayout overlayView;
    protected ProgressImage progressImage;
	
	private RelativeLayout rootLayout;
	
	/**
	 * Both shorter constructors delegate to the three-argument one, so the layout is built in one
	 * place only.
	 */
	public SearchResultView(Context context) {
        this(context, null, 0);
    }
	
	public SearchResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        // Must be assigned before buildLayout, which passes context to every child view
        // constructor and to Util.dpToPx; swapping these two lines would build the views with a
        // null context.
        this.context = context;

        buildLayout();
	}
    
    /**
     * Hands whatever collectableDetail currently holds, together with the image view, to
     * VertigoUI; the field stays null until something assigns it, and this class never does.
     */
    public void openDetail() {
    	VertigoUI.getInstance().onTouchCollectable(collectableDetail, null, imageView);
	}
 
    @SuppressWarnings("deprecation")
	protected void buildLayout() {
    	// Corner radius for the image; the same value rounds both right-hand corners.
    	int radius = getResources().getDimensionPixelSize(R.dimen.guide_airing_margin_top);
		// ImageSize gives the square in dp; converted to pixels it sets the image's width and
		// height, and also the height of the content area and the overlay, so all three line up.
		int imageWidth = Util.dpToPx(context, ImageSize.getSquare94().width);
		int margin = getResources().getDimensionPixelSize(R.dimen.standard_content_border);
		int marginSmall = getResources().getDimensionPixelSize(R.dimen.material_default_drawer_item_start_padding);
		
		rootLayout = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(rootLayout, rootLayoutParams);

    	imageView = new SimpleDraweeView(context);
    	GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
    	// fromCornersRadii takes top-left, top-right, bottom-right, bottom-left, so 0, r, r, 0
    	// rounds only the right corners, which are the side touching the row's edge.
    	GenericDraweeHierarchy hierarchy = builder
    			.setRoundingParams(RoundingParams.fromCornersRadii(0.0f, radius, radius, 0.0f))
    			.build();
    	imageView.setHierarchy(hierarchy);
    	// This second hierarchy is the one left in effect: it keeps the same rounding and adds the
    	// placeholder shown until the image loads.
    	imageView.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
    			.setPlaceholderImage(R.drawable.channel_markers_placeholder)
    			.setRoundingParams(RoundingParams.fromCornersRadii(0.0f, radius, radius, 0.0f))
    			.build());
        // The content container's LEFT_OF rule below refers to this id; without it the text area
        // would not stop at the image.
        imageView.setId(android.R.id.icon);
        if(AppConfig.transitionsEnabled) {
        	Util.ViewHelper.setTransitionNameCompat(imageView, getResources().getString(R.string.transition_item));
        }
        
        // Aligning to both the parent's top and bottom stretches the image to the row's height,
        // while its width stays imageWidth.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(imageView, imageParams);

        // Fills the width left of the image; the padding on all four sides keeps the text away
        // from the edges.
        RelativeLayout.LayoutParams layerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth);
        layerLayoutParams.addRule(RelativeLayout.LEFT_OF, android.R.id.icon);
        layerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentContainer = new RelativeLayout(context);
        contentContainer.setPadding(margin, margin, margin, margin);
        rootLayout.addView(contentContainer, layerLayoutParams);
        
        scrollView = new VMPlatformScrollView(context);
        // The text container's ABOVE rule refers to this id; the scroll view itself hugs the
        // bottom of the padded area at its content's height.
        scrollView.setId(R.id.scroll_view);
        layerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentContainer.addView(scrollView, layerLayoutParams);
        
        textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(0xFF163050);
        // Titles wrap to at most two lines, and anything longer is cut with an ellipsis at the
        // end.
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // A LinearLayout defaults to horizontal, so the date, progress icon and duration sit side
        // by side on one line.
        LinearLayout subTextLayout = new LinearLayout(context);
        subTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        progressImage = new ProgressImage(context);
		progressImage.setBitmaps(R.drawable.icon_guide_premium_time_disabled, R.drawable.icon_guide_premium_time);
		progressImage.setPadding(0, 0, margin, 0);
        
        dateView = new TextView(context);
        dateView.setTextColor(0xFF163050);
        
        durationView = new TextView(context);
        durationView.setTextColor(0xFF163050);
        
        // Only the date gets a right margin, separating it from the progress icon; the icon's own
        // right padding separates it from the duration.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = margin;
        subTextLayout.addView(dateView, layoutParams);
        
        // The progress icon gets a fixed size from two dimension resources and a top margin from a
        // third, instead of wrapping its bitmap.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.material_baseline_grid_2), getResources().getDimensionPixelSize(R.dimen.material_baseline_grid_1h));
        layoutParams2.topMargin = getResources().getDimensionPixelSize(R.dimen.search_result_spinner_margin_top);
        subTextLayout.addView(progressImage, layoutParams2);
        
        subTextLayout.addView(durationView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        textLayout.addView(titleView);
        textLayout.addView(subTextLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Spans from the top of the padded area down to the scroll view, so the vertically centred
        // text block fills whatever height the scroll view leaves.
        layerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layerLayoutParams.addRule(RelativeLayout.ABOVE, R.id.scroll_view);
        textContainer = new RelativeLayout(context);
        contentContainer.addView(textContainer, layerLayoutParams);

        layerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textContainer.addView(textLayout, layerLayoutParams);

        rootLayout.setClickable(true);
        // The listener reads overlayView when events arrive, not now, so it works even though
        // overlayView is only created further down.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing shows the highlight overlay.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					overlayView.setVisibility(View.VISIBLE);
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					// When VertigoUI allows collectable touches, releasing opens the detail and
					// keeps the highlight for 1000 ms; otherwise the highlight is cleared at once.
					if (VertigoUI.getInstance().isCollectableTouchEnabled()) {
						openDetail();

						// After the delay, the runnable hides the overlay and calls
						// enableCollectableTouch, both only if the overlay exists.
						final Runnable r = new Runnable() {
							public void run() {
								if (overlayView != null) {
									overlayView.setVisibility(View.INVISIBLE);
									VertigoUI.getInstance().enableCollectableTouch();
								}
							}
						};
						// new Handler() binds to the looper of the calling thread, here the UI
						// thread that delivers the touch, so the runnable runs there too.
						new Handler().postDelayed(r, 1000);

					} else {
						overlayView.setVisibility(View.INVISIBLE);
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE){
					overlayView.setVisibility(View.INVISIBLE);
				}
				
				// Returning true for every action, DOWN included, keeps the rest of the gesture
				// coming to this listener and stops the view's own click handling from running.
				return true;
			}
		});
        
        // Added after the image and the content, so it draws over both; with no alignment rules it
        // sits at the top-left, full width and one image height tall.
        overlayView = new RelativeLayout(context);
        overlayView.setBackgroundColor(0x88B6D6FD);
        layerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth);
        overlayView.setVisibility(View.INVISIBLE);
        rootLayout.addView(overlayView, layerLayoutParams);

        // The banner goes on this view rather than rootLayout, so it draws over the whole row at
        // the top-right; it stays hidden until a caller makes it visible.
        premiumVaandel = new VMPremiumVaandel(context);
        premiumVaandel.setVisibility(View.GONE);
        layerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The cast truncates: if dpToPx returns 20 for 10 dp the margin is 36 px, and for 11 it is
        // 19.8, which becomes 19.
        layerLayoutParams.topMargin = (int) (Util.dpToPx(context, 10) * 1.8);
        addView(premiumVaandel, layerLayoutParams);
    }

}
