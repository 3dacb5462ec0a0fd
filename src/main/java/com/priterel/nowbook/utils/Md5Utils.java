/*
 * Computes lowercase hex MD5 digests of files by memory-mapping each file and feeding it to one
 * MessageDigest created at class load. getFileMd5 does the work and is synchronized, so calls
 * never interleave on the shared digest. The path variants add empty-input checks, and the Quietly
 * variants turn exceptions into an empty string.
 */
package com.priterel.nowbook.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * One digest is shared by every call, one file at a time, and digest() resets it after each
     * file.
     */
    protected static MessageDigest messageDigest = null;

    static {
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logError("MD5Utils", "get message digest failed! " + e.toString());
        }

    }

    public static String getFileMd5ByPath(String filePath) throws IOException {

        String result = null;
        if (filePath != null && filePath.length() != 0) {

            File f = new File(filePath);
            result = getFileMd5(f);
        }

        return result;
    }

    public static synchronized String getFileMd5(File file) throws IOException {

        // A missing file gives null, not an exception. If the digest could not be created at class
        // load, every file also gives null.
        if (file == null || !file.exists()) {
            return null;
        }

        try (FileInputStream in = new FileInputStream(file); FileChannel ch = in.getChannel()) {
            // The whole file is mapped read-only in one piece, and map rejects sizes above
            // Integer.MAX_VALUE bytes.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            String result = null;
            if (messageDigest != null) {
                messageDigest.update(byteBuffer);
                result = bytesToHex(messageDigest.digest());
            }
            return result;
        }
    }

    private static String bytesToHex(byte[] bytes) {

        if (bytes == null) {
            return null;
        } else {
            return bytesToHexRange(bytes, 0, bytes.length);
        }
    }


    private static String bytesToHexRange(byte[] bytes, int offset, int range) {

        if (bytes == null || offset < 0 || range < 0) {
            return null;
        } else {

            StringBuilder sb = new StringBuilder(range * 2);
            for (int i = offset, end = offset + range; i < end; i++) {
                // Masking with 0xFF turns a signed byte such as -1 into 255, and single digits get
                // a leading zero. So 0x0A becomes "0a", and a 16-byte digest gives 32 characters.
                String hex = Integer.toHexString(bytes[i] & 0xFF);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        }

    }

    /**
     * Returns "" for a null file or an exception, but passes through the null that getFileMd5
     * returns for a missing file.
     */
    public static String getFileMd5Quietly(File file) {
        if (file == null) {
            return "";
        }

        try {
            return getFileMd5(file);
        } catch (Exception e) {
            LogUtils.logWarn("MD5Utils", "get file [%s] md5 error" + file.getAbsoluteFile());
        }
        return "";
    }


    /**
     * Same contract as getFileMd5Quietly, keyed by path: an empty path or an exception gives "".
     */
    public static String getFilePathMd5Quietly(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        try {
            return getFileMd5ByPath(filePath);
        } catch (Exception e) {
            LogUtils.logWarn("MD5Utils", "get file [%s] md5 error" + filePath);
        }

        return "";
    }

}
