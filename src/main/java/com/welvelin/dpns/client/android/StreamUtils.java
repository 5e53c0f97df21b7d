/*
 * Byte-stream helpers: buffer a whole stream into memory, open an HTTP input stream, copy a stream
 * into a file, and extract a ZIP response into a directory. unzipToDirectory combines directory
 * creation, a canonical-path containment check and writeStreamToFile for each entry.
 */
package com.welvelin.dpns.client.android;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StreamUtils {

    private static void createDirectory(String path) throws IOException {
        File dir = new File(path);
        // An existing path is accepted as it is. mkdirs returning false becomes an IOException, so
        // extraction stops early.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("Failed to create directory: " + dir);
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until the end of the stream. in is not closed here; that stays
     * the caller's job.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, length);
            }
            out.flush();
            return out.toByteArray();
        }
    }

    /**
     * The returned stream is the caller's to close. HTTP error responses surface as an IOException
     * from getInputStream.
     */
    public static InputStream openUrlStream(String url) throws IOException {
        URL imageUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
        connection.setDoInput(true);
        connection.connect();
        return connection.getInputStream();
    }

    public static void unzipToDirectory(HttpURLConnection connection, String dir) throws IOException {
        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(connection.getInputStream()))) {
            createDirectory(dir);
            // The trailing separator keeps a sibling such as /data/out2 from passing the prefix
            // test for /data/out. Example: entry ../evil.txt under /data/out resolves to
            // /data/evil.txt, fails the test and aborts extraction.
            String rootPath = new File(dir).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String path = dir + File.separator + zipEntry.getName();
                // Reject entries that would be written outside of the target directory.
                if (!new File(path).getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    createDirectory(path);
                } else {
                    // writeStreamToFile reads until the ZipInputStream reports the end of this
                    // entry and leaves the stream open, so the next getNextEntry can continue.
                    writeStreamToFile(zipInputStream, path);

                    zipInputStream.closeEntry();
                }
            }
        }
    }

    /**
     * Creates or overwrites the file at path, and leaves inputStream open for the caller.
     */
    public static void writeStreamToFile(InputStream inputStream, String path) throws IOException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            int nBuffer;
            byte[] buffer = new byte[4096];
            while ((nBuffer = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, nBuffer);
            }
        }
    }
}
