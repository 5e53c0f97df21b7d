package app.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Describes a pluggable image source used to retrieve bitmaps from disparate locations.
 */
public interface ImageSource {

    /**
     * Loads the requested image.
     *
     * @param  context contextual information for accessing e.g., resources
     * @return         an image, or null
     */
    Bitmap load(Context context);

}
