/*
 * A clickable white horizontal strip with a logo image followed by left-aligned LinkedTextView
 * text. In that text, one substring is underlined and another is bold, each taken from a string
 * resource. All setup happens in the three-argument constructor.
 */
package nl.melveza.android.ellano.vertigo.glances.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SubscriptionFooter extends LinearLayout {

    public SubscriptionFooter(Context context) {
        this(context, null);
    }

    public SubscriptionFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscriptionFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Initialize view
        LinkedTextView linkedTextView = new LinkedTextView(context);
        linkedTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(2131165297));
        linkedTextView.setGravity(Gravity.LEFT);
        linkedTextView.setTextColor(0xFF163050);
        linkedTextView.setDefaultText(getResources().getString(2131820586));
        // With a null listener, only the underline is added: no click span and no color change.
        linkedTextView.underlineLink(getResources().getString(2131820587), null);
        // boldText adds to the same spannable, so the underline stays. Both calls act only on the
        // first match of their substring.
        linkedTextView.boldText(getResources().getString(2131820588));
        linkedTextView.setMovementMethod(null);     // Links stay inert

        this.setClickable(true);
        this.setClipChildren(true);
        this.setId(2131361917);
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(Color.WHITE);
        this.setGravity(Gravity.CENTER_VERTICAL);

        // Add subviews
        ImageView plusLogo = new ImageView(context);    // Logo image
        plusLogo.setImageResource(2131231531);
        // Added before the text, so the logo sits at the left end of the horizontal row.
        this.addView(plusLogo);
        // This one margin value sets the logo's left gap and all four margins around the text.
        int margin = getResources().getDimensionPixelSize(2131165296);
        LinearLayout.LayoutParams plusLogoParams = (LinearLayout.LayoutParams) plusLogo.getLayoutParams();
        plusLogoParams.setMargins(margin, 0, 0, 0);

        this.addView(linkedTextView);

        // Adjust subview's contents
        LinearLayout.LayoutParams linkedTextViewParams = (LinearLayout.LayoutParams) linkedTextView.getLayoutParams();
        linkedTextViewParams.setMargins(margin, margin, margin, margin);
    }
}
