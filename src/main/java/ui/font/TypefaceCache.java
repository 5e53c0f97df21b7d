/*
 * Caches typefaces created from asset font files in one static map shared across all callers, so
 * each asset and style pair is loaded from assets only once per process.
 */
package ui.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    public static Typeface loadTypeface(Context context, String typefaceAsset, int style) {

        // Verify params
        Typeface typeface = Typeface.DEFAULT;
        // A null asset name falls back to the platform default typeface and is never cached.
        if (typefaceAsset == null)
            return typeface;

        // Check our cache
        String key = typefaceAsset + ":" + style;
        if (typefaceCache.containsKey(key))
            typeface = typefaceCache.get(key);
        else
            typeface = null;

        // Not found?
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), typefaceAsset);
            // Only a non-null result is stored, so a failed load is retried on the next call.
            if (typeface != null)
                typefaceCache.put(key, typeface);
        }

        return typeface;
    }
}
