// Stand-in for ShareSDK's PlatformDb: the user data a platform keeps (put by showUser, authorize or a test).
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    final HashMap<String, Object> data = new HashMap<>();

    public synchronized void put(String key, String value) {
        if (value == null) data.remove(key); else data.put(key, value);
    }

    public synchronized String get(String key) {
        Object v = data.get(key);
        return v == null ? null : v.toString();
    }

    public String getUserId() { return get("userID"); }

    public String getUserName() { return get("nickname"); }

    public String getUserIcon() { return get("icon"); }

    public String getUserGender() { return get("gender"); }

    public String getToken() { return get("token"); }
}
