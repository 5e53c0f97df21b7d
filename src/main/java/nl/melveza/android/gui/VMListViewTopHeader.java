/*
 * A header row, marked with DynamicLoadingListView.HeaderMarker, with a logo on the left and a
 * vertical panel holding a themed text view. When getButtonView returns a view, that view is
 * placed below the text. The protected getters decide the image, its height, the text and the
 * button, and the constructor calls them, so subclass overrides run before the subclass's own
 * fields are set. A click on the button goes through onClick to onHeaderClick, the hook that
 * subclasses override.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.AppConfig;
import nl.mirofen.ellano.R;

public class VMListViewTopHeader extends LinearLayout implements DynamicLoadingListView.HeaderMarker, View.OnClickListener {
    private final ImageView imageView;
    private final TextView textView;

    public VMListViewTopHeader(Context context) {
        this(context, null, 0);
    }

    public VMListViewTopHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMListViewTopHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        imageView = new ImageView(context);

        imageView.setImageResource(getImageResourceId());
        int imageHeightResId = getImageHeightResId();
        // An id of 0 lets the image wrap its content; the default id here is
        // top_header_image_height, read in pixels.
        int imageHeight = imageHeightResId == 0 ? LayoutParams.WRAP_CONTENT : getResources().getDimensionPixelSize(imageHeightResId);
        addView(imageView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, imageHeight));

        final LinearLayout innerLayout = new LinearLayout(context);
        final Resources resources = getResources();
        // The panel has the same padding on top, left and right, a separate bottom padding and a
        // layer_list_overlay background.
        final int padding = resources.getDimensionPixelSize(R.dimen.top_header_padding);
        final int paddingBottom = resources.getDimensionPixelSize(R.dimen.top_header_bottom_padding);

        innerLayout.setBackgroundResource(R.drawable.layer_list_overlay);
        innerLayout.setPadding(padding, padding, padding, paddingBottom);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // In this horizontal row the panel takes the width left after the image, minus a right
        // margin of triple grid spacing.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = resources.getDimensionPixelSize(R.dimen.grid_spacing_triple);
        addView(innerLayout, params);

        textView = new TextView(new ContextThemeWrapper(getContext(), R.style.AppTheme_TextAppearance_BodyMedium), null, R.style.AppTheme_TextAppearance_BodyMedium);
        // The text comes straight from the resource id, so overriding getTextResourceId is the way
        // to change it.
        textView.setText(getTextResourceId());
        innerLayout.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // If getButtonView returns null, the panel holds only the text. A returned view gets this
        // header as its click listener, which replaces any listener the subclass set.
        final View view = getButtonView();
        if (view != null) {
            view.setOnClickListener(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.grid_spacing_double);
            innerLayout.addView(view, layoutParams);
        }
    }

    protected View getButtonView() {
        // By default this builds a Button with a fixed style resource id and fixed label text.
        Button button = new Button(new ContextThemeWrapper(getContext(), 2131886117), null, 2131886117);
        button.setText("PRESS ME");
        return button;
    }

    protected int getImageHeightResId() {
        return R.dimen.top_header_image_height;
    }

    protected int getTextResourceId() {
        return R.string.appname;
    }

    protected int getImageResourceId() {
        return R.drawable.ic_app_logo_black;
    }

    public final void setImage(int resid) {
        imageView.setImageResource(resid);
    }

    public final void setText(int resid) {
        textView.setText(resid);
    }

    public final void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void onClick(View v) {
        // onClick only delegates, so subclasses change click handling by overriding onHeaderClick.
        onHeaderClick(v);
    }

    protected void onHeaderClick(View v) {
        if (AppConfig.IS_BETA) {
        }
    }
}
