/*
 * A centred horizontal header row, marked with DynamicLoadingListView.HeaderMarker, holding a logo
 * image and a themed text view. Subclasses choose the content by overriding the protected getters
 * for the image, the image height and the text resource. The constructor calls those getters, so
 * the overrides run before the subclass's own fields are initialised. The final setters replace
 * the image or the text afterwards.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.mirofen.ellano.R;

public class VMListViewSimpleTopHeader extends LinearLayout implements DynamicLoadingListView.HeaderMarker {
    private final ImageView imageView;
    private final TextView textView;

    public VMListViewSimpleTopHeader(Context context) {
        this(context, null, 0);
    }

    public VMListViewSimpleTopHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMListViewSimpleTopHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = context.getResources();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        imageView = new ImageView(context);
        imageView.setImageResource(getImageResourceId());
        int imageHeightResId = getImageHeightResId();
        // A height resource id of 0, the default here, lets the image wrap its content. Any other
        // id is read as a pixel dimension.
        int imageHeight = imageHeightResId == 0 ? LayoutParams.WRAP_CONTENT : getResources().getDimensionPixelSize(imageHeightResId);
        final LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, imageHeight);
        logoParams.leftMargin = resources.getDimensionPixelSize(R.dimen.grid_spacing_double);
        logoParams.rightMargin = resources.getDimensionPixelSize(R.dimen.cardview_title_padding);
        addView(imageView, logoParams);

        // The BodyMedium style is applied both as the wrapper theme and as the default style
        // argument.
        textView = new TextView(new ContextThemeWrapper(context, R.style.AppTheme_TextAppearance_BodyMedium), null, R.style.AppTheme_TextAppearance_BodyMedium);
        textView.setText(getText());

        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The text's right margin is the image's left margin plus its right margin, e.g. 32 + 8 =
        // 40 px.
        textParams.rightMargin = logoParams.rightMargin + logoParams.leftMargin;

        addView(textView, textParams);

        // Only bottom padding is set; the other three sides are 0.
        setPadding(0, 0, 0, resources.getDimensionPixelSize(R.dimen.grid_spacing_double));
    }

    /**
     * Resolves through getTextResourceId, so a subclass that overrides only the id also changes
     * this text.
     */
    protected String getText() {
        return getContext().getResources().getString(getTextResourceId());
    }

    protected int getImageHeightResId() {
        return 0;
    }

    protected int getTextResourceId() {
        return R.string.appname;
    }

    protected int getImageResourceId() {
        return R.drawable.ic_launcher;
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
}
