/*
 * Runtime permission helpers. requestAllPermissions asks for storage and camera access when any of
 * its three permissions is missing. requestStoragePermission asks for write access and tells the
 * caller whether it already had it, and openAppSettings opens the system details screen for the
 * app. Requests use code 9836 and the settings screen code 9837, so the calling activity's result
 * callbacks can recognise them.
 */
package com.priterel.nowbook.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    public static void requestAllPermissions(Activity activity) {
        // Below API 23 permissions are granted at install time, so nothing is checked or
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(activity, permissions[0]);
            int readPermission = ContextCompat.checkSelfPermission(activity, permissions[1]);
            int cameraPermission = ContextCompat.checkSelfPermission(activity, permissions[2]);
            if (writePermission != PackageManager.PERMISSION_GRANTED
                    || readPermission != PackageManager.PERMISSION_GRANTED
                    || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // All three are requested together even if only one is missing; the answer arrives
                // later, in the activity's onRequestPermissionsResult.
                requestPermissionsNow(activity);
            }
        }
    }

    private static void requestPermissionsNow(Activity activity) {
        ActivityCompat.requestPermissions(
                activity,
                permissions,
                9836);
    }


    public static boolean requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // permissions[0] is the same write permission that storagePermissions holds.
            int writePermission = ContextCompat.checkSelfPermission(activity, permissions[0]);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        activity,
                        storagePermissions,
                        9836);
                // false means a request has just been started, not that it was refused, and the
                // caller learns the outcome from onRequestPermissionsResult. true means the
                // permission was already granted or the device is below API 23.
                return false;
            }
        }
        return true;
    }


    /**
     * 打开应用详情
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI built from the app's own package name makes the settings screen open on
        // this app.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 9837);
    }


}
