/*
 * Pairs a ShareSDK Platform with an integer status for a login.
 */
package com.priterel.nowbook.model;

import cn.sharesdk.framework.Platform;

public class LoginResult {
    public Platform platform;
    public int status;
}
