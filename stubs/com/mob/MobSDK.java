// Stand-in for MobTech's MobSDK: keeps the application context for the ShareSDK stand-in.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context c) { context = c.getApplicationContext(); }

    public static Context getContext() { return context; }
}
