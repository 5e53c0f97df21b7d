/*
 * A clickable vertical card with an uppercased main label and an optional second line below it.
 * Both lines are centered and share one text size from a dimension resource. Callers fill it after
 * construction through setPrimaryText and setSecondaryText, and the second line stays GONE until
 * it receives non-empty text.
 */
package nl.melveza.android.ellano.vertigo.glances.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.mirofen.android.lib.view.VMTextView;

public class ButtonLikeLayout extends LinearLayout {

    /* Vars */
    Context context;

    VMTextView primaryText;
    TextView secondaryText;


    /* Initialization */
    public ButtonLikeLayout(Context context) {
        this(context, null);
    }

    public ButtonLikeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonLikeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Initialize main styling
        int margin = this.getResources().getDimensionPixelSize(2131165293);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setBackgroundResource(2131230985);
        // The same dimension value is used as padding on all four sides.
        this.setPadding(margin,margin,margin,margin);
        this.setClickable(true);

        // Initialize button layout
        this.context = context;

        // Primary text
        primaryText = new VMTextView(this.context);
        int fontSize = this.getResources().getDimensionPixelSize(2131165283);
        primaryText.setTypefacePath("fonts/relaycond_medium.otf");
        primaryText.setTextColor(0xFF163050);
        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        primaryText.setGravity(Gravity.CENTER_HORIZONTAL);
        this.addView(primaryText);

        // Secondary text
        secondaryText = new TextView(this.context);
        // Unlike the primary label, the secondary line keeps the default typeface and shares only
        // the size and color.
        secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        secondaryText.setVisibility(View.GONE);
        secondaryText.setTextColor(0xFF163050);
        secondaryText.setGravity(Gravity.CENTER_HORIZONTAL);
        this.addView(secondaryText);
    }


    /* Interface: Public */
    public void setPrimaryText(String text) {
        // Null or empty input leaves the previous label in place. Otherwise the text is uppercased
        // with the default locale, so "next step" shows as "NEXT STEP".
        if (text != null && !text.isEmpty()) {
            primaryText.setText(text.toUpperCase());
        }
    }

    public void setSecondaryText(String text) {
        // Null or empty input hides the line completely, so it takes no space in the vertical
        // layout instead of showing a blank row.
        if (text != null && !text.isEmpty()) {
            secondaryText.setText(text);
            secondaryText.setVisibility(View.VISIBLE);
        } else {
            secondaryText.setVisibility(View.GONE);
        }
    }
}
