/*
 * Downloads an image URL into memory and decodes it with a power-of-two subsample, so it is not
 * decoded far larger than 450 dp. An IOException yields null.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDownloader {

    public static Bitmap downloadBitmap(Context context, String url) {
        // The whole body is buffered because the bytes are decoded twice, once for bounds and once
        // for pixels. The stream is closed by try-with-resources.
        try (InputStream stream = StreamUtils.openUrlStream(url)) {
            byte[] bytes = StreamUtils.readFully(stream);
            BitmapFactory.Options options = createSampledOptions(context, bytes, 450.0F);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException e) {
            // The picture could not be downloaded.
        }
        return null;
    }

    @NonNull
    private static BitmapFactory.Options createSampledOptions(Context context, @NonNull byte[] bytes, float maxSizeInDip) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bmpFactoryOptions);
        int sw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxSizeInDip, context.getResources().getDisplayMetrics());
        int sample = 1;
        // Doubles the sample while both halved dimensions still reach sw, so when sample is above
        // 1 each sampled side stays at least sw pixels. Example: a 4000x3000 image with sw 900 px
        // (450 dp at density 2) passes at sample 1 (2000, 1500) and fails at sample 2 on 750, so
        // sample is 2 and the decode is 2000x1500.
        while ((bmpFactoryOptions.outWidth / sample / 2 >= sw) && (bmpFactoryOptions.outHeight / sample / 2 >= sw)) {
            sample *= 2;
        }
        // A fresh Options object drops inJustDecodeBounds, so the real decode returns pixels and
        // not just bounds.
        bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inSampleSize = sample;
        return bmpFactoryOptions;
    }
}
