/*
 * Sets the two text lines and the primary image of a broadcast card.
 */
package app.ui.broadcast;

import image.ImageSource;

public interface BroadcastCardView {

	void setPrimaryText(CharSequence text);

	void setSecondaryText(CharSequence text);

	void setPrimaryImage(String url, ImageSource type, int tag);
}
