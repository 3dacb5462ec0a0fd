package com.priterel.nowbook.utils;

import com.tencent.mmkv.MMKV;

/**
 * The app's one key-value store, kept in MMKV (MyApplication initialises MMKV first). The page's
 * storage calls (put/get/remove/clear) use the same store.
 */
public class AppPreferences {
    private static final String KEY_CODE = "key_html_code";
    private static final String KEY_SHOW_PLAYBAR = "key_show_playbar";
    private static final String KEY_SHOW_NOTIFICATION = "key_show_notification";
    private static final String KEY_BASE_PATH = "key_base_path";
    /** The session the page stores with setStorage after login; sent as the "session" header. */
    private static final String KEY_SESSION = "session";

    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    private MMKV kv() {
        return MMKV.defaultMMKV();
    }

    public String getString(String key) {
        return kv().decodeString(key);
    }

    public String getString(String key, String def) {
        return kv().decodeString(key, def);
    }

    public void putString(String key, String value) {
        kv().encode(key, value);
    }

    public boolean getBoolean(String key, boolean def) {
        return kv().decodeBool(key, def);
    }

    public void putBoolean(String key, boolean value) {
        kv().encode(key, value);
    }

    public int getInt(String key, int def) {
        return kv().decodeInt(key, def);
    }

    public void putInt(String key, int value) {
        kv().encode(key, value);
    }

    public long getLong(String key, long def) {
        return kv().decodeLong(key, def);
    }

    public void putLong(String key, long value) {
        kv().encode(key, value);
    }

    /** Version code of the web bundle in use (0 until one is installed). */
    public int getHtmlVersionCode() {
        return getInt(KEY_CODE, 0);
    }

    public void setHtmlVersionCode(int code) {
        putInt(KEY_CODE, code);
    }

    public boolean isShowPlaybar() {
        return getBoolean(KEY_SHOW_PLAYBAR, false);
    }

    public void setShowPlaybar(boolean show) {
        putBoolean(KEY_SHOW_PLAYBAR, show);
    }

    public boolean isShowNotification() {
        return getBoolean(KEY_SHOW_NOTIFICATION, true);
    }

    public void setShowNotification(boolean show) {
        putBoolean(KEY_SHOW_NOTIFICATION, show);
    }

    public String getAppSession() {
        return getString(KEY_SESSION, "");
    }

    public String getBasePath() {
        return getString(KEY_BASE_PATH, "");
    }

    public void setBasePath(String path) {
        putString(KEY_BASE_PATH, path);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    /** The stored text, or "" for a missing key. */
    public String get(String key) {
        return getString(key, "");
    }

    public void remove(String key) {
        kv().removeValueForKey(key);
    }

    public void clear() {
        kv().clearAll();
    }
}
