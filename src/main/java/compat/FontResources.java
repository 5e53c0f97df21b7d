/*
 * Passes a font resource id to AndroidX ResourcesCompat.getFont and returns the Typeface it loads.
 */
package compat;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

public class FontResources {
    public static Typeface getFont(Context context, int fontResId) {
        return ResourcesCompat.getFont(context, fontResId);
    }
}
