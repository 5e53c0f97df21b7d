/*
 * Builds a vertical popup panel made of a padded container of tappable text rows, with an arrow
 * image tinted black below it. setPopupOptions takes an array of value and text pairs plus a
 * listener, and rebuilds the rows from them. Tapping a row hands that pair's integer value to
 * whichever listener is current at that moment. The predefined size getters let a caller size a
 * popup window before layout runs: the height is a per-row height from resources multiplied by the
 * option count.
 */
package nl.melveza.android.gui.PopupWindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class VMPopupContextView extends LinearLayout {
    /**
     * Shared by setClickDelegate and setPopupOptions and read only inside the row click handlers,
     * so replacing it also redirects rows that already exist.
     */
    private OnPopupItemClickListener clickDelegate;
    /**
     * Stays null until setPopupOptions runs; until then getPredefinedHeight counts it as a single
     * row.
     */
    private PopupOption[] popupOptions = null;
    private LinearLayout optionsContainer = null;
    /**
     * Row height and panel width, in pixels, both read from dimension resources in the
     * constructor.
     */
    private int itemHeight = 0;
    private int itemWidth = 0;
    private ImageView arrowView;

    public VMPopupContextView(Context context) {
        this(context, null);
    }

    public VMPopupContextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMPopupContextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources resources = context.getResources();

        int margin = resources.getDimensionPixelSize(2131165369);
        itemHeight = resources.getDimensionPixelSize(2131165635);
        itemWidth = resources.getDimensionPixelSize(2131165636);

        setClickable(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Fixed width of itemWidth with wrap-content height, given as FrameLayout params for a
        // FrameLayout parent.
        setLayoutParams(new FrameLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.WRAP_CONTENT));

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);

        optionsContainer = new LinearLayout(context);
        optionsContainer.setOrientation(VERTICAL);
        // Horizontal padding is twice the vertical padding; for example, a margin of 8px gives
        // 16px left and right and 8px top and bottom.
        optionsContainer.setPadding(margin * 2, margin, margin * 2, margin);
        optionsContainer.setBackgroundResource(2131230821);

        // The container is added before the arrow, so in this vertical layout the arrow sits
        // underneath the options.
        addView(optionsContainer, layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowView = new ImageView(context);
        arrowView.setImageResource(2131231059);
        arrowView.setColorFilter(Color.BLACK);
        addView(arrowView, layoutParams);
    }

    public int getPredefinedHeight() {
        // Example: with itemHeight 48 and three options this gives 144; with no options set it
        // gives 48; an empty array gives 0.
        return itemHeight * (popupOptions == null ? 1 : popupOptions.length);
    }

    public int getPredefinedWidth() {
        return itemWidth;
    }

    public void setClickDelegate(OnPopupItemClickListener clickDelegate) {
        this.clickDelegate = clickDelegate;
    }

    public void setPopupOptions(VMPopupContextView.PopupOption[] popupOptions, OnPopupItemClickListener clickDelegate) {
        this.clickDelegate = clickDelegate;
        // Clearing the old rows first makes repeated calls replace the list instead of appending
        // to it.
        this.optionsContainer.removeAllViews();
        this.popupOptions = popupOptions;

        Context context = this.getContext();

        // popupOptions must be non-null because its length is read here; an empty array leaves the
        // container with no rows.
        for (int i = 0; i < this.popupOptions.length; i++) {
            TextView textView = new TextView(context);

            // A final copy of the loop index is captured so each row's handler keeps its own
            // position.
            final int index = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the current delegate and options at click time
                    if (VMPopupContextView.this.clickDelegate != null) {
                        VMPopupContextView.this.clickDelegate.onItemClick(VMPopupContextView.this.popupOptions[index].value);
                    }
                }
            });
            textView.setTextAppearance(context, 2131886169);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setText(this.popupOptions[i].text);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            this.optionsContainer.addView(textView, params);
        }

    }

    /**
     * Receives the chosen PopupOption's value, not its row position.
     */
    public interface OnPopupItemClickListener {
        void onItemClick(int value);
    }

    /**
     * The value is what the click listener receives; the text is what the row displays.
     */
    public static class PopupOption {
        public int value;
        public String text;

        public PopupOption(int value, String text) {
            this.value = value;
            this.text = text;
        }
    }
}
