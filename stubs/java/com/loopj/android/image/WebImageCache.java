// Stand-in for loopj's smart-image-view (not served): images by URL, kept in memory and on disk.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebImageCache {
    private static final Map<String, Bitmap> MEMORY = new ConcurrentHashMap<>();
    private final File directory;

    public WebImageCache(Context context) {
        directory = new File(context.getCacheDir(), "web_image_cache");
        directory.mkdirs();
    }

    private File fileFor(String url) {
        return new File(directory, Integer.toHexString(url.hashCode()));
    }

    /**
     * The image at url from memory, disk or the network; null when it cannot be had. Call off the
     * main thread.
     */
    public Bitmap get(String url) {
        Bitmap bitmap = MEMORY.get(url);
        if (bitmap == null && fileFor(url).exists()) {
            bitmap = BitmapFactory.decodeFile(fileFor(url).getPath());
        }
        if (bitmap == null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
            if (bitmap != null) {
                put(url, bitmap);
            }
        }
        if (bitmap != null) {
            MEMORY.put(url, bitmap);
        }
        return bitmap;
    }

    public void put(String url, Bitmap bitmap) {
        MEMORY.put(url, bitmap);
        try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // the memory copy remains
        }
    }

    public void clear() {
        MEMORY.clear();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
