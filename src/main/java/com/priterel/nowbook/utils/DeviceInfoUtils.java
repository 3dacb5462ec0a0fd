/*
 * Reads device and SIM details from platform services: the SIM operator string, a label or numeric
 * code derived from its prefix, a device identifier, the OS release and the model. getOperatorName
 * and getOperatorCode both go through getSimOperator and test the same prefix groups, so a new
 * prefix must be added to both. The device identifier falls back to a value kept in
 * AppPreferences, so it stays the same across calls when the system identifier is empty.
 */
package com.priterel.nowbook.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class DeviceInfoUtils {
    // 获取运营商号（ex. 46000）
    private static volatile boolean simOperatorCached = false;
    private static volatile String cachedSimOperator;


    public static String getSimOperator(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, such as a missing service, is logged and yields an empty string, which
            // both callers treat as no SIM.
            return telephonyManager.getSimOperator();
        } catch (Exception e) {
            Log.e(DeviceInfoUtils.class.toString(), "getSimOperator e = " + e);
            return "";
        }
    }
    // 获取运营商名称
    public static String getOperatorName(Context context) {
        String operator = getSimOperator(context);
        if (TextUtils.isEmpty(operator)) {
            Log.i("TelephonyUtils", "No sim operator.");
            return "其他";
        }

        // Matching is by prefix, so an operator string that continues past these five characters
        // still falls into its group; anything unmatched gets the last label.
        if (operator.startsWith("46003") || operator.startsWith("46005")) {
            return "中国电信";
        } else if (operator.startsWith("46001") || operator.startsWith("46006")) {
            return "中国联通";
        } else if (operator.startsWith("46000") || operator.startsWith("46002")
                || operator.startsWith("46007") || operator.startsWith("46020")) {
            return "中国移动";
        }
        return "其他";
    }

    // 获取运营商Code
    private static int cachedOperatorCode = 0;
    private static int cachedOperatorType = 0;
    public static int getOperatorCode(Context context) {


        String operator = getSimOperator(context);
        if (TextUtils.isEmpty(operator)) {
            Log.i("TelephonyUtils", "No sim operator.");
            return 0;
        }

        // The codes follow getOperatorName's groups: 3, 2 and 1 for the three branches in order,
        // and 0 for no SIM or any other prefix.
        if (operator.startsWith("46003") || operator.startsWith("46005")) {
            return 3;
        } else if (operator.startsWith("46001") || operator.startsWith("46006")) {
            return 2;
        } else if (operator.startsWith("46000") || operator.startsWith("46002")
                || operator.startsWith("46007") || operator.startsWith("46020")) {
            return 1;
        }
        return 0;
    }

    // 设备信息方法
    // 获取设备ID
    private static volatile boolean deviceIdCached = false;
    private static volatile String cachedDeviceId;
    public static String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty system identifier falls back to the saved value. A random UUID is created
            // and saved only when nothing is saved, so later calls return that same UUID.
            if ( TextUtils.isEmpty(androidId) ){
                androidId = AppPreferences.getInstance().getString("key_device_id", "");
                if ( TextUtils.isEmpty(androidId) ){
                    androidId = UUID.randomUUID().toString();
                    AppPreferences.getInstance().putString("key_device_id", androidId);
                }
            }
            return androidId;
        } catch (Exception e){
            e.printStackTrace();
        }

        // Reached only when an exception was thrown, so callers must handle null.
        return null;
    }

    //系统类型
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    //设备型号名称
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
