/*
 * Answers whether the device has an active network and classifies it, first into type constants
 * and then into coarse categories. Every query goes through getActiveNetworkInfo, which returns
 * null instead of throwing. getNetworkType calls isNetworkConnected and then fetches the active
 * network again, and getNetworkTypeCategory builds on getNetworkType, so one category lookup
 * queries the connectivity service twice.
 */
package com.priterel.nowbook.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    /**
     * 判断是否有网络连接
     * @param context
     * @return 网络连接可用返回true,不可用返回false
     */
    public static boolean isNetworkConnected(Context context)
    {
        if (context == null) {
            return false;
        }

        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return false;
        }

        // A connected network counts at once. Otherwise it also counts when it is available and
        // connecting, so a link still being set up reports true.
        if (info.isConnected()) {
            return true;
        }
        if (info.isAvailable() && info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * 获取活动网卡的数据
     *
     * @param context
     *            上下文对象
     * @return 活动网络的信息
     */
    private static NetworkInfo getActiveNetworkInfo(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            // Exceptions from the service are logged and turned into null, which callers read as
            // no network.
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            LogUtils.logInfo("NetworkUtils", "error on getActiveNetworkInfo " + e.toString());
        }
        return info;
    }

    /**
     * 网络类型值
     */
    public static final int NETWORK_TYPE_INVALID = 0;

    public static final int NETWORK_TYPE_WIFI = 1;

    public static final int NETWORK_TYPE_2G = 2;

    public static final int NETWORK_TYPE_3G = 3;

    public static final int NETWORK_TYPE_4G = 4;

    public static final int NETWORK_TYPE_UNKNOW = 5;


    /**
     * 获取网络的类型
     *
     * @param context
     * @return 网络类型值
     */
    public static int getNetworkType(final Context context) {
        // Stays INVALID when not connected; UNKNOW is used for a network that is connected but not
        // classified.
        int netType = NETWORK_TYPE_INVALID;

        if (!isNetworkConnected(context)) {
            return netType;
        }

        // The info is read a second time here, and if it is null by now the result is
        // NETWORK_TYPE_UNKNOW rather than INVALID.
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null) {
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                // 数据网络类型
                int subType = info.getSubtype();
                // Mobile subtypes are sorted into 3G, 2G and 4G lists; any subtype not listed,
                // including newer ones, becomes NETWORK_TYPE_UNKNOW.
                if (subType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || subType == TelephonyManager.NETWORK_TYPE_HSPA
                        || subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                        || subType == TelephonyManager.NETWORK_TYPE_1xRTT
                        || subType == TelephonyManager.NETWORK_TYPE_HSPAP)
                    netType = NETWORK_TYPE_3G;
                else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                        || subType == TelephonyManager.NETWORK_TYPE_EDGE
                        || subType == TelephonyManager.NETWORK_TYPE_CDMA
                        || subType == TelephonyManager.NETWORK_TYPE_IDEN)
                    netType = NETWORK_TYPE_2G;
                else if (subType == TelephonyManager.NETWORK_TYPE_LTE)
                    netType = NETWORK_TYPE_4G;
                else
                    netType = NETWORK_TYPE_UNKNOW;
            } else if (nType == ConnectivityManager.TYPE_WIFI || nType == ConnectivityManager.TYPE_WIMAX) {
                // WiMAX is reported as Wi-Fi, and every other transport type falls to UNKNOW.
                netType = NETWORK_TYPE_WIFI;
            } else {
                netType = NETWORK_TYPE_UNKNOW;
            }
        } else {
            netType = NETWORK_TYPE_UNKNOW;
        }
        return netType;
    }


    /**
     * Coarse categories returned by getNetworkTypeCategory.
     */
    public static final int NETWORK_TYPE_CATEGORY_OTHER = 0;

    public static final int NETWORK_TYPE_CATEGORY_WIFI = 1;

    public static final int NETWORK_TYPE_CATEGORY_MOBILE = 2;

    public static int getNetworkTypeCategory(final Context context){
        int networkCategory = NETWORK_TYPE_CATEGORY_OTHER;
        int type = getNetworkType(context);
        // Wi-Fi maps to 1, and 2G, 3G or 4G map to 2. INVALID and UNKNOW fall to the default, 0.
        // For example, an LTE link gives type 4, which maps to category 2.
        switch (type){
            case NETWORK_TYPE_WIFI:{
                networkCategory =NETWORK_TYPE_CATEGORY_WIFI;
            }
            break;
            case NETWORK_TYPE_4G:
            case NETWORK_TYPE_3G:
            case NETWORK_TYPE_2G:{
                networkCategory = NETWORK_TYPE_CATEGORY_MOBILE;
            }
            break;
            default:{
                networkCategory =NETWORK_TYPE_CATEGORY_OTHER;
            }
        }
        return networkCategory;
    }
}
