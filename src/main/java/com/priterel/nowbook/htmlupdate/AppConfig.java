package com.priterel.nowbook.htmlupdate;

/**
 * Process-wide launch flag: -1 until SplashActivity has run in this process (it sets 1), so a new
 * process always goes through the splash first.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    private int launchFlag = -1;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void setLaunchFlag(int flag) {
        launchFlag = flag;
    }

    public int getLaunchFlag() {
        return launchFlag;
    }
}
