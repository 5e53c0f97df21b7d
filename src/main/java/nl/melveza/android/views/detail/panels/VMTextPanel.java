/*
 * Provides an abstract detail panel that shows an optional date, a bold caption, a bold intro and
 * a body text in one vertical column. onCreateSection builds the four TextViews and stores them in
 * fields that the setters write to, so the section must exist before any setter runs. The
 * constructor can prefill title, intro and text from XML attributes and caps the panel height from
 * resources. updateFromCollectable fills intro and body from a VMContentItem, and subclasses can
 * switch the body to HTML and append views through addAdditionalViews.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.view.VMStyledTextView;
import nl.mirofen.ellano.R;

public abstract class VMTextPanel extends VMDetailPanel {

    protected static final String TAG = "VMTextPanel";

    private TextView mCaption;

    private TextView mDate;

    private TextView mIntro;
    private TextView mText;

    /**
     * Span styles for the private setText: SPANSTYLE_TEXT leaves text plain, and any other value
     * makes the whole string bold.
     */
    private final static int SPANSTYLE_TEXT  = 0;
    private final static int SPANSTYLE_INTRO = 1;

    public VMTextPanel(Context context) {
        this(context, null);
    }

    public VMTextPanel(Context context, boolean ignored) {
        this(context, null, 0);
    }

    public VMTextPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMTextPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            // Styleable indices are read directly: 2 feeds the title, 0 the intro and 1 the body
            // text.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VMTextPanel);

            if (a != null) {

                setTitle(a.getString(2));

                setIntro(a.getString(0));

                setText(a.getString(1));

                a.recycle();
            }
        }

        // Skipped when rendered in a layout editor preview. The multiplier is read as a raw float
        // resource with references resolved and is passed with the pixel height to
        // setMaximumHeight.
        if (!isInEditMode()) {
            Resources res = getResources();

            int maxHeight = res.getDimensionPixelSize(R.dimen.textPanelMaxHeight);

            TypedValue multiplierRef = new TypedValue();

            res.getValue(R.dimen.textPanelMaxHeightMultiplier, multiplierRef, true);

            float multiplier = multiplierRef.getFloat();

            setMaximumHeight(maxHeight, multiplier);
        }
    }



    public void setCaption(CharSequence caption) {
        setText(mCaption, caption, SPANSTYLE_INTRO);
    }

    public void setIntro(CharSequence intro) {
        setText(mIntro, intro, SPANSTYLE_INTRO);
    }

    public void setText(CharSequence text) {

        // Null or empty text hides the body but leaves whatever text it held before. HTML mode
        // needs mText to be the VMStyledTextView made in onCreateSection, so getHtmlTextEnabled
        // must return the same value there and here.
        if (text != null && text.length() != 0) {

            if (getHtmlTextEnabled()) {
                ((VMStyledTextView)mText).setHtmlText(text.toString());
            }
            else {
                setText(mText, text, SPANSTYLE_TEXT);
            }
        }
        else {
            mText.setVisibility(GONE);
        }
    }

    public void setDateText(CharSequence date) {
        // Only null hides the date; an empty string keeps it visible with no text.
        mDate.setVisibility(date == null ? GONE : VISIBLE);
        mDate.setText(date);
    }

    private void setText(TextView textView, CharSequence text, int spanStyle) {

        // Null and empty are treated alike: the view is cleared and taken out of the layout.
        if (text == null || text.length() == 0) {

            textView.setText(null);
            textView.setVisibility(GONE);
        }
        else {
            SpannableString spannableText = new SpannableString(text);

            if (spanStyle != SPANSTYLE_TEXT) {
                // The span covers the whole string, e.g. an intro "Hello" is bold from index 0 to
                // 5. EXCLUSIVE_INCLUSIVE means the span would also cover text inserted at its end.
                spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            textView.setText(spannableText);
            textView.setVisibility(VISIBLE);
        }
    }

    @Override
    public int getTitleColor() {
        return 0xE6163050;
    }


    @Override
    public boolean getApplyCardViewCorrection() {

        return false;
    }



    /**
     * By default HTML is not enabled, override if it needs to be enabled.
     */
    protected boolean getHtmlTextEnabled() {

        return false;
    }

    @Override
    protected boolean getApplyTitleMargin() {
        return false;
    }



    @Override
    public void onAllTilesRemoved() {

    }

    @Override
    public void onTileRemoved() {

    }

    @Override
    protected void onDetailPanelCreated() {

    }

    @Override
    protected View onCreateSection(Context context) {

        Resources res = context.getResources();

        // Read in pixels, so each setTextSize below uses COMPLEX_UNIT_PX to keep the size from
        // being scaled a second time.
        final float fontSize = res.getDimensionPixelSize(R.dimen.textPanelFontSize);

        TypedValue lineSpacingMultiplierRef = new TypedValue();

        // A multiplier of zero or less keeps the platform's default line spacing for caption,
        // intro and text.
        res.getValue(R.dimen.halfLineSpace, lineSpacingMultiplierRef, true);

        final float lineSpacingMultiplier = lineSpacingMultiplierRef.getFloat();

        final LinearLayout root = new LinearLayout(context);

        root.setOrientation(LinearLayout.VERTICAL);

        root.setPadding(0, 0, 0, 0);

        mDate = new TextView(context);
        mDate.setTextColor(0x66000000);
        mDate.setVisibility(GONE);
        mDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // Date, caption and intro each get a bottom margin of textPanelPaddingBottom; the body
        // text added last gets none.
        LinearLayout.LayoutParams contentMarginLLLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentMarginLLLayoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.textPanelPaddingBottom);

        root.addView(mDate, contentMarginLLLayoutParams);

        mCaption = new TextView(context);
        if (lineSpacingMultiplier > 0.0f) {
            mCaption.setLineSpacing(0.0f, lineSpacingMultiplier);
        }
        mCaption.setVisibility(GONE);
        mCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mCaption.setTextColor(getTitleColor());
        mCaption.setSingleLine(false);
        // Long captions are cut to at most three lines.
        mCaption.setMaxLines(3);

        contentMarginLLLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentMarginLLLayoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.textPanelPaddingBottom);

        root.addView(mCaption, contentMarginLLLayoutParams);

        mIntro = new TextView(new ContextThemeWrapper(context, R.style.textPanelText), null, R.style.textPanelText);
        if (lineSpacingMultiplier > 0.0f) {
            mIntro.setLineSpacing(0.0f, lineSpacingMultiplier);
        }
        mIntro.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mIntro.setVisibility(GONE);

        contentMarginLLLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentMarginLLLayoutParams.bottomMargin = res.getDimensionPixelSize(R.dimen.textPanelPaddingBottom);

        root.addView(mIntro, contentMarginLLLayoutParams);

        // The body view type follows getHtmlTextEnabled, and the public setText relies on this
        // when it casts.
        if (getHtmlTextEnabled()) {
            mText = new VMStyledTextView(new ContextThemeWrapper(context, R.style.textPanelText), null, R.style.textPanelText);
        }
        else {
            mText = new TextView(new ContextThemeWrapper(context, R.style.textPanelText), null, R.style.textPanelText);
        }

        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        if (lineSpacingMultiplier > 0.0f) {
            mText.setLineSpacing(0.0f, lineSpacingMultiplier);
        }

        contentMarginLLLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        root.addView(mText, contentMarginLLLayoutParams);

        // Subclass hook: extra views go below the body text, in the same column.
        addAdditionalViews(root);

        // Sample content so the panel shows something in a layout editor preview.
        if (isInEditMode()) {
            setCaption("The title");
            setText("The text");
        }

        return root;
    }

    protected void addAdditionalViews(ViewGroup inner) {

    }

    public void updateFromCollection(VMCollectableCollection collection) {

    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {
        if (collectable instanceof VMContentItem) {
            VMContentItem content = (VMContentItem) collectable;

            setIntro(content.text);

            // The body is shown only once the editorial is ready and is hidden otherwise. The
            // method returns true for any content item, even when intro and body both end up
            // empty.
            if (content.hasReadyEditorial())
                setText(content.description.getText());
            else
                setText(null);

            return true;
        }
        else
            return false;
    }

    @Override
    protected boolean getExpandEnabled() {

        return true;
    }
}
