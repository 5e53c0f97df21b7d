/*
 * Lays out a horizontal row with an icon on the left and a text view filling the remaining width.
 * The constructor builds both views with margins from resources and can take initial tip text from
 * an XML attribute. updateFromCollectable later replaces the text with HTML from a
 * VMCollectableDetail and shows or hides the whole row. setInnerMargins lets a container override
 * the outer left and right margins, and doViewLayout re-centres the views when the text fits on
 * one line.
 */
package nl.melveza.android.views.detail.panels;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.AppConfig;

import collectable.CollectablePanel;
import app.ui.InnerMarginsAware;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.ellano.R;

/**
 * Lay-out the tip with an icon and the tip text.
 */

public class VMTipPanel extends LinearLayout implements CollectablePanel, InnerMarginsAware {

    private static final String TAG = "VMTipPanel";

    private static final boolean DEBUG = AppConfig.IS_BETA;


    private final ImageView mTipImageView;
    private final TextView mTipTextView;

    public VMTipPanel(Context context) {
        this(context, null);
    }

    public VMTipPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMTipPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.HORIZONTAL);

        Resources res = context.getResources();

        int tipImagePadding = res.getDimensionPixelSize(R.dimen.panelMargin);

        int tipTextPaddingTop = res.getDimensionPixelSize(R.dimen.tipTextPaddingTop);
        int tipTextPaddingLeft = res.getDimensionPixelSize(R.dimen.tipTextPaddingLeft);

        mTipImageView = new ImageView(context);
        mTipImageView.setImageResource(R.drawable.info_circle_yellow);
        mTipImageView.setScaleType(ImageView.ScaleType.FIT_START);
        mTipImageView.setBackgroundResource(R.drawable.tip_gradient);
        mTipImageView.setMinimumHeight(res.getDimensionPixelSize(R.dimen.tipImageMinHeight));

        // A match-parent height makes the icon, and its gradient background, as tall as the row.
        // Its left margin equals the text's right margin, both panelMargin.
        LinearLayout.LayoutParams tipImageViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tipImageViewLayoutParams.leftMargin = tipImagePadding;
        tipImageViewLayoutParams.topMargin = tipTextPaddingTop;
        tipImageViewLayoutParams.bottomMargin = 0;

        addView(mTipImageView, tipImageViewLayoutParams);

        mTipTextView = new TextView(new ContextThemeWrapper(context, R.style.textPanelText), null, R.style.textPanelText);
        mTipTextView.setMinimumHeight(res.getDimensionPixelSize(R.dimen.tipTextViewMinHeight));

        TypedValue lineSpacingMultiplierRef = new TypedValue();

        res.getValue(R.dimen.halfLineSpace, lineSpacingMultiplierRef, true);

        float lineSpacingMultiplier = lineSpacingMultiplierRef.getFloat();

        if (lineSpacingMultiplier > 0.0f) {
            mTipTextView.setLineSpacing(0.0f, lineSpacingMultiplier);
        }

        LinearLayout.LayoutParams tipTextViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipTextViewLayoutParams.rightMargin = tipImagePadding;
        tipTextViewLayoutParams.leftMargin = tipTextPaddingLeft;
        tipTextViewLayoutParams.bottomMargin = 0;
        // Weight 1 gives the text all the width the icon leaves over.
        tipTextViewLayoutParams.weight = 1.0f;

        addView(mTipTextView, tipTextViewLayoutParams);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VMTipPanel);

            if (typedArray != null) {

                // Index 0 of the VMTipPanel styleable is the initial tip text; without it the text
                // view stays empty.
                String tiptext = typedArray.getString(0);

                if (tiptext != null) {
                    mTipTextView.setText(tiptext);

                    doViewLayout();
                }

                typedArray.recycle();
            }
        }
    }

    @Override
    public void setInnerMargins(int leftMargin, int rightMargin) {
        // Only the outer edges change: the icon's left margin and the text's right margin. The gap
        // between them keeps tipTextPaddingLeft, and setting the params back makes the view
        // request a new layout.
        if (mTipImageView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTipImageView.getLayoutParams();

            params.leftMargin = leftMargin;

            mTipImageView.setLayoutParams(params);
        }

        if (mTipTextView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTipTextView.getLayoutParams();

            params.rightMargin = rightMargin;

            mTipTextView.setLayoutParams(params);
        }
    }

    public void doViewLayout() {

        if (mTipTextView != null) {

            // Acts only when the text currently has exactly one line. getLineCount is zero until
            // the TextView has a layout, and with several lines the default top alignment stays.
            if (mTipTextView.getLineCount() == 1) {

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTipTextView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                mTipTextView.setLayoutParams(layoutParams);

                layoutParams = (LinearLayout.LayoutParams) mTipImageView.getLayoutParams();
                // The icon's params are changed in place without setLayoutParams, so the new
                // height takes effect the next time the row is laid out.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    @Override
    public boolean updateFromCollectable(VMCollectable collectable) {

        // Needs a VMCollectableDetail that reports text; anything else, including null, takes the
        // else branch.
        if (collectable instanceof VMCollectableDetail && ((VMCollectableDetail) collectable).hasText()) {

            VMCollectableDetail content = (VMCollectableDetail) collectable;

            // The trimmed text is parsed as HTML, so markup in it becomes styled spans.
            mTipTextView.setText(Html.fromHtml(content.getTrimmedText()));

            setVisibility(VISIBLE);

            return true;
        }
        else {
            // Clearing the text keeps a hidden panel from holding the previous item's tip.
            mTipTextView.setText("");

            setVisibility(GONE);

            return false;
        }
    }
}
