package com.priterel.nowbook.model;

/**
 * desc :
 * <p>
 * name : 微信
 * icon : 1
 * platName : Wechat.NAME
 * </p>
 */

public class ShareItemBean {

    /**
     * This is the only constructor, so every item must supply name, icon and platName.
     */
    public ShareItemBean(String name, int icon, String platName) {
        this.name = name;
        this.icon = icon;
        this.platName = platName;
    }

    public String name;
    public int icon;
    public String platName;
}
