/*
 * Shows a small media-type badge: a video icon, a camera icon for images, or nothing at all. The
 * view starts with the video icon, and setIsNeither hides it and clears the image by passing
 * resource id 0.
 */
package nl.melveza.android.gui.vaandels;

import android.content.Context;
import android.view.View;

import nl.mirofen.ellano.R;

public class VMMediaIndicatorStickerView extends VMSimplerStickerView {

	final int[] mediaIcons = { R.drawable.bu_feedsticker_video, R.drawable.bu_feedsticker_camera };

	public VMMediaIndicatorStickerView(Context context) {
		super(context);
		setImageResource(mediaIcons[0]);
	}

	public void setIsImage() {
		setVisibility(View.VISIBLE);
		setImageResource(mediaIcons[1]);
	}

	public void setIsNeither() {
		setVisibility(View.GONE);
		setImageResource(0);
	}

	public void setIsVideo() {
		setVisibility(View.VISIBLE);
		setImageResource(mediaIcons[0]);
	}

}
