package gifdecoder;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.content.res.Resources;

/**
 * An animated GIF as an AnimationDrawable: one frame per decoded image, each shown for its delay.
 */
public class GifDrawable extends AnimationDrawable {
    public GifDrawable(Resources resources, Bitmap[] frames, int frameDelayMs) {
        for (Bitmap frame : frames) {
            addFrame(new BitmapDrawable(resources, frame), frameDelayMs);
        }
        setOneShot(false);
    }
}
