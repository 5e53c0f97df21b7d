/*
 * Reads a properties file from the app's assets through the given Context and returns the loaded
 * key/value pairs, closing the stream even when parsing throws.
 */
package app.util;

import android.content.Context;

import com.drasalor.kit.base.ConsentHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetProperties {
    public static Properties loadProperties(String filename, Context context) throws IOException {
        InputStream propertiesStream = context.getResources().getAssets().open(filename);
        Properties p = new Properties();
        try {
            p.load(propertiesStream);
        } finally {
            // Runs whether or not load succeeded, so a malformed file still releases the asset
            // stream before the IOException propagates.
            propertiesStream.close();
        }

        if (ConsentHolder.debugMode) {
            new StringBuilder().append("read ").append(filename).append(": ").append(p);
        }

        return p;
    }
}
