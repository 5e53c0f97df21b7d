// Stand-in for the loopj "smart image view" WebImageCache (not served by any registry): a memory
// and disk cache of downloaded bitmaps, keyed by URL. Only the members the app calls.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

public class WebImageCache {
    private final ConcurrentHashMap<String, Bitmap> memory = new ConcurrentHashMap<>();
    private final File dir;

    public WebImageCache(Context context) {
        dir = new File(context.getCacheDir(), "web_image_cache");
        dir.mkdirs();
    }

    public Bitmap get(String url) {
        Bitmap bitmap = memory.get(url);
        if (bitmap == null) {
            File file = fileFor(url);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memory.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    public void put(String url, Bitmap bitmap) {
        memory.put(url, bitmap);
        try (FileOutputStream out = new FileOutputStream(fileFor(url))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ignored) {
            // The memory copy still serves this run.
        }
    }

    /**
     * Drops every cached image, in memory and on disk.
     */
    public void clear() {
        memory.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileFor(String url) {
        return new File(dir, Integer.toHexString(url.hashCode()));
    }
}
