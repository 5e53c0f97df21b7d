/*
 * A tinted label sticker: a coloured icon image with a text label centred on top. The label
 * defaults to "WIN" in a bundled condensed typeface. Each setter updates the child views directly.
 * Every constructor ends in the three-argument one, which creates both children, so later setters
 * always find them.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.view.VMTextView;
import nl.melveza.android.ellano.R;

public class VMStickerView extends RelativeLayout {

	protected Context context;
	protected ImageView icon;
	protected VMTextView label;
	protected int stickerColor = 0xFF00B26F; // default
	/**
	 * Stored only through setAngle; the constructor applies no rotation to the children.
	 */
	private int angle = 0;
	protected VMSizes size;
	
	public VMStickerView(Context context) {
		this(context, null);
	}

	public void setAngle (int angle) {
		this.angle = angle;
		if (icon != null) icon.setRotation(angle);
		if (label != null) label.setRotation(angle);
	}

	public void setStickerColor (int color) {
		stickerColor = color;
		if (icon != null) icon.setColorFilter(color);
	}

	/**
	 * The font size is read as scaled pixels. MEDIUM, SMALL and XSMALL switch to the small label
	 * drawable, and every other size uses the full one. The current stickerColor is then
	 * re-applied as the icon's filter.
	 */
	public void setStickerSize (VMSizes size, int fontsize) {
		this.size= size;
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
		if (this.size == VMSizes.MEDIUM || this.size == VMSizes.SMALL || this.size == VMSizes.XSMALL)
			icon.setImageResource(R.drawable.icon_label_small);
		else
			icon.setImageResource(R.drawable.icon_label);
		icon.setColorFilter(stickerColor);
	}

	public void setText (String text) {
		label.setText(text);
	}
	
	public void setTextColor (int color) {
		if (label != null) label.setTextColor(color);
	}

	public VMStickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMStickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		icon = new ImageView(context);
		icon.setImageResource(R.drawable.icon_label);
		icon.setColorFilter(stickerColor);
		addView(icon);

		label = new VMTextView(context);
        label.setTypefacePath("fonts/relaycond_black.otf");
        label.setText("WIN");
        // The label is added after the icon, so RelativeLayout draws it over the icon, centred in
        // the sticker.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(label, lp);
	}
}
