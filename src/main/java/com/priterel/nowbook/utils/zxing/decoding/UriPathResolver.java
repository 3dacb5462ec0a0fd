package com.priterel.nowbook.utils.zxing.decoding;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.priterel.nowbook.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image Uri into a readable file path; content the provider gives no path for is
 * copied into the cache directory.
 */
public class UriPathResolver {

    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(context.getCacheDir(), "picked_qr_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return copy.getPath();
        } catch (IOException e) {
            LogUtils.logError("UriPathResolver", "copy " + uri + " failed: " + e);
            return null;
        }
    }
}
