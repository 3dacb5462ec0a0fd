/*
 * Streams a downloaded response body into a file and reports progress to an optional listener.
 */
package com.priterel.nowbook.utils;

import com.priterel.nowbook.listener.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileWriteUtils {
    /**
     * Writes the body to path (parent folders made), reporting progress after each chunk and once
     * with done=true. Returns the path.
     */
    public static String writeStreamToFile(String path, ResponseBody body, DownloadProgressListener listener) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folders cannot be made, the FileOutputStream below throws.
            parent.mkdirs();
        }
        // OkHttp returns -1 when the length is unknown; that value is passed to the listener
        // unchanged.
        long total = body.contentLength();
        long read = 0;
        byte[] buffer = new byte[8192];
        // The streams close automatically, and the finally block closes the body even on failure.
        // After a failure the exception propagates and no done=true update is sent.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                if (listener != null) listener.update(read, total, false);
            }
        } finally {
            body.close();
        }
        // Reached only after the whole body has been written.
        if (listener != null) listener.update(read, total, true);
        return path;
    }
}
