// Stand-in for Tencent MMKV (its native library cannot load on the JVM): a key-value store kept in a Properties file.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Every change rewrites the whole Properties file, unlike MMKV, which appends typed values to a
 * memory-mapped file. Other instances or processes see a change only when they next construct an
 * MMKV on the same file.
 */
public class MMKV {
    private static String rootDir;
    private static MMKV defaultInstance;
    private final File file;
    private final Properties props = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        rootDir = dir.getAbsolutePath();
        defaultInstance = null;
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        if (defaultInstance == null) defaultInstance = new MMKV(new File(rootDir, "mmkv.default"));
        return defaultInstance;
    }

    private synchronized boolean put(String key, String value) {
        props.setProperty(key, value);
        return save();
    }

    private boolean save() {
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean encode(String key, String value) {
        if (value == null) { removeValueForKey(key); return true; }
        return put(key, value);
    }

    public boolean encode(String key, boolean value) { return put(key, String.valueOf(value)); }
    public boolean encode(String key, int value) { return put(key, String.valueOf(value)); }
    public boolean encode(String key, long value) { return put(key, String.valueOf(value)); }
    public boolean encode(String key, float value) { return put(key, String.valueOf(value)); }

    public String decodeString(String key) { return decodeString(key, null); }
    public synchronized String decodeString(String key, String defaultValue) { return props.getProperty(key, defaultValue); }

    public boolean decodeBool(String key) { return decodeBool(key, false); }
    public boolean decodeBool(String key, boolean defaultValue) {
        String v = decodeString(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public int decodeInt(String key) { return decodeInt(key, 0); }
    public int decodeInt(String key, int defaultValue) {
        String v = decodeString(key);
        try { return v == null ? defaultValue : Integer.parseInt(v); } catch (NumberFormatException e) { return defaultValue; }
    }

    public long decodeLong(String key) { return decodeLong(key, 0L); }
    public long decodeLong(String key, long defaultValue) {
        String v = decodeString(key);
        try { return v == null ? defaultValue : Long.parseLong(v); } catch (NumberFormatException e) { return defaultValue; }
    }

    public float decodeFloat(String key) { return decodeFloat(key, 0f); }
    public float decodeFloat(String key, float defaultValue) {
        String v = decodeString(key);
        try { return v == null ? defaultValue : Float.parseFloat(v); } catch (NumberFormatException e) { return defaultValue; }
    }

    public synchronized boolean containsKey(String key) { return props.containsKey(key); }

    public synchronized String[] allKeys() { return props.stringPropertyNames().toArray(new String[0]); }

    public synchronized void removeValueForKey(String key) {
        if (props.remove(key) != null) save();
    }

    public synchronized void clearAll() {
        props.clear();
        save();
    }
}
