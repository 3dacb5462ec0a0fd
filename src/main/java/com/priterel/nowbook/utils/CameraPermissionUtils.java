/*
 * Checks the camera permission and starts a request for it when it is missing.
 */
package com.priterel.nowbook.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class CameraPermissionUtils {
    public static boolean requestCameraPermission(Activity context) {
        if ( ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA},
                    2001);
            // False means a request has only been started; the answer reaches the activity's
            // permission callback under request code 2001.
            return false;
        }
        return true;
    }
}
