/*
 * Static helpers for app version lookup, date and time text, opening the app-store page, adjusting
 * colour alpha, and turning page paths into loadable URLs. parseUrl maps a page path onto the
 * current content root, which is either the bundled assets folder or an unpacked update directory.
 * It sets DataManager's base path on first use by checking for an unpacked update with
 * isUnzipExist. Each call made while the update directory is in use also starts a file-hash check.
 */
package com.priterel.nowbook.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.imageconfig.BasicConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ClientUtils {

    /**
     * Returns the installed versionCode, or 0 if the package lookup throws.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Calendar numbers Sunday as 1 and Saturday as 7, so subtracting 1 gives an index from 0 to 6
     * into the Sunday-first name array. For example, a Wednesday gives 4 - 1 = 3.
     */
    public static String getWeekdayName(Date dateTime) {
        String[] weekNames = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekNames[w];
    }

    /**
     * Formats in the device's default time zone, so the same timestamp can give a different date
     * on devices set to different zones.
     */
    public static String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(timestamp));
    }

    public static String formatDuration(long timestamp) {
        // The value is treated as epoch millis in UTC, so 95000 ms gives "01:35" in any time zone.
        // Minutes wrap at 60, which means whole hours are not shown.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(timestamp));
    }

    /**
     * Uses a 24-hour clock in the device's default time zone; for example, 14:05 local time gives
     * "14:05".
     */
    public static String formatTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(timestamp));
    }

    /**
     * Returns "UnKnown" only when the lookup throws. If the package has no versionName set, the
     * result is whatever versionName holds.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        String version = "UnKnown";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void launchAppDetail(Context ctx, String pkgName, String marketPkg) {
        try {
            LogUtils.logInfo("clientUtil","launchAppDetail marketPkg = " + marketPkg);
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // NEW_TASK lets the call work when ctx is an application or service context rather
            // than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showCenteredMessage("请安装GooglePlay");
            LogUtils.logInfo("clientUtil","launchAppDetail e = " + e);
        }
    }

    /**
     * 修改一个颜色的alpha值，使得颜色的透明度改变，alpha取值0~1，相应的颜色alpha取值0-255
     * @param color  输入颜色的值
     * @param alpha  输入透明度的值，取值范围0~1
     * @return
     */
    public static int adjustColorAlpha(int color, float alpha) {
        // Only the alpha channel is scaled, and the int cast truncates. For example, alpha 255
        // with a factor of 0.5 gives 127, and a factor of 0 makes the colour fully transparent.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        a = (int) (a * alpha);
        return Color.argb(a, r, g, b);
    }

    /**
     * 将相对路径解析为本地页面的完整URL.
     *
     * @param url
     * @return
     */
    public static String parseUrl(String url) {
        // An empty base path means it has not been set yet. The block below chooses the update
        // directory if one has been unpacked, or the bundled asset folder otherwise, and then
        // reads the value back.
        String baseUrl = DataManager.getInstance().getBasePath();
        if (TextUtils.isEmpty(baseUrl)) {
            // 重新检查一遍目录
            if (isUnzipExist()) {
                DataManager.getInstance().setHtmlVersionCode(AppPreferences.getInstance().getHtmlVersionCode());
                DataManager.getInstance().setBasePath(BasicConfig.getInstance().getUpdateDir().getAbsolutePath());
            } else {
                DataManager.getInstance().setBasePath("file:///android_asset");
            }
            baseUrl = DataManager.getInstance().getBasePath();
        }

        // The hash check runs only for the update directory and starts again on each call, not
        // only on the first one.
        if (!baseUrl.equals("file:///android_asset")) {
            // 开始校验
            FileUtil.startFileCheck(DataManager.getInstance().getFileHashes());
        }

        String resultUrl = url;
        // A null, empty or http(s) URL is returned unchanged.
        if (TextUtils.isEmpty(url) || url.startsWith("http")) {
            resultUrl = url;
        } else if (url.contains("local_bundle")) {
            // Paths that already point into android_asset are left as they are.
            if (!url.contains("android_asset")) {
                // 说明线上包被放入本地bundle目录
                if (url.contains("index.html")) {
                    resultUrl = baseUrl + url;
                } else {
                    resultUrl = baseUrl + File.separator + "index.html" + url;
                }
            }
        } else if (url.startsWith("file:")) {
            if (!url.contains("nowbook")) {
                // 非当前包的绝对路径
                String relativeUrl = url.replace("file://" + "/", "");
                if (baseUrl.contains("android_asset")) {
                    // 此时使用的是离线包
                    if (relativeUrl.contains("index.html")) {
                        resultUrl = baseUrl + File.separator + "local_bundle" + File.separator + relativeUrl;
                    } else {
                        resultUrl = baseUrl + File.separator + "local_bundle" + File.separator + "index.html" + relativeUrl;
                    }
                } else {
                    // 此时使用的是热更新的包
                    if (relativeUrl.contains("index.html")) {
                        resultUrl = "file://" + baseUrl + File.separator + relativeUrl;
                    } else {
                        resultUrl = "file://" + baseUrl + File.separator + "index.html" + relativeUrl;
                    }
                }
            }
        } else {
            if (baseUrl.contains("android_asset")) {
                // 此时使用的是离线包
                if (url.contains("index.html")) {
                    resultUrl = baseUrl + File.separator + "local_bundle" + File.separator + url;
                } else {
                    resultUrl = baseUrl + File.separator + "local_bundle" + File.separator + "index.html" + url;
                }
            } else {
                // 此时使用的是热更新的包
                if (url.contains("index.html")) {
                    resultUrl = "file://" + baseUrl + File.separator + url;
                } else {
                    resultUrl = "file://" + baseUrl + File.separator + "index.html" + url;
                }
            }
        }
        LogUtils.logInfo("clientUtil","parseUrl resultUrl = " + resultUrl);

        return resultUrl;
    }

    /**
     * 如果升级包的文件夹和config存在返回true
     *
     * @return
     */
    public static boolean isUnzipExist() {
        // An unpacked update counts only when both the update directory and its config.json exist.
        String unzipPath = BasicConfig.getInstance().getUpdateDir().getAbsolutePath();
        File unzipDir = new File(unzipPath);
        File configPath = new File(unzipPath, "config.json");
        if (unzipDir.exists() && configPath.exists()) {
            LogUtils.logInfo("ClientUtil","isUnzipExist true ");
            return true;
        }
        return false;
    }

    /**
     * 针对配置中存储的相对路径构建URL
     *
     * @param locationUrl 位置，中心名称
     * @param url         相对路径
     * @return
     */
    public static String buildLocalUrl(String locationUrl, String url) {
        String resultUrl;
        if (TextUtils.isEmpty(url) || url.startsWith("http")) {
            resultUrl = url;
        } else {
            resultUrl = "file://" + BasicConfig.getInstance().getPatchDir().getAbsolutePath() + File.separator + locationUrl + File.separator + url;
        }
        return resultUrl;
    }
}
