// Stand-in for loopj's smart-image-view (not served): an ImageView that loads its image from a URL,
// through the WebImageCache.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageView extends ImageView {
    private String imageUrl;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the image at url once it is loaded; a later call wins over an earlier one.
     */
    public void setImageUrl(final String url) {
        imageUrl = url;
        if (url == null) {
            return;
        }
        final WebImageCache cache = new WebImageCache(getContext());
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts a new thread here, whereas the library hands loads to a fixed pool of
        // threads. A late load from an earlier call is not cancelled; the url check in the posted
        // runnable just drops it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = cache.get(url);
                if (loaded == null) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        try (InputStream in = connection.getInputStream()) {
                            loaded = BitmapFactory.decodeStream(in);
                        } finally {
                            connection.disconnect();
                        }
                    } catch (Exception e) {
                        loaded = null;
                    }
                    if (loaded != null) {
                        cache.put(url, loaded);
                    }
                }
                final Bitmap bitmap = loaded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(imageUrl)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, "SmartImageView").start();
    }
}
