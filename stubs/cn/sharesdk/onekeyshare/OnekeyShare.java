// Stand-in for ShareSDK's OnekeyShare GUI module: shares the content it was given straight to the chosen platform (no platform grid).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;
    private boolean silent, ssoDisabled;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void setFilePath(String s) { params.setFilePath(s); }
    public void setTitle(String s) { params.setTitle(s); }
    public void setTitleUrl(String s) { params.setTitleUrl(s); }
    public void setUrl(String s) { params.setUrl(s); }
    public void setMusicUrl(String s) { params.setMusicUrl(s); }
    public void setText(String s) { params.setText(s); }
    public void setImagePath(String s) { params.setImagePath(s); }
    public void setImageUrl(String s) { params.setImageUrl(s); }
    public void setComment(String s) { params.setComment(s); }
    /**
     * The silent flag is stored but never read in this stub, so sharing always goes straight to
     * the platform whatever it is set to.
     */
    public void setSilent(boolean silent) { this.silent = silent; }
    public void setPlatform(String platform) { this.platform = platform; }
    public void disableSSOWhenAuthorize() { ssoDisabled = true; }
    public void setCallback(PlatformActionListener l) { callback = l; }
    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback cb) { customizeCallback = cb; }

    public void show(Context context) {
        Platform p = ShareSDK.getPlatform(platform);
        // An unknown or unset platform name ends the call here with no callback at all; none of
        // the listener's methods run.
        if (p == null) return;
        p.SSOSetting(ssoDisabled);
        if (customizeCallback != null) customizeCallback.onShare(p, params);
        p.setPlatformActionListener(callback);
        p.share(params);
    }
}
