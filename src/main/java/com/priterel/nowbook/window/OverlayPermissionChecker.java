package com.priterel.nowbook.window;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.priterel.nowbook.config.FloatWindowConfig;

/** The "draw over other apps" permission the floating play bubble needs. */
public class OverlayPermissionChecker {
    public static final int REQUEST_CODE = 9839;

    public static boolean checkPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system screen for the permission; the answer comes to handleActivityResult. */
    public static void requestPermission(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), REQUEST_CODE);
    }

    /**
     * For REQUEST_CODE: true when the permission is now granted, and the bubble is enabled again.
     * Other request codes are not ours: false.
     */
    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || !checkPermission(activity)) return false;
        FloatWindowConfig.getInstance().setEnabled(true);
        return true;
    }
}
