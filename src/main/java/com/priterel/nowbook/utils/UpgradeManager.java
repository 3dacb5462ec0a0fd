/*
 * Checks a server for a newer app version, shows an upgrade dialog, and downloads, verifies and
 * opens the APK for installation. checkForUpdateWithProgress starts a thread that can show a
 * progress dialog and then calls requestLatestVersion. That call skips the network when a prompt
 * was already shown today. Otherwise it compares the server's versionCode with the installed one
 * and applies a seven-day window after a cancel. On confirmation, ApkDownloadTask downloads the
 * file into memory, writes it to a fixed file, and keeps it only if its signing certificates match
 * the installed app's. It then updates a single progress notification and opens the system
 * installer. The progress dialog is held in a shared static field that several threads set and
 * clear.
 */
package com.priterel.nowbook.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.priterel.nowbook.R;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.imageload.AppApi;
import com.priterel.nowbook.imageload.HttpManager;
import com.priterel.nowbook.imageload.RequestParams;
import com.priterel.nowbook.model.HttpResult;
import com.priterel.nowbook.model.VersionInfoEntity;
import com.priterel.nowbook.model.VersionInfoRes;
import com.priterel.nowbook.view.UpgradeDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UpgradeManager {
    private static final String TAG = "aa";

    /**
     * This holds at most one dialog at a time. A new check replaces the reference, and
     * dismissProgressDialog clears it.
     */
    private static ProgressDialog progressDialog;

    /**
     * This is cached for the life of the process, so the "default1" channel is created once, by
     * the first progress notification.
     */
    private static NotificationChannel notificationChannel;

    /**
     * Closes the "正在检查更新" dialog, if one is shown, when the check ends. Runs on the UI thread;
     * a destroyed activity has already taken its dialog window away.
     */
    private static final Runnable dismissProgressDialog = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                if (!progressDialog.getOwnerActivity().isDestroyed()) {
                    progressDialog.dismiss();
                }
                // The field is cleared even when the activity is gone, so later runs of this
                // Runnable do nothing.
                progressDialog = null;
            }
        }
    };

    /*
   保存一个SharedPreferences，用来保存app是否在当天检测过版本(并显示了提示)
    */
    private static void saveUpgradeShownToday(boolean isShow) {
        // The key includes the local date as yyyy-MM-dd, so the flag resets automatically on each
        // new calendar day. Keys from earlier days stay in preferences.
        String today = ClientUtils.formatDate(System.currentTimeMillis());
        String key = "show_upgrade_today_" + today;
        AppPreferences.getInstance().putBoolean(key, isShow);
    }

    /*
   读取SharedPreferences，获取app是否在当天检测过版本(并显示了提示)
    */
    private static boolean isUpgradeShownToday() {
        String today = ClientUtils.formatDate(System.currentTimeMillis());
        String key = "show_upgrade_today_" + today;
        return AppPreferences.getInstance().getBoolean(key, false);
    }

    /*
   保存一个SharedPreferences，用来保存第一次点击取消的时间
    */
    private static void saveCancelTime(long time,int versionCode) {
        // The time is keyed per versionCode, so a newer server version starts a fresh cancel
        // window.
        String key = "click_cancel_time_" + versionCode;
        AppPreferences.getInstance().putLong(key, time);
    }

    /*
   获取第一次点击取消的时间，如果为0则为从未点击过
    */
    private static long getCancelTime(int versionCode) {
        String key = "click_cancel_time_" + versionCode;
        return AppPreferences.getInstance().getLong(key,0);
    }

    /**
     * 连接API，检查更新，不显示"正在检查更新，请稍候"的对话框
     */
    public static void checkForUpdate(final Activity activity) {
        checkForUpdateWithProgress(activity, false);
    }

    /**
     * 连接API，检查更新
     *
     * @param showProgress 是否显示"正在检查更新，请稍候"的对话框
     */
    public static void checkForUpdateWithProgress(final Activity activity,
                                                  final boolean showProgress) {
        // The work runs on a new thread, while the dialog is created on the UI thread through
        // runOnUiThread. The dialog is cancelable, so the user can close it before the check ends.
        new Thread() {
            @Override
            public void run() {
                // 执行耗时操作--获取数据

                try {
                    if (showProgress) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog = ProgressDialog
                                        .show(activity, null, "正在检查更新，请稍候...", true, true);
                                progressDialog.setOwnerActivity(activity);
                            }
                        });
                    }
                    requestLatestVersion(activity);
                } catch (Exception e) {
                    // Only exceptions thrown synchronously by requestLatestVersion reach this
                    // handler. Network errors arrive through the onError callback instead.
                    activity.runOnUiThread(dismissProgressDialog);
                    Log.d(TAG, " " + e.getMessage());
                }

            }
        }.start();

    }

    private static void showUpgradeDialog(final Activity activity, final VersionInfoEntity entity, boolean promptNewVersion) {
        // No dialog is shown for a finishing activity, when prompting is off, or without version
        // data.
        if (activity.isFinishing() || !promptNewVersion) {
            return;
        }

        if (entity == null) {
            return;
        }
        new UpgradeDialog(activity).showDialogView(entity.updateDescription, new UpgradeDialog.onClickListener() {

            @Override
            public void onYes(DialogInterface dialog) {
                ToastUtils.showCenteredMessage("开始下载...");
                // The empty array is passed only to satisfy execute. The task takes its URL from
                // the entity instead.
                new ApkDownloadTask(activity, entity).execute(new String[0]);
            }

            @Override
            public void onNo(DialogInterface dialog) {
                //若用户点了“取消”，记录下来第一次点了“取消”的时间
                if(getCancelTime(entity.versionCode) == 0){
                    saveCancelTime(System.currentTimeMillis(),entity.versionCode);
                }
            }
        });
    }

    /**
     * 弹出对话框，通知用户更新程序
     *
     * @param updateInfo 版本信息
     */
    private static void promptUpgrade(Activity activity, VersionInfoEntity updateInfo) {

        showUpgradeDialog(activity, updateInfo, true);
    }

    /**
     * A raw AsyncTask. doInBackground downloads on a worker thread, while onProgressUpdate and
     * onPostExecute run on the UI thread. The byte counters are written from the UI thread as
     * progress arrives.
     */
    static class ApkDownloadTask extends AsyncTask {
        private Activity activity;
        private File apkFile;
        private String downloadUrl;

        int downloadedBytes = 0;
        int totalBytes = 0;
        int progressPercent = 0;
        int lastNotifiedPercent = 0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadApk((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            openInstaller((Boolean) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Integer[]) values);
        }

        public ApkDownloadTask(Activity activity, VersionInfoEntity entity) {
            this.activity = activity;
            this.downloadUrl = entity.downUrl;
        }

        /**
         * Returns true only when the server answers HTTP 200, the whole body is written to
         * apkFile, and the signature check passes. Any exception returns false and sets
         * downloadedBytes to -1.
         */
        protected Boolean downloadApk(String... params) {
            boolean isSuccess = false;
            try {
                Log.d(TAG, "start download apk");
                URL url = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //设置连接超时为5秒
                conn.setConnectTimeout(5 * 1000);
                //设置读取超时为5秒
                conn.setReadTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                //连接
                conn.connect();
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // This is -1 when the server sends no length, and the percentage is then
                    // computed against -1.
                    totalBytes = conn.getContentLength();

                    // This call must run before the FileOutputStream below, because it is what
                    // assigns apkFile.
                    deleteOldApk(activity);
                    InputStream is = conn.getInputStream();

                    // The whole APK is held in memory and written to disk only after the stream
                    // ends.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while (true) {
                        len = is.read(buffer);
                        // 读到结尾时也会上报一次-1
                        publishProgress(new Integer[]{len});
                        if (len == -1) {
                            break;
                        }
                        baos.write(buffer, 0, len);
                    }
                    baos.close();
                    is.close();
                    byte[] result = baos.toByteArray();

                    FileOutputStream fos = new FileOutputStream(apkFile);
                    fos.write(result);
                    fos.close();
                    isSuccess = isSignedLikeInstalledApp(apkFile);
                    if (!isSuccess) {
                        // A file that fails verification is removed, so openInstaller never sees
                        // it.
                        apkFile.delete();
                    }
                }
                Log.d(TAG, "start download success");
            } catch (Exception e) {
                downloadedBytes = -1;
            }
            return isSuccess;
        }

        /**
         * The archive must parse, have at least one signature, and carry this app's package name.
         * Its signature set must then equal the installed app's, compared as sets so that order
         * does not matter.
         */
        private boolean isSignedLikeInstalledApp(File file) {
            PackageManager pm = activity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !activity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            try {
                PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                return installed.signatures != null
                        && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Each call adds the latest read size and recomputes the percentage using float division.
         * For example, 700000 of 2000000 bytes gives 35. A notification is posted only after a
         * rise of 3 points or at exactly 100, which limits notification updates during the
         * download.
         */
        protected void updateProgress(Integer... values) {
            downloadedBytes += values[0];
            if (totalBytes != 0) {
                progressPercent = (int) (((float) downloadedBytes / totalBytes) * 100);
                Log.d(TAG, "onProgressUpdate valuesp[0] : " + values[0] + " , progress : " + progressPercent + " ,total : " + totalBytes);
                if (progressPercent >= lastNotifiedPercent + 3 || progressPercent == 100) {
                    Log.i(TAG, "showNotification >> progress : " + progressPercent);
                    lastNotifiedPercent = progressPercent;
                    showDownloadNotification(activity, progressPercent, apkFile);
                }
            }
        }

        /*
     * 下载成功后打开安装器
     */
        public void openInstaller(Boolean success) {
            if (success) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //通过FileProvider创建一个content类型的Uri
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(activity, "com.priterel.nowbook.fileProvider", apkFile);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    }else{
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            }

        }

        /*
     * 删除无用的apk
     */
        private void deleteOldApk(Activity activity) {
            try {
                // The fixed file name means each download replaces the previous one in the
                // download directory.
                String fileName = "now_book.apk";
                apkFile = new File(BasicConfig.getInstance().getDownloadDir(), fileName);
                Log.d(TAG,"file : " +apkFile.getAbsolutePath());
                if (apkFile.exists()) {
                    apkFile.delete();
                    Log.i(TAG, "file is deleted");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Posts under the fixed id 2567, so every progress update replaces the same notification. Only
     * the 100% update gets a tap action that opens the installer; earlier updates show the
     * percentage text.
     */
    public static void showDownloadNotification(Context context, int progress, File apkFile) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"default1");
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        String contentText = "";
        if(progress == 100) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(context, "com.priterel.nowbook.fileProvider", apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }else{
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Request code 0 with no flags means a later call for the same intent can reuse an
            // existing PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            contentText = "点击安装";

            builder.setContentIntent(pendingIntent);
        }else{
            contentText = "下载中...\u00A0" + progress + " %";
        }
        if (notificationChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel("default1", "default1", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        builder.setContentText(contentText);
        builder.setSmallIcon(R.mipmap.icon_small_logo);
        builder.setLargeIcon(bitmap);

        Notification notification = builder.build();
        // With auto-cancel set, tapping the notification dismisses it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.when = System.currentTimeMillis();
        notificationManager.notify(2567, notification);
    }

    @SuppressLint("CheckResult")
    private static void requestLatestVersion(final Activity activity) {
        // When a prompt was already shown today, no request is made and any progress dialog is
        // closed.
        if (isUpgradeShownToday()) {
            activity.runOnUiThread(dismissProgressDialog);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("appId", "YOUR_APP_ID");
        // The request runs on the io scheduler and the callbacks arrive on the main thread, so the
        // dialog and UI work below need no further thread switch.
        HttpManager.getInstance().createService(AppApi.class)
                .getVersionInfo("https://api.app.example/api/app/getLatestVersion" + params.toQueryString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HttpResult<VersionInfoRes>() {
                    @Override
                    public void onResponse(VersionInfoRes response) {
                        // The dialog is closed before the response is examined, so it closes
                        // whatever the result is.
                        dismissProgressDialog.run();
                        handleResponse(response);
                    }

                    public void handleResponse(VersionInfoRes versionInfoRes) {
                        if (versionInfoRes != null) {
                            LogUtils.logInfo(TAG, "getLatestVersion versionInfoRes : " + versionInfoRes.toString());
                            if (versionInfoRes.isSuccess()) {
                                PackageInfo packageInfo = null;
                                try {
                                    packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // The installed versionCode is compared below with the server's. A
                                // prompt appears only when the server's value is strictly greater.
                                int version = packageInfo.versionCode;


                                final VersionInfoEntity data = versionInfoRes.data;
                                if (data != null) {
                                    if (data.versionCode > version) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //从未点过取消，或第一次点取消后7天内，才再次提醒
                                                if(getCancelTime(data.versionCode) != 0 && System.currentTimeMillis() - getCancelTime(data.versionCode) > DateUtils.WEEK_IN_MILLIS){
                                                    return;
                                                }else{
                                                    saveUpgradeShownToday(true);
                                                    promptUpgrade(activity, data);
                                                }


                                            }
                                        });
                                    }
                                }

                            }
                        } else {
                            LogUtils.logInfo(TAG, "getLatestVersion getLatestVersion null");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // The dialog is closed on network errors as well, so it does not stay on
                        // screen.
                        dismissProgressDialog.run();
                        LogUtils.logInfo(TAG, "getLatestVersion e : " + throwable);
                    }
                });
    }
}
