package image;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Loads images through a Volley request queue into a bitmap cache. Listeners get an
 * ImageContainer holding the bitmap (ImageListener and ImageContainer are Volley's).
 */
public class ImageSource extends ImageLoader {

    /**
     * Bitmap cache that the loader reads first and fills with each loaded image.
     */
    public interface Cache extends ImageLoader.ImageCache {
    }

    private final Cache cache;

    public ImageSource(RequestQueue queue, Cache cache) {
        super(queue, cache);
        this.cache = cache;
    }

    public Cache getCache() {
        return cache;
    }

    /**
     * Starts loading url, scaled to fit maxWidth x maxHeight (0 for no limit). index is the
     * caller's version number of the image; the URL alone keys the request and the cache. Without
     * a URL (an item with no image) nothing is loaded and the caller keeps its image.
     */
    public ImageContainer load(String url, int index, ImageListener listener, int maxWidth, int maxHeight) {
        return url == null ? null : get(url, listener, maxWidth, maxHeight);
    }
}
