package nl.melveza.android.gui.vaandels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import nl.mirofen.ellano.R;

/**
 * Sticker image of a fixed maximum size that can be used as an overlay on a more complicated layout
 */
public class VMSimplerStickerView extends ImageView {

	public VMSimplerStickerView(Context context) {
		this(context, null);
	}

	public VMSimplerStickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VMSimplerStickerView(final Context context, final AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		// Scales the image to fit inside the view while keeping its aspect ratio.
		setScaleType(ScaleType.FIT_CENTER);
		setAdjustViewBounds(true);

		// One dimension caps both width and height, so the sticker stays square at most.
		final int iconSize = context.getResources().getDimensionPixelSize(R.dimen.cell_vaandels_media_icon_size);
		setMaxWidth(iconSize);
		setMaxHeight(iconSize);
	}
}
