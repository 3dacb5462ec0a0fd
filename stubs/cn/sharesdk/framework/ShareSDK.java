// Stand-in for ShareSDK's ShareSDK: one Platform per known name, null for others.
package cn.sharesdk.framework;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        if (name == null) return null;
        Platform p = platforms.get(name);
        if (p == null) {
            // Only these five names are known; any other name gives null here, even for platforms
            // that ShareSDK itself serves.
            switch (name) {
                case Wechat.NAME: p = new Wechat(); break;
                case WechatMoments.NAME: p = new WechatMoments(); break;
                case WhatsApp.NAME: p = new WhatsApp(); break;
                case Facebook.NAME: p = new Facebook(); break;
                case Twitter.NAME: p = new Twitter(); break;
                default: return null;
            }
            platforms.put(name, p);
        }
        return p;
    }
}
