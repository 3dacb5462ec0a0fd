/*
 * Serializable login profile: unionid, user name, icon, sex, email and user id strings.
 */
package com.priterel.nowbook.model;

import java.io.Serializable;

public class WeChatLoginInfo implements Serializable {
    public String unionid;
    public String userName;
    public String icon;
    public String sex;
    public String email;
    public String userId;
}
