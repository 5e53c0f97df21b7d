package cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import image.ImageSource;

/**
 * The in-memory bitmap cache of one image source, holding up to an eighth of the heap.
 */
public class MemoryCache extends LruCache<String, Bitmap> implements ImageSource.Cache {

    public MemoryCache() {
        super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
