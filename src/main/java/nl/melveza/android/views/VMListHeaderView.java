/*
 * List header row that lays out a dot image, an upper-cased primary label and a secondary label
 * from left to right in a horizontal LinearLayout. The constructor builds and adds all three child
 * views in that order, and the card interface setters then fill them in. The primary label takes
 * whatever width the dot and the secondary label leave over and is cut with an ellipsis, while the
 * secondary label keeps its natural width.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import image.ImageSource;

import app.ui.broadcast.BroadcastCardView;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;

public class VMListHeaderView extends LinearLayout implements BroadcastCardView {

    /**
     * Starts with a local dot drawable; setPrimaryImage can later replace it with an image loaded
     * from a URL.
     */
    private SimpleDraweeView primaryImageView;
    private VMTextView primaryTextView;
    private TextView secondaryTextView;

    public VMListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources resources = getResources();
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xffe8f1f8);
        setClipChildren(true);
        // Both labels share this colour, resolved once through the compat helper.
        int primaryColor = Util.ViewHelper.getColorCompat(resources, R.color.vm_blue);
        // Only half of this padding is used, as the dot's right margin.
        int innerMargin = resources.getDimensionPixelSize(R.dimen.tvGuide_padding);
        //Add dot.
        int dotSize   = resources.getDimensionPixelSize(R.dimen.dp14);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.gravity = Gravity.CENTER_VERTICAL;
        dotParams.rightMargin = innerMargin/2;
        primaryImageView = new SimpleDraweeView(context);
        primaryImageView.setImageResource(R.drawable.ic_dot);
        dotParams.setMargins(getResources().getDimensionPixelSize(R.dimen.sevenmargin),0,getResources().getDimensionPixelSize(R.dimen.two),0);
        addView(primaryImageView, dotParams);
        primaryTextView = new VMTextView(context,null,0);
        primaryTextView.setEllipsize(TextUtils.TruncateAt.END);
        primaryTextView.setMaxLines(1);
        // Zero width with weight 1 makes this label fill the space the dot and secondary label
        // leave, so a long title is ellipsized instead of pushing the secondary label off the row.
        LayoutParams namePrimaryParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        namePrimaryParams.weight = 1f;
        namePrimaryParams.gravity = Gravity.CENTER_VERTICAL;
        primaryTextView.setGravity(Gravity.CENTER_VERTICAL);
        primaryTextView.setTypeface(null, Typeface.NORMAL);
        primaryTextView.setTypefacePath("fonts/relaycond_medium.otf");
        // The dimension is already in pixels, so PX units keep it from being scaled again.
        primaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fs_list_item));
        primaryTextView.setTextColor(primaryColor);
        addView(primaryTextView, namePrimaryParams);
        secondaryTextView = new TextView(context, null,0);
        secondaryTextView.setMaxLines(1);
        secondaryTextView.setTypeface(null, Typeface.NORMAL);
        secondaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fs_list_secondary));
        secondaryTextView.setTextColor(primaryColor);
        // Wrap content lets the secondary label keep its full width, and its right margin matches
        // the dot's left margin.
        LayoutParams nameSecondaryParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameSecondaryParams.setMargins(0,0,getResources().getDimensionPixelSize(R.dimen.sevenmargin),0);
        nameSecondaryParams.gravity = Gravity.CENTER_VERTICAL;
        addView(secondaryTextView, nameSecondaryParams);
    }
    public VMListHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public VMListHeaderView(Context context) {
        this(context, null, 0);
    }
    @Override
    public void setPrimaryText(CharSequence text) {
        // Null checks on the child views guard the setters; a null text is passed through without
        // upper-casing.
        if (primaryTextView != null) {
            if (text != null) {
                // toString drops any spans, and the default locale decides the upper-casing.
                text = text.toString().toUpperCase();
            }
            primaryTextView.setText(text);
        }
    }
    @Override
    public void setSecondaryText(CharSequence text) {
        if (secondaryTextView != null) {
            secondaryTextView.setText(text);
        }
    }
    @Override
    public void setPrimaryImage(String url, ImageSource iFrom, int id) {
        if (primaryImageView != null) {
            // The id argument is not used; the url and source are handed to the drawee view.
            primaryImageView.setImageURI(url,iFrom);
        }
    }
}
