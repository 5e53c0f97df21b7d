/*
 * Draws a flat coloured label with the premium text in one of five size presets. For each preset,
 * applySize converts fixed dp values to pixels for the height, the horizontal padding and the text
 * size. It then applies the padding, background colour and text colour again, so setStickerSize
 * can restyle the label at any time. The constructor applies the LARGE preset and a custom
 * typeface.
 */
package nl.melveza.android.gui.vaandels;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;

/**
 * Rectangle with white text and by default a VMPremium background
 */
public class VMPremiumSticker extends VMTextView {

	private VMSizes  stickerSize = null;
	private int	 textColor = 0xffffffff;			//default white

	private int stickerColor = 0xff00b26f; 	// default VMPremium colour

	private int offsetX = 0;
	private int offsetY = 0;

	private int spacing;
	private int horizontalPadding;
	private int textSize;
	private int stickerHeight;

	public VMPremiumSticker(final Context context) {
		this(context, null);
	}

	public VMPremiumSticker(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMPremiumSticker(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setTextColor(0xffffffff);
		setStickerSize(VMSizes.LARGE);
		setTypefacePath("fonts/relaycond_medium.otf");
		setText(R.string.vaandel_label_premium);
	}

	/**
	 * Converts dp to whole pixels for the current screen density. At density 2.0, 14 dp becomes 28
	 * px; at density 1.5, 11 dp gives 16.5, which rounds to 17.
	 */
	private int toPixels(final Resources resources, final int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			dp, resources.getDisplayMetrics()));
	}

	private void applySize(final int offsetX, final int offsetY) {
		final Resources resources = getContext().getResources();
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		// set parameters
		switch (stickerSize) {
		case SMALL:
			stickerHeight = toPixels(resources, 14);
			spacing = toPixels(resources, 4);
			horizontalPadding = toPixels(resources, 9);
			textSize = toPixels(resources, 11);
			break;
		case MEDIUM:
			stickerHeight = toPixels(resources, 16);
			spacing = toPixels(resources, 5);
			horizontalPadding = toPixels(resources, 11);
			textSize = toPixels(resources, 12);
			break;
		case LARGE:
			stickerHeight = toPixels(resources, 18);
			spacing = toPixels(resources, 6);
			horizontalPadding = toPixels(resources, 13);
			textSize = toPixels(resources, 14);
			break;
		case XLARGE:
			stickerHeight = toPixels(resources, 24);
			spacing = toPixels(resources, 8);
			horizontalPadding = toPixels(resources, 18);
			textSize = toPixels(resources, 18);
			break;
		case XXLARGE:
			stickerHeight = toPixels(resources, 28);
			spacing = toPixels(resources, 10);
			horizontalPadding = toPixels(resources, 21);
			textSize = toPixels(resources, 18);
			break;
		}

		final ViewGroup.LayoutParams params = getLayoutParams();
		// A view has no layout params yet while its constructor runs, so the preset height only
		// takes effect through calls made after the view has layout params.
		if (params != null) {
			params.height = stickerHeight;
		}

		// textSize is already in pixels, so the PX unit stops the value from being scaled a second
		// time as sp.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		setPadding(horizontalPadding, 0, horizontalPadding, 0);
		// Applying the stored colours again keeps them across size changes; both come from the
		// fields, which default to green and white.
		setBackgroundColor(stickerColor);
		setTextColor(textColor);
	}

	private void setStickerColor(final int color) {
		stickerColor = color;
		setBackgroundColor(stickerColor);
	}

	/**
	 * set the size of the rectangle
	 */
	public void setStickerSize(final VMSizes size) {
		stickerSize = size;
		applySize(offsetX, offsetY);
	}

}
