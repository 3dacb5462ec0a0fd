/*
 * Checks whether the app may post notifications, prompts the user once to turn them on, and opens
 * a settings screen for that. getNotificationStatus reads the app-ops state through reflection and
 * returns 1 for allowed, 0 for not allowed and 2 when the lookup fails. showNotifyDialog combines
 * that status with a preferences flag, and its confirm button calls openNotificationSettings,
 * which tries two specific packages before the standard settings screens.
 */
package com.priterel.nowbook.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationsUtils {
    public static int getNotificationStatus(Context context) {
        // App-ops exist only from KitKat, so older releases are reported as allowed and never see
        // the prompt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 1;
        }
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow and OP_POST_NOTIFICATION are not public API, so they are looked up by
            // name. The field is read as a static, so the argument passed to get is ignored.
            Method mCheckOpNoThrow = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field mOpPostNotif = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int opPostNotifValue = (int) mOpPostNotif.get(Integer.class);
            int result = (int) mCheckOpNoThrow.invoke(appOpsManager, opPostNotifValue, uid, pkg);

            // Only MODE_ALLOWED counts as enabled; any other mode returns 0.
            if (result == AppOpsManager.MODE_ALLOWED) {
                return 1;
            } else {
                return 0;
            }
        }catch (ClassNotFoundException e){
            LogUtils.logError("NotificationsUtils", "isNotificationEnabled ClassNotFoundException errror = " + e);
        }catch (NoSuchMethodException e){
            LogUtils.logError("NotificationsUtils", "isNotificationEnabled NoSuchMethodException errror = " + e);
        }catch (NoSuchFieldException e){
            LogUtils.logError("NotificationsUtils", "isNotificationEnabled NoSuchFieldException errror = " + e);
        }
        catch (InvocationTargetException e){
            LogUtils.logError("NotificationsUtils", "isNotificationEnabled InvocationTargetException errror = " + e);
        }catch (IllegalAccessException e){
            LogUtils.logError("NotificationsUtils", "isNotificationEnabled IllegalAccessException errror = " + e);
        }catch (Throwable e){
            LogUtils.logError("NotificationsUtils", "isNotificationEnabled Throwable errror = " + e);
        }

        // 反射查询失败
        return 2;
    }

    /*
     *弹出提示去打开通知
     */
    public static void showNotifyDialog(final Activity activity) {

        // The flag gates the prompt and is cleared once the dialog shows, so the prompt appears at
        // most once until something sets the flag again.
        if(!AppPreferences.getInstance().isShowNotification()){
            return;
        }

        int mode = getNotificationStatus(activity);
        LogUtils.logInfo("NotificationsUtils", "showNotifyDialog mode-->"+mode);
        // Any status other than 1 prompts, so a failed lookup (2) is handled the same as
        // notifications being off.
        if (mode != 1) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("檢測到您沒有打開通知權限，是否去打開")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Both buttons dismiss their own dialog.
                            dialogInterface.dismiss();
                            // Called after dismiss, so the settings screen opens with the dialog
                            // already closed.
                            openNotificationSettings(activity);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create();
            // The flag is cleared as soon as the dialog appears, whatever the user later chooses.
            if(dialog != null){
                dialog.show();
                AppPreferences.getInstance().setShowNotification(false);
            }
        }
    }

        /*
    *跳转到通知权限界面
     */

    public static void openNotificationSettings(Context context) {
        try {
            Intent intent;
            // If either of these two packages has a launch intent, its main screen opens in place
            // of the app's notification page and the method returns.
            Intent iqooSecurePage = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
            if (iqooSecurePage != null){
                context.startActivity(iqooSecurePage);
                return;
            }
            Intent oppoSafePage = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe");
            if (oppoSafePage != null){
                context.startActivity(oppoSafePage);
                return;
            }
            intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, the app's notification settings page opens, with the package
                // and uid passed as extras.
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // Between Gingerbread and Lollipop, the app details screen for this package opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                // Before Gingerbread, the settings app's installed-app details class is targeted
                // directly by name.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including no activity able to handle the intent, is logged, and a toast
            // asks the user to turn on notifications by hand.
            e.printStackTrace();
            LogUtils.logInfo("NotificationsUtils", " open Exception=" + e);
            ToastUtils.showCenterToast("跳轉失敗，請嘗試手動打開通知權限");
        }

    }
}
