// Stand-in for ShareSDK's Platform: share, showUser and authorize complete with what the caller gave,
// reporting to the listener on the main looper; a platform whose app must be installed fails without it.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private final String name, clientPackage;
    private final boolean needsClient;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(String name, String clientPackage, boolean needsClient) {
        this.name = name;
        this.clientPackage = clientPackage;
        this.needsClient = needsClient;
    }

    public String getName() { return name; }

    public PlatformDb getDb() { return db; }

    public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

    /**
     * The flag is only stored; nothing in this stub reads it, so authorizing behaves the same
     * whether SSO is disabled or not.
     */
    public void SSOSetting(boolean disabled) { ssoDisabled = disabled; }

    /** True when the platform's app is installed on the device. */
    public boolean isClientValid() {
        Context c = MobSDK.getContext();
        if (c == null) return false;
        try {
            c.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthValid() { return db.getToken() != null; }

    public void authorize() {
        // No login takes place: a random UUID becomes the token, and the listener gets a copy of
        // the stored user data as the result.
        if (db.getToken() == null) db.put("token", UUID.randomUUID().toString());
        complete(ACTION_AUTHORIZING, new HashMap<>(db.data));
    }

    /** account: the user asked for; null asks for the user who authorizes. */
    public void showUser(String account) {
        if (account != null) db.put("userID", account);
        if (db.getToken() == null) db.put("token", UUID.randomUUID().toString());
        // No user data is fetched from the platform; the result is only what put, authorize or
        // this call left in the PlatformDb.
        complete(ACTION_USER_INFOR, new HashMap<>(db.data));
    }

    public void share(ShareParams params) {
        if (needsClient && !isClientValid()) {
            final PlatformActionListener l = listener;
            final Throwable t = new IllegalStateException(name + " client is not installed");
            if (l != null) post(() -> l.onError(this, ACTION_SHARE, t));
            return;
        }
        // Nothing is sent anywhere: the share completes at once, and the result map is a copy of
        // the caller's own ShareParams values.
        complete(ACTION_SHARE, new HashMap<>(params.values));
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l != null) post(() -> l.onComplete(this, action, res));
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<>();

        private String str(String k) { Object v = values.get(k); return v == null ? null : v.toString(); }

        public void setTitle(String s) { values.put("title", s); }
        public String getTitle() { return str("title"); }
        public void setText(String s) { values.put("text", s); }
        public String getText() { return str("text"); }
        public void setUrl(String s) { values.put("url", s); }
        public String getUrl() { return str("url"); }
        public void setTitleUrl(String s) { values.put("titleUrl", s); }
        public String getTitleUrl() { return str("titleUrl"); }
        public void setImageUrl(String s) { values.put("imageUrl", s); }
        public String getImageUrl() { return str("imageUrl"); }
        public void setImagePath(String s) { values.put("imagePath", s); }
        public String getImagePath() { return str("imagePath"); }
        public void setImageData(Bitmap b) { values.put("imageData", b); }
        public void setShareType(int type) { values.put("shareType", type); }
        public void setFilePath(String s) { values.put("filePath", s); }
        public String getFilePath() { return str("filePath"); }
        public void setMusicUrl(String s) { values.put("musicUrl", s); }
        public String getMusicUrl() { return str("musicUrl"); }
        public void setComment(String s) { values.put("comment", s); }
        public String getComment() { return str("comment"); }
    }
}
