/*
 * Plain user holder: nick name, account, session, corp, proj, dept, post and type strings, a long
 * loginTime, login IP and device, and the last time and module.
 */
package com.priterel.nowbook.model;

public class UserInfoEntity {
    public String nickName;
    public long loginTime;
    public String corp;
    public String proj;
    public String dept;
    public String post;
    public String postType;
    public String userType;
    public String account;
    public String session;

    public int postCount;
    public String id;
    public String name;


    public String loginIp; //登陆IP
    public String device; //登陆设备

    public String lastTime;
    public String lastModule;

}
