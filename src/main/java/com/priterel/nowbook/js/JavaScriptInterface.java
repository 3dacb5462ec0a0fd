/*
 * Connects a WebView page and the native app in both directions. Page script calls the
 * @JavascriptInterface methods on a WebView bridge thread, so any of them that touch views move to
 * the UI thread through runOnUiThread or the handler. These methods drive the music service, file
 * and e-book downloads, key-value storage, navigation, login, payment, sharing and analytics, and
 * they pass bar and refresh changes to the UIDelegate. The plain public methods work the other
 * way: they turn native events into javascript: URLs. Those URLs load into either the current web
 * fragment of a MainActivity host or the WebView held weakly here, and asynchronous results return
 * to the page the same way.
 */
package com.priterel.nowbook.js;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.priterel.nowbook.Activity.BaseActivity;
import com.priterel.nowbook.Activity.ChangeClarityActivity;
import com.priterel.nowbook.Activity.MainActivity;
import com.priterel.nowbook.Activity.MusicNowingActivity;
import com.priterel.nowbook.ali.AliDownloadParam;
import com.priterel.nowbook.ali.AliSelfBean;
import com.priterel.nowbook.ali.AliService;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.htmlupdate.LoginManager;
import com.priterel.nowbook.htmlupdate.HtmlUpdateManager;
import com.priterel.nowbook.imageload.HttpManager;
import com.priterel.nowbook.permission.PermissionUtils;
import com.priterel.nowbook.fragment.BaseWebFragment;
import com.priterel.nowbook.fragment.WebAdDialogFragment;
import com.priterel.nowbook.fragment.WebDialogFragment;
import com.priterel.nowbook.listener.DownloadProgressListener;
import com.priterel.nowbook.listener.LoginListener;
import com.priterel.nowbook.listener.QRCodeListener;
import com.priterel.nowbook.model.ChooseResult;
import com.priterel.nowbook.model.DownloadParam;
import com.priterel.nowbook.model.DownloadResult;
import com.priterel.nowbook.model.HttpResult;
import com.priterel.nowbook.model.LogoBean;
import com.priterel.nowbook.model.LogosRes;
import com.priterel.nowbook.model.PayBean;
import com.priterel.nowbook.model.PayPayPalResult;
import com.priterel.nowbook.model.PrefEntity;
import com.priterel.nowbook.model.ShareBean;
import com.priterel.nowbook.model.SongEntity;
import com.priterel.nowbook.model.SongInfo;
import com.priterel.nowbook.model.UrlBean;
import com.priterel.nowbook.model.Videos;
import com.priterel.nowbook.model.WeChatLoginInfo;
import com.priterel.nowbook.model.WebUrlBean;
import com.priterel.nowbook.model.navigationbar.DialogInfo;
import com.priterel.nowbook.model.navigationbar.WebViewPopupInfo;
import com.priterel.nowbook.pay.PayManager;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.ClientUtils;
import com.priterel.nowbook.utils.CameraPermissionUtils;
import com.priterel.nowbook.utils.FileUtil;
import com.priterel.nowbook.utils.IntentUtil;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LoadingDialogUtils;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.Md5Utils;
import com.priterel.nowbook.utils.NetworkUtils;
import com.priterel.nowbook.utils.ToastUtils;
import com.priterel.nowbook.utils.crypto.CipherCodec;
import com.priterel.nowbook.view.CommDialog;
import com.priterel.nowbook.view.SharePopWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * javascript 导出模块
 * ----以下方法为callback,给js回调的,不是接口----
 * onChoosePicCallBack()
 * authenticationResult()
 * shareInClientResult()
 * payInClientResult()
 * epubDownloadProgress()
 * scanResult()
 */
public class JavaScriptInterface {

    private static final String TAG = "JavaScriptInterface";

    /**
     * mActivity is the activity used for UI work and intents. mHost is the activity captured at
     * construction; closeWindow finishes it and onResume copies it back into mActivity. Both start
     * as the same object.
     */
    private Activity mActivity = null;
    private Activity mHost;

    private Fragment mHostFragment;
    private Fragment mCurrentFragment;

    /**
     * Receives the navigation-bar, toolbar, refresh and tab requests from the page. It may be
     * null, and every call that uses it checks first, so without a delegate those requests are
     * dropped.
     */
    private UIDelegate mUiDelegate;

    /**
     * Builds a bridge hosted directly by an activity. A null webView leaves webViewHolder null, so
     * the callbacks that go through it do nothing, while routing to a MainActivity fragment still
     * works.
     */
    public JavaScriptInterface(Activity context, WebView webView, UIDelegate uiDelegate) {
        if (webView != null) {
            // The field's own initializer to null runs before this constructor body, so this
            // assignment is the value that remains. Only a weak reference is kept, so this bridge
            // does not keep the WebView reachable.
            this.webViewHolder = new WeakReference<WebView>(webView);
        }
        mActivity = mHost = context;
        this.mUiDelegate = uiDelegate;
    }

    /**
     * Variant for a fragment host. The fragment must already be attached, because getActivity()
     * returns null otherwise and mActivity and mHost would both start out null.
     */
    public JavaScriptInterface(Fragment fragment, WebView webView, UIDelegate uiDelegate) {
        if (webView != null) {
            this.webViewHolder = new WeakReference<WebView>(webView);
        }
        mActivity = mHost = fragment.getActivity();
        this.mHostFragment = fragment;
        this.mUiDelegate = uiDelegate;
    }

    public void setCurrentFragment(Fragment fragment) {
        this.mCurrentFragment = fragment;
    }
    /*
        同步接口   注意: 方法名区分大小写
    */

    /**
     * 对话框提示
     *
     * @param message 需要提示的信息
     */
    @JavascriptInterface
    public void alert(String message) {
        // Shows the text as a centered toast rather than a dialog, and also logs it at error
        // level.
        ToastUtils.showCenteredMessage(message);
        LogUtils.logError(TAG, "alert message : " + message);
    }

    /**
     * 根据url 去播放歌曲
     *
     * @param url 歌曲url
     */
    @JavascriptInterface
    public void playUrlStr(String url) {
        // Hands the URL straight to the shared music service; unlike setMusicInfo, it sets no song
        // metadata and no payload.
        BasicConfig.getInstance().getMusicService().playUrl(url);
    }

    /**
     * 设置歌曲信息并播放
     */
    @JavascriptInterface
    public void setMusicInfo(final String jsonStr) {
        LogUtils.logInfo(TAG, "setMusicInfo params : " + jsonStr);
        // Empty or null input returns before the payload or the player is touched.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            // The same JSON is parsed twice: once as UrlBean only to store its params in
            // DataManager, where webViewOnload later reads them for the page, and once as SongInfo
            // for the song fields.
            UrlBean temp = JsonUtil.fromJson(jsonStr, UrlBean.class);

            // The payload is stored before the song is built, so a failure further down still
            // leaves the payload changed.
            DataManager.getInstance().setPayload(temp.params);

            SongInfo songInfo = JsonUtil.fromJson(jsonStr, SongInfo.class);
            // Copies each field from the page's snake_case names into SongEntity, including the
            // _zh variants; a field missing from the JSON keeps its default.
            SongEntity songEntity = new SongEntity();
            songEntity.albumName = songInfo.album_title;
            songEntity.title = songInfo.song_name;
            songEntity.artistName = songInfo.artist_name;
            songEntity.logo = songInfo.pic_radio;
            songEntity.url = songInfo.url;
            songEntity.columnId = songInfo.columnId;
            songEntity.id = songInfo.id;
            songEntity.pageUrl = songInfo.pageUrl;
            songEntity.progress = songInfo.progress;
            songEntity.totalDuration = songInfo.totalDuration;
            songEntity.albumName_zh = songInfo.album_title_zh;
            songEntity.artistName_zh = songInfo.artist_name_zh;
            songEntity.title_zh = songInfo.song_name_zh;

            // The song is set before play() so the service starts the new entry. Any exception in
            // parsing or playback is only logged, and the page receives no error.
            BasicConfig.getInstance().getMusicService().setCurrentSong(songEntity); BasicConfig.getInstance().getMusicService().play();
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "setMusicInfo : " + e);
        }
    }

    /**
     * 从指定的进度播放
     */
    @JavascriptInterface
    public void playFromProgress(String progress) {
        // The page passes the position as text, so "0.5" becomes 0.5f. A value that
        // Float.parseFloat cannot read throws NumberFormatException out of this call.
        BasicConfig.getInstance().getMusicService().seekToProgress(Float.parseFloat(progress));
    }

    /*-------------------------------------声音控制------------------------------*/
    @JavascriptInterface
    public void pause() {
        // The sound-control calls here forward to the shared music service without checking any
        // arguments.
        BasicConfig.getInstance().getMusicService().pause();
    }

    @JavascriptInterface
    public void play() {
        BasicConfig.getInstance().getMusicService().play();
    }

    @JavascriptInterface
    public void resume() {
        BasicConfig.getInstance().getMusicService().resume();
    }

    @JavascriptInterface
    public void stop() {
        BasicConfig.getInstance().getMusicService().stop();
    }

    @JavascriptInterface
    public void setPlayerProgress(float progress) {
        // Performs the same seek as playFromProgress, but the page passes a number, so no string
        // parsing happens.
        LogUtils.logInfo(TAG, "setPlayerProgress : " + progress);
        BasicConfig.getInstance().getMusicService().seekToProgress(progress);
    }

    @JavascriptInterface
    public void setPlayerPlayRate(float rate) {
        // Makes the same rate call as setPlayRate but without a try/catch, so an exception from
        // the service propagates out of this call.
        BasicConfig.getInstance().getMusicService().setPlaybackRate(rate);
    }

    @JavascriptInterface
    public void setPlayRate(float rate) {
        LogUtils.logInfo(TAG, "setPlayRate rate : " + rate);
        try {
            BasicConfig.getInstance().getMusicService().setPlaybackRate(rate);
        } catch (Exception e) {
            LogUtils.logError(TAG, "setPlayRate e : " + e);
        }
    }

    /*-------------------------------------------------------------------*/

    @JavascriptInterface
    public void toPlayDetailPage(final String jsonStr) {
        LogUtils.logInfo(TAG, "toPlayDetailPage : " + jsonStr);
        // Opening a page starts an activity, so it runs on the UI thread; the raw JSON is passed
        // on without parsing.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IntentUtil.openBlankPage(mActivity, jsonStr);
            }
        });
    }

    /**
     * 设置需要放大浏览的图片
     */
    @JavascriptInterface
    public void pictureBrowsing(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        // Wraps each URL in a LogoBean in list order and opens the gallery with index passed
        // unchanged. For urls [a, b] and index 1, the array is {a, b} and 1 goes through as is. A
        // null or empty list opens nothing.
        LogosRes logos = JsonUtil.fromJson(jsonStr, LogosRes.class);
        if (logos.urls != null && logos.urls.size() > 0) {
            LogoBean[] logoarray = new LogoBean[logos.urls.size()];
            for (int i = 0; i < logos.urls.size(); i++) {
                logoarray[i] = new LogoBean();
                logoarray[i].url = logos.urls.get(i);
            }
            IntentUtil.startGallery(mActivity, logoarray, logos.index);
        }
    }

    /**
     * 跳转到web页面
     *
     * @param url 页面地址
     */
    @JavascriptInterface
    public void openWebView(String url) {
        // Passes the page's string unchanged to IntentUtil.openWebPage, the same route openWindow
        // takes when its JSON has no webAppId.
        IntentUtil.openWebPage(mActivity, url);
    }

    /**
     * 视频播放
     */
    @JavascriptInterface
    public void playVideo(String jsonStrVideos) {
        if (TextUtils.isEmpty(jsonStrVideos)) {
            return;
        }

        try {
            // Malformed JSON is only logged, and no result reaches the page.
            Videos videos = JsonUtil.fromJson(jsonStrVideos, Videos.class);
            ChangeClarityActivity.start(mActivity, videos);
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "playVideo : " + e);
        }
    }

    /**
     * 开始扫描二维码
     */
    @JavascriptInterface
    public void scanCode() {
        // Capture starts only when requestCameraPermission returns true; otherwise this call does
        // nothing further. The scanned text goes to scanResult, which hands it back to the page.
        if (CameraPermissionUtils.requestCameraPermission(mActivity)) {
            IntentUtil.startCaptureActivity(mActivity, new QRCodeListener() {
                @Override
                public void onCallBack(String code) {
                    scanResult(code);
                }
            });
        }
    }

    /**
     * 设置键值对到本地
     */
    @JavascriptInterface
    public void setStorage(String prefEntityStr) {
        if (TextUtils.isEmpty(prefEntityStr)) {
            return;
        }

        try {
            // Expects JSON with key and value. The pair is written through AppPreferences, where
            // getStorage, removeStorage and clearStorage read and change it.
            PrefEntity prefEntity = JsonUtil.fromJson(prefEntityStr, PrefEntity.class);
            AppPreferences.getInstance().put(prefEntity.key, prefEntity.value);
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "setStorage : " + e);
        }
    }

    /**
     * 根据key 获取本地值
     */
    @JavascriptInterface
    public String getStorage(String key) {
        // An empty or null key returns the empty string instead of doing a lookup.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return AppPreferences.getInstance().get(key);
    }

    /**
     * 清除所有的本地缓存
     */
    @JavascriptInterface
    public void clearStorage() {
        // Clears the whole AppPreferences store, not only the keys this page wrote.
        AppPreferences.getInstance().clear();
    }

    /**
     * 根据key 删除本地缓存
     */
    @JavascriptInterface
    public void removeStorage(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        AppPreferences.getInstance().remove(key);
    }

    @JavascriptInterface
    public String getLocationInfo() {
        return null;
    }

    /**
     * 页面预加载
     *
     * @param webAppId 页面id
     */
    @JavascriptInterface
    public void preloadedWebApp(String webAppId) {
        LogUtils.logInfo(TAG, "preloadedWebApp params : " + webAppId);
        // Asks HtmlUpdateManager for the version info of the given web app before it is opened;
        // this call opens nothing itself.
        HtmlUpdateManager.getInstance().fetchPatchVersionInfo(webAppId, false);
    }

    /**
     * 判断是否可以设置播放速度
     */
    @JavascriptInterface
    public boolean isCanSetPlayRate() {
        return true;
    }

    /**
     * 下载文件
     *
     * @param jsonStr json 格式  DownloadParam
     */
    @JavascriptInterface
    public void downloadFile(String jsonStr) {
        LogUtils.logInfo(TAG, "downloadFile downloadJsonStr : " + jsonStr);

        // One result object is shared by every report of this download and changed in place.
        // downloadProgress serialises it only when its posted task runs, so a queued report shows
        // the state at that later moment.
        final DownloadResult downloadResult = new DownloadResult();


        // Without a network the page only sees a toast, and no downloadFileCallback is sent.
        if (!NetworkUtils.isNetworkConnected(mActivity)) {
            ToastUtils.showCenteredMessage("網絡不可用");
            return;
        }

        if (TextUtils.isEmpty(jsonStr)) {
            // Status codes sent to the page: -1 for a failure or bad input, -2 when the file is
            // already present, 1 while in progress with a fraction, and 2 when finished with
            // filePath.
            downloadResult.status = -1;
            downloadProgress(downloadResult);
            return;
        }

        DownloadParam downloadParam = JsonUtil.fromJson(jsonStr, DownloadParam.class);
        String url = downloadParam.url;
        File mDownloadDir = BasicConfig.getInstance().getDownloadDir();
        try {
            String id = downloadParam.id;
            try {
                // If the directory cannot be created, the call ends with a log line and no
                // callback. An exception at this step is logged and the code continues.
                if (!mDownloadDir.exists() && !mDownloadDir.mkdirs()) {
                    LogUtils.logError(TAG, "Can't create log dir " + mDownloadDir);
                    return;
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "Set mDownloadDir dir error" + e);
            }
            // The id from the page is used as the file name. new File throws NullPointerException
            // when the id is null, and the outer catch turns that into status -1.
            final File file = new File(mDownloadDir, id);
            // Rejects ids that resolve outside the download directory, such as one containing ../,
            // and reports -1.
            if (!isInsideDir(mDownloadDir, file)) {
                downloadResult.status = -1;
                downloadProgress(downloadResult);
                return;
            }
            // An existing file is never overwritten. The page gets -2 and can ask getDownloadFile
            // for the file's path.
            if (file.exists()) {
                downloadResult.status = -2;
                downloadProgress(downloadResult);
                return;
            }
            HttpManager.getInstance().downloadFile(url, file.getAbsolutePath(), new DownloadProgressListener() {
                @Override
                public void update(long bytesRead, long contentLength, boolean done) {
                    downloadResult.status = 1;
                    // The fraction of bytes read, computed in float: 512 of 2048 bytes gives 0.25.
                    downloadResult.progress = ((float) bytesRead) / contentLength;
                    downloadProgress(downloadResult);
                }
            }, new HttpResult<String>() {
                @Override
                public void onResponse(String data) {

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    downloadResult.status = -1;
                    downloadProgress(downloadResult);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    // On completion, status 2 and the absolute path are sent. onResponse adds
                    // nothing, so this report is the only place the page learns the path.
                    downloadResult.status = 2;
                    downloadResult.filePath = file.getAbsolutePath();

                    downloadProgress(downloadResult);

                }
            });
        } catch (Exception e) {
            // Any other failure while setting up the download reports -1.
            downloadResult.status = -1;
            downloadProgress(downloadResult);
        }
    }

    /**
     * 获取已经下载的文件
     */
    @JavascriptInterface
    public String getDownloadFile(String jsonStr) {
        LogUtils.logInfo(TAG, "getDownloadFile downloadParamStr : " + jsonStr);
        File mDownloadDir = BasicConfig.getInstance().getDownloadDir();

        // Looks up the file by id in the download directory and returns its absolute path only if
        // its MD5 matches the md5 the page sent.
        DownloadParam downloadParam = JsonUtil.fromJson(jsonStr, DownloadParam.class);
        if (downloadParam != null) {
            try {
                final File file = new File(mDownloadDir, downloadParam.id);
                if (isInsideDir(mDownloadDir, file)
                        && Md5Utils.getFileMd5Quietly(file).equals(downloadParam.md5)) {
                    LogUtils.logInfo(TAG, "getDownloadFile file.getAbsolutePath() : " + file.getAbsolutePath());
                    return file.getAbsolutePath();
                }

            } catch (Exception e) {
                LogUtils.logInfo(TAG, "getDownloadFile e : " + e);
            }
        }

        // The page receives the literal string "null", not a JavaScript null, in these cases: the
        // id is missing, the path leaves the directory, the file does not match, or an exception
        // occurs.
        return "null";
    }

    /**
     * Canonical paths resolve .. and symbolic links before the prefix test. The trailing separator
     * stops a sibling such as /data/dl2/x from matching the base /data/dl. A file equal to the
     * directory itself fails because its path lacks that separator. An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 弹出 toast
     */
    @JavascriptInterface
    public void showToast(final String params) {
        LogUtils.logInfo(TAG, "showToast : " + params);
        // Empty text shows nothing; the toast itself is shown on the UI thread.
        if (TextUtils.isEmpty(params))
            return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showCenteredMessage(params);
            }
        });
    }

    /**
     * 弹出loading dialog
     */
    @JavascriptInterface
    public void showLoading() {
        // Skipped when there is no activity or it is finishing, because a dialog cannot be
        // attached then.
        if (mActivity == null || mActivity.isFinishing())
            return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogUtils.showLoadingDialog(mActivity, new LoadingDialogUtils.OnBackListener() {
                    @Override
                    public void onBack() {
                        // Pressing back while the loading dialog is showing is forwarded to the
                        // page as reportBackPress, again on the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reportBackPress();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 弹出带文字的loading
     */
    @JavascriptInterface
    public void showLoadingText(final String kind) {
        if (mActivity == null || mActivity.isFinishing())
            return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Works like showLoading, but the dialog also shows the page's text.
                LoadingDialogUtils.showLoadingDialogWithMessage(mActivity, kind,
                        new LoadingDialogUtils.OnBackListener() {
                            @Override
                            public void onBack() {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        reportBackPress();
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * 关闭loading dialog
     */
    @JavascriptInterface
    public void hideLoading() {
        LogUtils.logInfo(TAG, "hideLoading --> ");
        if (mActivity == null || mActivity.isFinishing())
            return;

        // Nothing is passed to the dismiss call, so the dialog it closes is the one
        // LoadingDialogUtils itself refers to.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialogUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * 是否能下拉刷新
     */
    @JavascriptInterface
    public void setRefreshEnable(boolean enable) {
        // This method and the bar and refresh methods after it forward their arguments unchanged
        // to the UIDelegate, and do nothing when there is none.
        if (mUiDelegate != null) {
            mUiDelegate.delegateRefreshEnable(enable);
        }
    }

    /**
     * 设置开始下拉刷新
     */
    @JavascriptInterface
    public void beginRefreshing() {
        if (mUiDelegate != null) {
            mUiDelegate.startRefresh();
        }
    }

    /**
     * 设置下拉刷新结束
     */
    @JavascriptInterface
    public void endRefreshing() {
        if (mUiDelegate != null) {
            mUiDelegate.refreshComplete();
        }
    }

    /*****APP UI 接口****/
    private CommDialog commDialog;

    /**
     * 弹出自定义的DIALOG
     */
    @JavascriptInterface
    public void showDialog(String jsonStr) {
        // The dialog is built straight from the page's JSON. Yes and No go back to the page
        // through the delegate's reportDialogSure and reportDialogCancel, not through this class's
        // own report methods.
        DialogInfo dialogInfo = JsonUtil.fromJson(jsonStr, DialogInfo.class);
        // Only the most recent dialog is referenced, so hideDialog dismisses that one.
        commDialog = new CommDialog(mActivity);
        commDialog.showDialogView(dialogInfo, new CommDialog.onClickListener() {
            @Override
            public void onYes(DialogInterface dialog) {
                if (mUiDelegate != null) {
                    mUiDelegate.reportDialogSure();
                }
            }

            @Override
            public void onNo(DialogInterface dialog) {
                if (mUiDelegate != null) {
                    mUiDelegate.reportDialogCancel();
                }
            }
        });
    }

    /**
     * 隐藏自定义的dialog
     */
    @JavascriptInterface
    public void hideDialog() {
        if (commDialog != null) {
            commDialog.dismiss();
        }
    }

    /**
     * 设置右侧图标及事件
     */
    @JavascriptInterface
    public void showRightItem(String data) {
        LogUtils.logInfo(TAG, "showRightItem : " + data);
        // The raw string is passed on as is; the delegate decides how to read it.
        if (mUiDelegate != null) {
            mUiDelegate.showRightItem(data);
        }
    }

    /**
     * 隐藏右侧图标
     */
    @JavascriptInterface
    public void hideRightItem() {
        LogUtils.logInfo(TAG, "hideRightItem : ");
        if (mUiDelegate != null) {
            mUiDelegate.hideRightItem();
        }
    }

    /**
     * 设置标题
     */
    @JavascriptInterface
    public void navigationTitle(String title) {
        if (mUiDelegate != null) {
            mUiDelegate.navigationTitle(title);
        }
    }

    /**
     * 设置标题栏颜色
     */
    @JavascriptInterface
    public void navigationColor(String color) {
        if (mUiDelegate != null) {
            mUiDelegate.navigationColor(color);
        }
    }

    @JavascriptInterface
    public void navigationTitleColor(String color) {
        if (mUiDelegate != null) {
            mUiDelegate.navigationTitleColor(color);
        }
    }

    /**
     * 隐藏/显示 导航左侧 item
     */
    @JavascriptInterface
    public void setLeftItemVisible(boolean visible) {
        if (mUiDelegate != null) {
            mUiDelegate.setLeftItemVisible(visible);
        }
    }

    /**
     * 隐藏/显示  左侧的item
     */
    @JavascriptInterface
    public void homeLeftItemVisible(boolean visible) {
        // Makes the same delegate call as setLeftItemVisible under a different name.
        if (mUiDelegate != null) {
            mUiDelegate.setLeftItemVisible(visible);
        }
    }

    /**
     * 显示底部Toolbar
     */
    @JavascriptInterface
    public void showToolbar(String data) {
        if (mUiDelegate != null) {
            mUiDelegate.showToolbar(data);
        }
    }

    /**
     * 隐藏Toolbar
     */
    @JavascriptInterface
    public void hideToolbar() {
        if (mUiDelegate != null) {
            mUiDelegate.hideToolbar();
        }
    }

    /**
     * 显示导航栏搜索图标
     */
    @JavascriptInterface
    public void showSearchIcon() {
        if (mUiDelegate != null) {
            mUiDelegate.showSearchIcon();
        }
    }

    /**
     * 显示导航栏输入搜索
     */
    @JavascriptInterface
    public void showSearchView() {
        if (mUiDelegate != null) {
            mUiDelegate.showSearchView();
        }
    }

    /**
     * 隐藏导航栏输入搜索
     */
    @JavascriptInterface
    public void hideSearchView() {
        if (mUiDelegate != null) {
            mUiDelegate.hideSearchView();
        }
    }

    /**
     * 设置搜索提示文案
     */
    @JavascriptInterface
    public void setSearchHint(String hint) {
        if (mUiDelegate != null) {
            mUiDelegate.setSearchHint(hint);
        }
    }

    /**
     * 获取导航栏搜索输入框值
     */
    @JavascriptInterface
    public String getSearchText() {
        // Returns the empty string, not null, when there is no delegate.
        if (mUiDelegate != null) {
            return mUiDelegate.getSearchText();
        }
        return "";
    }

    /**
     * 导航栏右侧item text
     */
    @JavascriptInterface
    public void showTextRightItem(String text) {
        if (mUiDelegate != null) {
            mUiDelegate.setRightText(text);
        }
    }

    /**
     * 设置导航栏右边文字的颜色
     */
    @JavascriptInterface
    public void showTextRightItemColor(String color) {
        if (mUiDelegate != null) {
            mUiDelegate.setRightTextColor(color);
        }
    }

    /**
     * 导航栏右侧消息图标
     */
    @JavascriptInterface
    public void showMessageIcon(String data) {
        if (mUiDelegate != null) {
            mUiDelegate.showMessageIcon(data);
        }
    }

    /**
     * 导航栏右侧签到图标
     */
    @JavascriptInterface
    public void showSignInIcon() {
        if (mUiDelegate != null) {
            mUiDelegate.showSignInIcon();
        }
    }


    /********
     * 页面跳转
     ************/

    /**
     * 普通动画打开页面
     */
    @JavascriptInterface
    public void openWindow(String jsonStr) {
        LogUtils.logInfo(TAG, "openWindow params : " + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            // There are three routes. A non-empty webAppId other than homeApp opens a new web page
            // with the JSON as given. A webAppId that is empty or homeApp rebuilds a UrlBean from
            // webAppFragment and params and opens the regular web page. No webAppId passes the
            // JSON on unchanged. For {"webAppId":"homeApp","webAppFragment":"f","params":{"a":1}},
            // the page opened gets url f with params {"a":1}.
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("webAppId")) {
                String webAppId = jsonObject.getString("webAppId");
                if (!TextUtils.isEmpty(webAppId) && !webAppId.equals("homeApp")) {
                    IntentUtil.openNewWebPage(mActivity, jsonStr);
                } else {
                    UrlBean temp = new UrlBean();
                    // getString throws JSONException when webAppFragment or params is missing; the
                    // catch logs it and nothing opens.
                    temp.url = jsonObject.getString("webAppFragment");
                    temp.params = JsonUtil.fromJson(jsonObject.getString("params"), Object.class);
                    IntentUtil.openWebPage(mActivity, JsonUtil.toJson(temp));
                }
            } else {
                IntentUtil.openWebPage(mActivity, jsonStr);
            }

        } catch (Exception e) {
            LogUtils.logInfo(TAG, "openWindow error : " + e);
        }
    }

    /**
     * 以类型1打开页面
     */
    @JavascriptInterface
    public void openWindowTrans(String jsonStr) {
        LogUtils.logInfo(TAG, "openWindowTrans params : " + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            // Uses the same routing as openWindow, except that the two routes through openWebPage
            // use openWebPageWithType with type 1. A real webAppId still opens through
            // openNewWebPage without a type.
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("webAppId")) {
                String webAppId = jsonObject.getString("webAppId");
                if (!TextUtils.isEmpty(webAppId) && !webAppId.equals("homeApp")) {
                    IntentUtil.openNewWebPage(mActivity, jsonStr);
                } else {
                    UrlBean temp = new UrlBean();
                    temp.url = jsonObject.getString("webAppFragment");
                    temp.params = JsonUtil.fromJson(jsonObject.getString("params"), Object.class);
                    IntentUtil.openWebPageWithType(mActivity, JsonUtil.toJson(temp), 1);
                }
            } else {
                IntentUtil.openWebPageWithType(mActivity, jsonStr, 1);
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "openWindow error : " + e);
        }
    }

    /**
     * 搜索进入的H5页面
     */
    @JavascriptInterface
    public void openSearchWindow(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            // Type 2 is the variant for pages opened from search. Unlike openWindow, the JSON is
            // not checked for a webAppId.
            IntentUtil.openWebPageWithType(mActivity, jsonStr, 2);
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "openSearchWindow error : " + e);
        }
    }


    /**
     * 关闭窗口
     *
     * @param params 传过去需要关闭的参数
     */
    @JavascriptInterface
    public void closeWindow(final String params) {
        LogUtils.logInfo(TAG,
                "closeWindow -- > " + params);
        // Runs on the UI thread because it finishes an activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHost != null) {
                    // The closed flag and the page's params are stored in DataManager before
                    // finishing, so the screen that comes back can read them. The activity
                    // finished is mHost, not the current mActivity.
                    DataManager.getInstance().setWindowClosed(true);
                    DataManager.getInstance().setPayloadExtra(params);
                    mHost.finish();
                }
            }
        });
    }


    /**
     * 根据type 不能样式的邊彈dialog
     */
    @JavascriptInterface
    public void showSideByType(String jsonStr) {
        LogUtils.logInfo(TAG, "showSideByType params : " + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            WebViewPopupInfo webViewPopupInfo = JsonUtil.fromJson(jsonStr, WebViewPopupInfo.class);
            // The cast requires the host to be a BaseActivity; a ClassCastException is caught and
            // logged just like bad JSON. When the side dialog is dismissed, its type string goes
            // back to the page through reportSideDismiss.
            WebDialogFragment.show(((BaseActivity) mActivity).getSupportFragmentManager(),
                    webViewPopupInfo, new WebDialogFragment.DismissListener() {
                        @Override
                        public void onDismiss(String type) {
                            reportSideDismiss(type);
                        }
                    });
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "showSideByType error : " + e);
        }
    }

    /**
     * 去 google play 评分
     */
    @JavascriptInterface
    public void goToScore() {
        // Opens the detail page for this app's own package, using the store app whose package is
        // com.android.vending.
        ClientUtils.launchAppDetail(mActivity, mActivity.getPackageName(), "com.android.vending");
    }


    /**********
     * app tab 切换
     ******************/

    /**
     * 切换tab
     */
    @JavascriptInterface
    public void changeTab(int index) {
        // The index is passed to the delegate without any range check.
        if (mUiDelegate != null) {
            mUiDelegate.changeTab(index);
        }
    }

    /*-----------------------------UI隐藏显示-----------------------------------------*/

    /**
     * 显示顶部navigation
     */
    @JavascriptInterface
    public void showNavigation() {
        LogUtils.logInfo(TAG, "showNavigation--->");
        if (mUiDelegate != null) {
            mUiDelegate.showNavigation();
        }
    }

    /**
     * hideTitleBar/showTitleBar and hideNavigation/showNavigation are separate delegate calls,
     * even though their log lines use the same text.
     */
    @JavascriptInterface
    public void hideTitleBar() {
        LogUtils.logInfo(TAG, "hideNavigation--->");
        if (mUiDelegate != null) {
            mUiDelegate.hideTitleBar();
        }
    }

    @JavascriptInterface
    public void showTitleBar() {
        LogUtils.logInfo(TAG, "showNavigation--->");
        if (mUiDelegate != null) {
            mUiDelegate.showTitleBar();
        }
    }

    /**
     * 隐藏顶部navigation
     */
    @JavascriptInterface
    public void hideNavigation() {
        LogUtils.logInfo(TAG, "hideNavigation--->");
        if (mUiDelegate != null) {
            mUiDelegate.hideNavigation();
        }
    }

    /**
     * 显示分享图标
     */
    @JavascriptInterface
    public void showShareIcon() {
        LogUtils.logInfo(TAG, "showShareIcon --> ");
        if (mUiDelegate != null) {
            mUiDelegate.showShareIcon();
        }
    }

    /**
     * 显示书签
     */
    @JavascriptInterface
    public void showBookmarksIcon(boolean isShow) {
        LogUtils.logInfo(TAG, "showBookmarksIcon --> " + isShow);
        if (mUiDelegate != null) {
            mUiDelegate.showBookmarksIcon(isShow);
        }
    }

    /**
     * @param isCollect 0 顯示灰色的
     *                  1 顯示 紅色的
     *                  2 不展示
     */
    @JavascriptInterface
    public void showCollectIcon(int isCollect) {
        LogUtils.logInfo(TAG, "showCollectIcon --> " + isCollect);
        if (mUiDelegate != null) {
            mUiDelegate.showCollectIcon(isCollect);
        }
    }


    /**
     * app 播放控件隐藏显示
     */
    @JavascriptInterface
    public void showPlayBar( int style) {
        // style is passed through with visible set to true; hidePlayBar sends style 0.
        LogUtils.logInfo(TAG, "showPlayBar : ");
        if (mUiDelegate != null) {
            mUiDelegate.setPlayBarVisible(true, style);
        }
    }

    @JavascriptInterface
    public void hidePlayBar() {
        LogUtils.logInfo(TAG, "hidePlayBar : ");
        if (mUiDelegate != null) {
            mUiDelegate.setPlayBarVisible(false, 0);
        }
    }

    @JavascriptInterface
    public void showPopupWindow(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo(TAG, "showAdDialog url : " + url);

                // Mode 0 here versus 1 in showHTMLWindow is the only difference between the two
                // popups. Closing calls closePopupWindow and a tap calls clickPopupWindow with the
                // same URL, and both notify the page. The host must be a BaseActivity for the cast
                // to succeed.
                WebAdDialogFragment.show(((BaseActivity) mActivity).getSupportFragmentManager(),
                        url, 0, new WebAdDialogFragment.AdActionListener() {

                            @Override
                            public void onClose() {
                                closePopupWindow();
                            }

                            @Override
                            public void onClick(View view) {
                                clickPopupWindow(url);
                            }
                        });
            }
        });
    }

    @JavascriptInterface
    public void showHTMLWindow(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo(TAG, "showHTMLWindow url : " + url);
                WebAdDialogFragment.show(((BaseActivity) mActivity).getSupportFragmentManager(), url,
                        1, new WebAdDialogFragment.AdActionListener() {
                            @Override
                            public void onClose() {
                                closePopupWindow();
                            }

                            @Override
                            public void onClick(View view) {
                                clickPopupWindow(url);
                            }
                        });
            }
        });
    }

    @JavascriptInterface
    public void showScanCodeIcon() {
        if (mUiDelegate != null) {
            mUiDelegate.showScanIcon();
        }
    }

    /**
     * 跳转到app 主页
     */
    @JavascriptInterface
    public void backToHomePage(final int num) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // num is passed to IntentUtil.startMainActivityAt unchanged, from the UI thread.
                IntentUtil.startMainActivityAt(mActivity, num);
            }
        });
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        LogUtils.logInfo(TAG, "invoke getDeviceInfo --> ");
        // Returns the string prepared by BasicConfig; this method does not build its content.
        return BasicConfig.getInstance().getDeviceInfoStr();
    }

    /**
     * 获取网络状态
     *
     * @return 当前网络类型 0 不可用
     * 1 无线
     * 2 有线网
     */
    @JavascriptInterface
    public String getNetworkStatus() {
        // The category number becomes a string by concatenation, so the page receives "0", "1" or
        // "2" rather than a number.
        return NetworkUtils.
                getNetworkTypeCategory(BasicConfig.getInstance().getContext()) + "";
    }

    /**
     * 判断是否是APP 开发的webview
     */
    @JavascriptInterface
    public boolean isNativeWebView() {
        LogUtils.logInfo(TAG, "isNativeWebView : ");

        // Returns a constant true, which lets the page know it is running behind this bridge.
        return true;
    }

    /**
     * web view 加载完成后通知 app
     */
    @JavascriptInterface
    public void webViewOnload() {
        LogUtils.logInfo(TAG, "webViewOnload --> " + JsonUtil.toJson(DataManager.getInstance().getPayload()));

        // Once the page reports it has loaded, the payload stored in DataManager (for example by
        // setMusicInfo) is turned into JSON and delivered through dataTransmission. The JSON is
        // built twice, once of them for the log line.
        dataTransmission(JsonUtil.toJson(DataManager.getInstance().getPayload()));
    }

    /**
     * 清除图片及缓存数据
     */
    @JavascriptInterface
    public boolean clearCache() {
        LogUtils.logInfo(TAG, "clearCache --> ");

        // Deletes the whole temp directory and returns FileUtil's success flag; getCacheSize
        // measures the same directory.
        return FileUtil.deletePath(BasicConfig.getInstance().getTempDir().getAbsolutePath());
    }

    /**
     * 打开新的web页面
     */
    @JavascriptInterface
    public void openWebApp(final String params) {
        LogUtils.logInfo(TAG, "openWebApp params : " + params);
        if (TextUtils.isEmpty(params))
            return;

        WebUrlBean url = null;
        try {
            url = JsonUtil.fromJson(params, WebUrlBean.class);
            // The page opens only after checkPatchUpdate reports success for url.webAppId; on
            // failure, a toast asks the user to retry. Bad JSON or a null bean is caught and
            // logged, and nothing opens.
            HtmlUpdateManager.getInstance().checkPatchUpdate(url.webAppId,
                    new HtmlUpdateManager.UpdateCallback() {
                        @Override
                        public void onSuccess() {
                            // The new page receives the original params string, not the parsed
                            // bean.
                            IntentUtil.openNewWebPage(mActivity, params);
                        }

                        @Override
                        public void onFail() {
                            ToastUtils.showCenteredMessage("打开出现异常，请重试");
                        }
                    });
        } catch (Exception e) {
            LogUtils.logError(TAG, "openWebApp error : " + e);
        }
    }

    /**
     * 以类型1打开新的web页面
     *
     * @param params 页面参数
     */
    @JavascriptInterface
    public void openWindowTransWebApp(final String params) {
        LogUtils.logInfo(TAG, "openWebApp params : " + params);
        if (TextUtils.isEmpty(params))
            return;

        WebUrlBean url = null;
        try {
            url = JsonUtil.fromJson(params, WebUrlBean.class);
            // Applies the same update check as openWebApp, but the new page opens with type 1.
            HtmlUpdateManager.getInstance().checkPatchUpdate(url.webAppId,
                    new HtmlUpdateManager.UpdateCallback() {
                        @Override
                        public void onSuccess() {
                            IntentUtil.openNewWebPageWithType(mActivity, params, 1);
                        }

                        @Override
                        public void onFail() {
                            ToastUtils.showCenteredMessage("打开出现异常，请重试");
                        }
                    });
        } catch (Exception e) {
            LogUtils.logError(TAG, "openWindowTransWebApp error : " + e);
        }
    }

    /*****
     * app 功能性接口
     ***************/
    private static final String AES_KEY = "YOUR_AES_KEY";

    /**
     * 空实现
     */
    @JavascriptInterface
    public void choosePic() {

    }

    /**
     * 选择视频音频文件
     */
    @JavascriptInterface
    public  void chooseVideoOrAudio(){
        LogUtils.logInfo(TAG,"chooseVideoAudio --> ");
        // Starts the system content picker; the chosen file comes back through onActivityResult
        // with request code 8001.
        chooseVideoAudio();
    }

    /**
     * 获取缓存大小
     */
    @JavascriptInterface
    public String getCacheSize() {
        // The total size of the temp directory from FileUtil, returned as a decimal string.
        long size = FileUtil.getFileSize(BasicConfig.getInstance().getTempDir());
        return size + "";
    }

    @JavascriptInterface
    public void authentication(String params) {
        // Exactly "Google" goes to the Firebase-backed sign-in; any other value is treated as a
        // ShareSDK platform name. Both report back through authenticationResult.
        if (params.equals("Google")) {
            loginGoogle();
        } else {
            login(params);
        }
    }

    @JavascriptInterface
    public void payInClient(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }

        LogUtils.logInfo(TAG, "payInClient params ：" + params);

        // type selects the payment route. Each route sends payInClientResult a JSON object with
        // rawData, client "android", type, result and orderId. result is the callback code as
        // text, so 0 becomes "0".
        PayBean payBean = JsonUtil.fromJson(params, PayBean.class);

        // Every route reads its data from the same payPal bean.
        if (payBean.type.equals("PayPal")) {
            //PayPal
            final PayBean.PayPalBean payPal = payBean.payPal;

            //1  创建商品
            com.paypal.android.sdk.payments.PayPalPayment payPalItem = PayManager.getInstance().createPayPalItem(payPal.name, payPal.currency, payPal.price, payPal.quantity, payPal.Sku);

            //2  去支付
            PayManager.getInstance().payByPayPal(mActivity, payPalItem);
            // The PayPal result arrives through this callback registered on PayManager, not
            // through a listener passed to payByPayPal.
            PayManager.getInstance().setPayPalCallback(new PayManager.PayPalCallback() {
                @Override
                public void onPayCallBack(int code, String result, JSONObject jsonObject) {
                    // If a put fails, it is logged and the partly filled object is still sent.
                    JSONObject payPayPalResult = new JSONObject();
                    try {
                        payPayPalResult.put("rawData", jsonObject);
                        payPayPalResult.put("client", "android");

                        payPayPalResult.put("type", "PayPal");
                        payPayPalResult.put("result", code + "");
                        payPayPalResult.put("orderId", payPal.orderId);
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "PayPal onPayCallBack error =" + e.getMessage());
                    }
                    LogUtils.logInfo(TAG, "PayPal " +
                            "JsonParser.toJson(payPayPalResult) : " + payPayPalResult);

                    payInClientResult(payPayPalResult);
                }
            });
        } else if (payBean.type.equals("Wechat")) {
            //wechat
            final PayBean.PayPalBean payPal = payBean.payPal;

            // The WeChat and Alipay routes take their callback directly; Alipay needs only the
            // order string from the bean.
            PayManager.getInstance().payByWeChat(payPal, new PayManager.PayCallback() {
                @Override
                public void onPayCallBack(int code, String result, Object object) {
                    JSONObject payPayPalResult = new JSONObject();
                    try {
                        payPayPalResult.put("rawData", object);
                        payPayPalResult.put("client", "android");

                        payPayPalResult.put("type", "Wechat");
                        payPayPalResult.put("result", code + "");
                        payPayPalResult.put("orderId", payPal.orderId);
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "Wechat onPayCallBack error =" + e.getMessage());
                    }
                    LogUtils.logInfo(TAG, "Wechat JsonParser.toJson(payPayPalResult) : " + payPayPalResult);

                    payInClientResult(payPayPalResult);
                }
            });
        } else if (payBean.type.equals("Alipay")) {
            //alipay
            final PayBean.PayPalBean payPal = payBean.payPal;
            LogUtils.logInfo(TAG, "--- : " + payPal.order + "---");

            PayManager.getInstance().payByAlipay(mActivity, payPal.order, new PayManager.PayCallback() {
                @Override
                public void onPayCallBack(int code, String result, Object object) {
                    JSONObject payPayPalResult = new JSONObject();
                    try {
                        payPayPalResult.put("rawData", object);
                        payPayPalResult.put("client", "android");

                        payPayPalResult.put("type", "Alipay");
                        payPayPalResult.put("result", code + "");
                        payPayPalResult.put("orderId", payPal.orderId);
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "Alipay onPayCallBack error =" + e.getMessage());
                    }
                    LogUtils.logInfo(TAG, "Alipay JsonParser.toJson(payPayPalResult) : " + payPayPalResult);

                    payInClientResult(payPayPalResult);
                }
            });
        } else if (payBean.type.equals("braintree")) {//预留braintree
            final PayBean.PayPalBean payPal = payBean.payPal;

        }
    }

    /**
     * 分享
     *
     * @param params 分享的参数
     */
    @JavascriptInterface
    public void shareInClient(String params) {
        // Nothing happens without text or without a WebView reference, because the share window is
        // anchored to that WebView.
        if (TextUtils.isEmpty(params)) {
            return;
        }

        if (webViewHolder != null) {
            SharePopWindow sharePopWindow = new SharePopWindow(mActivity);

            ShareBean temp = JsonUtil.fromJson(params, ShareBean.class);
            // Fills the share window from title, url, text and image; the last argument is null.
            sharePopWindow.share(temp.title, temp.url, temp.text, temp.image, null);
            sharePopWindow.show(webViewHolder.get());

            // Result codes sent to the page: "0" for done, "1" for error, "2" for cancelled.
            sharePopWindow.setPlatformActionListener(new PlatformActionListener() {

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                    shareInClientResult("0");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    shareInClientResult("1");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    shareInClientResult("2");
                }
            });
        }
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void loginOut() {
        //发送通知主界面取消播放并收起
        Intent playIntent = new Intent();
        // Logging out only acts on playback here. One global broadcast goes out first; 500 ms
        // later the handler sends a second broadcast with EXTRA_BEAN 3006 and sets DataManager to
        // muted. These broadcasts are global, unlike the local one in sendLoginInfoBC.
        playIntent.setAction("com.voice.book.NOTIFYCANCEL_BC");
        mActivity.sendBroadcast(playIntent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent playNewIntent = new Intent();
                playNewIntent.setAction("com.voice.book.PLAYBARVIEW_BC");
                playNewIntent.putExtra("EXTRA_BEAN", 3006);
                mActivity.sendBroadcast(playNewIntent);
                DataManager.getInstance().setMuted(true);
            }
        }, 500);
    }

    /**
     * Delivers a login result to the page as a single-quoted JS string. It runs on the UI thread
     * because WebView.loadUrl must be called there. A null result arrives as the text null.
     */
    public void authenticationResult(final String result) {
        LogUtils.logInfo(TAG, "authenticationResult" + result + ", activity" + mActivity);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webViewHolder != null) {
                    WebView webView = webViewHolder.get();
                    if (webView != null) {
                        // Sends only to the held WebView, even when the host is MainActivity.
                        webView.loadUrl("javascript:authenticationResult('" + result + "')");
                    }
                }
            }
        });
    }

    public void payInClientResult(final JSONObject result) {
        LogUtils.logInfo(TAG, "payInClientResult" + result + ", activity" + mActivity);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webViewHolder != null) {
                    WebView webView = webViewHolder.get();
                    if (webView != null) {
                        // String.valueOf turns the JSONObject into its JSON text, which is placed
                        // between single quotes.
                        webView.loadUrl("javascript:payInClientResult('" + String.valueOf(result) + "')");
                    }
                }
            }
        });
    }


    /**
     * Sends the share result "0", "1" or "2" from shareInClient to the held WebView, on the UI
     * thread.
     */
    public void shareInClientResult(final String result) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webViewHolder != null) {
                    WebView webView = webViewHolder.get();
                    if (webView != null) {
                        webView.loadUrl("javascript:shareInClientResult('" + result + "')");
                    }
                }
            }
        });
    }

    /*****
     * 友盟用户统计 接口 ***/
    /**
     * 统计点击次数
     *
     * @param eventID 关键字
     */
    @JavascriptInterface
    public void onEvent(String eventID) {
        // Records one event with MobclickAgent on the calling thread.
        MobclickAgent.onEvent(mActivity, eventID);
    }


    /**
     * 带参数点击时间的次数
     *
     * @param eventID  关键字
     * @param jsonStr 额外的数据描述
     */
    @JavascriptInterface
    public void onEventWithLabel(final String eventID, final String jsonStr) {
        // Posted to the handler, so the event is recorded later on the handler's thread. jsonStr
        // is passed as label text without being parsed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(mActivity, eventID, jsonStr);
            }
        });
    }


    /**
     * 带属性的计数统计
     * @param eventId  事件id
     * @param jsonStr  统计数据描述
     */
    @JavascriptInterface
    public void onEventWithJsonStr(final String eventId, final String jsonStr) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each top-level value becomes a string by concatenation, so
                    // {"page":3,"vip":true} is sent as page="3" and vip="true"; nested objects
                    // become their JSON text. Invalid JSON is logged and no event is sent.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    Iterator<String> keys = jsonObject.keys();
                    Map<String, String> temp = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        temp.put(key, jsonObject.get(key) + "");
                    }
                    MobclickAgent.onEvent(mActivity, eventId, temp);
                } catch (JSONException e) {
                    LogUtils.logInfo(TAG, "onEventWithJsonStr e : " + e);
                }
            }
        });
    }



    /**
     * 使用默认key加密
     */
    @JavascriptInterface
    public static String encryptString(String text) {
        // Static, so it needs no instance. Encrypts with the class's AES_KEY constant through
        // CipherCodec; decryptToString reverses it with the same key.
        return CipherCodec.encrypt(text, AES_KEY);
    }

    /**
     * 使用默认key解密
     */
    @JavascriptInterface
    public static String decryptToString(String ciphertext) {
        return CipherCodec.decrypt(ciphertext, AES_KEY);
    }

    /**
     * 使用自定义key加密
     */
    @JavascriptInterface
    public static String encryptStringWithKey(String text, String key) {
        // The key comes from the page instead of the constant, and encryption and decryption must
        // use the same key.
        return CipherCodec.encrypt(text, key);
    }

    /**
     * 使用自定义key解密
     */
    @JavascriptInterface
    public static String decryptToStringWithKey(String text, String key) {
        return CipherCodec.decrypt(text, key);
    }

    /**
     * 打印是否需要重启的状态
     */
    @JavascriptInterface
    public void checkIsNeedRestart() {
        // Only logs DataManager's base path at debug level and returns nothing to the page.
        LogUtils.logDebug(TAG, "checkIsNeedRestart : " + DataManager.getInstance().getBasePath());
    }


    ////////////////////////////////////电子书相关////////////////////////////////////////

    /**
     * 下载电子书
     */
    @JavascriptInterface
    public void downloadEpub(final String params) {
        // The e-book is queued only when requestStoragePermission returns true; otherwise the call
        // ends here.
        if (PermissionUtils.requestStoragePermission(mActivity)) {
            final AliDownloadParam aliDownloadParam = JsonUtil.fromJson(params, AliDownloadParam.class);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getUrl must be read on the UI thread, which is why the URL parsing happens
                    // inside this Runnable.
                    String url = webViewHolder.get().getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // When the page was loaded from the patch directory, the web app id is the
                        // first folder after it. With patch dir P and a URL ending in
                        // P/bookApp/index.html, the text after P is /bookApp/index.html. Splitting
                        // that on / gives "", bookApp and index.html, and element 1 is bookApp.
                        // Otherwise webAppId keeps the value from the JSON.
                        if (url.contains(BasicConfig.getInstance().getPatchDir().getAbsolutePath())) {
                            String[] strs = url.split(BasicConfig.getInstance().getPatchDir().getAbsolutePath());
                            if (strs.length > 1 && strs[1].contains("/")) {
                                String[] webStr = strs[1].split("/");
                                aliDownloadParam.webAppId = webStr[1];
                            }

                        }
                    }
                    // The second argument is false for both the first download and the retry.
                    AliService.getInstance().addToDownloadQueue(aliDownloadParam, false);
                }
            });

        }
    }

    /**
     * 重新下載電子書
     */
    @JavascriptInterface
    public void retryDownloadEpub(final String jsonStr) {
        // Identical to downloadEpub, including the webAppId taken from the page URL and the false
        // flag.
        if (PermissionUtils.requestStoragePermission(mActivity)) {
            final AliDownloadParam aliDownloadParam = JsonUtil.fromJson(jsonStr, AliDownloadParam.class);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = webViewHolder.get().getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        if (url.contains(BasicConfig.getInstance().getPatchDir().getAbsolutePath())) {
                            String[] strs = url.split(BasicConfig.getInstance().getPatchDir().getAbsolutePath());
                            if (strs.length > 1 && strs[1].contains("/")) {
                                String[] webStr = strs[1].split("/");
                                aliDownloadParam.webAppId = webStr[1];
                            }

                        }
                    }
                    AliService.getInstance().addToDownloadQueue(aliDownloadParam, false);
                }
            });
        }
    }


    /**
     * web端获取电子书的显示进度
     *
     * @param params 参数
     */
    @JavascriptInterface
    public void getEpubDownloadProgress(final String params) {
        // Nothing is sent right away. A listener is installed on AliService, and each time it
        // fires, the download cache is read again and sent to the page through
        // epubDownloadProgress.
        AliService.getInstance().setProgressListener(new AliService.ProgressListener() {
            @Override
            public void onCallback() {

                List<AliSelfBean> aliSelfBeanList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // A bookKey limits the list to that book; without one, or when params is not
                    // valid JSON, getDownloadCache(null) is used.
                    if (jsonObject.has("bookKey")) {
                        aliSelfBeanList = AliService.getInstance().getDownloadCache(jsonObject.getString("bookKey"));
                    } else {
                        aliSelfBeanList = AliService.getInstance().getDownloadCache(null);
                    }

                } catch (JSONException e) {
                    LogUtils.logInfo(TAG, "getEpubDownloadProgress e : " + e);
                    aliSelfBeanList = AliService.getInstance().getDownloadCache(null);
                }
                epubDownloadProgress(aliSelfBeanList);
            }
        });
    }

    /**
     * 删除本地电子书
     *
     * @param jsonStr ksy 字典
     */
    @JavascriptInterface
    public void deleEpub(String jsonStr) {

        try {
            // Expects {"item":["k1","k2"]}. The keys are collected first and then deleted in one
            // call, so a non-string entry makes the cast fail and nothing is deleted. A missing
            // item or an empty array also deletes nothing.
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("item")) {
                JSONArray jsonArray = jsonObject.getJSONArray("item");
                if (jsonArray != null && jsonArray.length() > 0) {
                    List<String> deleteBooks = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        deleteBooks.add((String) jsonArray.get(i));
                    }
                    AliService.getInstance().deleteEpub(deleteBooks);
                }
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "deleEpub e : " + e);
        }
    }

    /**
     *
     * 获取本地已经下载的电子书
     */
    @JavascriptInterface
    public void getLocalEpub(String params) {
        // Filters by bookKey the same way as getEpubDownloadProgress, but reads the list of
        // completed local books once and sends it right away through epubLocalResultList.
        List<AliSelfBean> aliSelfBeanList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject.has("bookKey")) {
                aliSelfBeanList = AliService.getInstance().getLocalCompleteBooks(jsonObject.getString("bookKey"));
            } else {
                aliSelfBeanList = AliService.getInstance().getLocalCompleteBooks(null);
            }

        } catch (JSONException e) {
            LogUtils.logInfo(TAG, "getLocalEpub e : " + e);
            aliSelfBeanList = AliService.getInstance().getLocalCompleteBooks(null);

        }

        epubLocalResultList(aliSelfBeanList);
    }


    /**
     * 刷新H5页面
     */
    public void refreshCallBack() {
        // Most callbacks below share this routing. With a MainActivity host, the call goes to the
        // WebView of its current web fragment; otherwise it goes to the WebView held here. A
        // missing fragment or WebView drops the call. Unlike authenticationResult, these methods
        // do not switch threads, so WebView's rule that loadUrl runs on the UI thread falls on
        // their callers.
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:refreshCallBack()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:refreshCallBack()");
                }
            }
        }
    }

    public void scanResult(String result) {
        LogUtils.logInfo(TAG, "scanResult result : " + result);
        // 扫描内容作为 JS 字符串字面量传入，避免注入
        String quoted = JSONObject.quote(result);
        // JSONObject.quote wraps the text in double quotes and escapes it. So the code abc reaches
        // the page as scanQRCodeCallBack("abc"), and a null result arrives as an empty string.
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:scanQRCodeCallBack(" + quoted + ")");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:scanQRCodeCallBack(" + quoted + ")");
                }
            }
        }
    }

    /**
     * 播放的锁屏事件回调
     */
    public void playLockScreen() {
        // The lock-screen and remote-control events from here on carry no data and follow the
        // refreshCallBack routing; only the JS function name differs.
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:playLockScreen()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:playLockScreen()");
                }
            }
        }
    }

    /**
     * 暂停的锁屏事件回调
     */
    public void pauseLockScreen() {
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                if (fragment.getWebView() != null) {
                    fragment.getWebView().loadUrl("javascript:pauseLockScreen()");
                }
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:pauseLockScreen()");
                }
            }
        }
    }

    /**
     * 上一曲事件回调
     */
    public void previousTrackCommand() {
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:previousTrackCommand()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:previousTrackCommand()");
                }
            }
        }
    }

    /**
     * 下一曲事件回调
     */
    public void nextTrackCommand() {
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:nextTrackCommand()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:nextTrackCommand()");
                }
            }
        }
    }


    /**
     * 停止锁屏事件
     */
    public void stopLockScreen() {
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:stopLockScreen()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:stopLockScreen()");
                }
            }
        }
    }


    /**
     * 播放设备改变
     * 新设备
     */
    public void routeChangeReasonNewDeviceAvailable() {
        // The audio route-change events use the same routing as the other device events.
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:routeChangeReasonNewDeviceAvailable()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:routeChangeReasonNewDeviceAvailable()");
                }
            }
        }
    }


    /**
     * 播放设备被移除
     * 旧设备
     */
    public void routeChangeReasonOldDeviceUnavailable() {
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:routeChangeReasonOldDeviceUnavailable()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:routeChangeReasonOldDeviceUnavailable()");
                }
            }
        }
    }


    /**
     * 被打断，电话，拔耳机
     */
    public void interruptionTypeBegan() {
        // The interruption events begin and end through the same routing, each calling its own JS
        // function.
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:interruptionTypeBegan()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:interruptionTypeBegan()");
                }
            }
        }
    }


    /**
     * 停止打断事件
     */
    public void interruptionTypeEnded() {

        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:interruptionTypeEnded()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:interruptionTypeEnded()");
                }
            }
        }
    }

    /**
     * 歌曲播放状态改变
     */
    public void statusChanged(int status) {
        // status is sent unquoted, so the page receives a number. Unlike the routed callbacks,
        // this always targets the held WebView.
        LogUtils.logInfo(TAG, "status : " + status);
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                webView.loadUrl("javascript:statusChanged(" + status + ")");
            }
        }
    }

    /**
     * 当前播放进度变化
     */
    public void progressChanged(long current, long total, int bufferedPosition) {
        // Returns early unless DataManager reports the now-playing page as open or the host is
        // MusicNowingActivity.
        if (!DataManager.getInstance().isNowPlayingOpened() && !(mActivity instanceof MusicNowingActivity)) {
            return;
        }
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                // All three values are sent as quoted strings. bufferedPosition is divided by 100
                // in float, so 45 becomes 0.45.
                webView.loadUrl("javascript:progressChanged('" + current + "', '" + total + "', '" + bufferedPosition / 100.0F + "')");

            }
        }

    }

    /**
     * 總播放時長
     */
    public void totalTime(long total) {
        // Sent as a quoted string to the held WebView only, with no now-playing check.
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                webView.loadUrl("javascript:totalTime('" + total + "')");
            }
        }
    }


    /**
     * 緩存加載
     */
    public void bufferProgress(int bufferedPosition) {
        // Uses the same check as progressChanged, but sends the buffered value undivided: 45 stays
        // 45.
        if (!DataManager.getInstance().isNowPlayingOpened() && !(mActivity instanceof MusicNowingActivity)) {
            return;
        }
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                webView.loadUrl("javascript:bufferProgress('" + bufferedPosition + "')");

            }
        }
    }


    /**
     * 返回按键事件
     */
    public void reportBackPress() {
        // Also called from the loading dialogs' back-press handler.
        LogUtils.logInfo(TAG, "reportBackPress -->");
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:reportBackPress()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:reportBackPress()");
                }
            }
        }
    }

    /**
     * 菜单键事件
     */
    public void reportMenuPress() {
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:reportMenuPress()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:reportMenuPress()");
                }
            }
        }
    }

    public void reportHomePress() {
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:reportHomePress()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:reportHomePress()");
                }
            }
        }
    }

    /**
     * app 弹窗取消
     */
    public void reportDialogCancel() {
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:reportDialogCancel()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:reportDialogCancel()");
                }
            }
        }
    }

    /**
     * app 弹窗确认
     */
    public void reportDialogSure() {
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:reportDialogSure()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:reportDialogSure()");
                }
            }
        }
    }

    /**
     * 点击右侧的item 回调
     *
     * @param id 右侧图标的的id
     */
    public void rightItemClick(String id) {
        // The id is placed between single quotes as is.
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:rightItemClick('" + id + "')");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:rightItemClick('" + id + "')");
                }
            }
        }
    }

    /**
     * 右侧菜单项点击回调
     */
    public void rightMenuItemClick(String id) {
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:rightMenuItemClick('" + id + "')");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:rightMenuItemClick('" + id + "')");
                }
            }
        }
    }


    /**
     * bar的右侧按钮
     */
    public void barItemClick(String id) {
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:barItemClick('" + id + "')");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:barItemClick('" + id + "')");
                }
            }
        }
    }

    /**
     * 弹窗点击
     */
    public void clickPopupWindow(String url) {
        // Called when a popup opened by showPopupWindow or showHTMLWindow is tapped; the URL is
        // that popup's own URL.
        LogUtils.logInfo(TAG, "clickPopupWindow url--->" + url);
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:clickPopupWindow('" + url + "')");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:clickPopupWindow('" + url + "')");
                }
            }
        }
    }

    /**
     * 关闭窗口
     */
    public void closePopupWindow() {
        // Called by the close action of those same popups.
        LogUtils.logInfo(TAG, "closePopupWindow url--->");
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:closePopupWindow()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:closePopupWindow()");
                }
            }
        }
    }

    /**
     * 旁边的弹窗 点击的事件回调
     */
    public void reportSideDismiss(String type) {
        // Receives the type reported by the side dialog that showSideByType opened.
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:reportSideDismiss('" + type + "')");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:reportSideDismiss('" + type + "')");
                }
            }
        }
    }

    /**
     * 关闭视频时间 通过js 传过来
     *
     * @param time s为单位
     */
    public void closeVideoTime(float time) {
        // The float is sent as text, so 12.5f arrives as '12.5'.
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:closeVideoTime('" + time + "')");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:closeVideoTime('" + time + "')");
                }
            }
        }
    }

    /**
     * 试看结束 -- 视频播放用
     */
    public void trySeeEnd() {
        LogUtils.logInfo(TAG, "trySeeEnd -- > + 试看结束");

        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:trySeeEnd()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:trySeeEnd()");
                }
            }
        }
    }

    /**
     * 点击导航栏分享后的回调
     */
    public void clickShareCallback() {
        LogUtils.logInfo(TAG, "clickShareCallback--->");
        // This method and the other navigation-bar callbacks below always target the held WebView,
        // never MainActivity's current fragment.
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                webView.loadUrl("javascript:clickShareCallback()");
            }
        }
    }

    /**
     * 点击导航栏书签 后
     */
    public void clickMarkCallback() {
        LogUtils.logInfo(TAG, "clickMarkCallback--->");
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                // The JS function called is bookmarksItemCallback, whose name does not match this
                // method.
                webView.loadUrl("javascript:bookmarksItemCallback()");
            }
        }
    }

    /**
     * 点击导航栏搜索图标 后
     */
    public void clickSearchIconCallback() {
        LogUtils.logInfo(TAG, "clickSearchIconCallback--->");
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                // Calls searchItemCallback in the page.
                webView.loadUrl("javascript:searchItemCallback()");
            }
        }
    }

    /**
     * 搜索的回调
     */
    public void searchTextCallBack(String text) {
        LogUtils.logInfo(TAG, "searchTextCallBack text ---> " + text);
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                // JSONObject.quote produces an escaped, double-quoted literal, so input such as
                // It's "new" arrives intact as one string argument; null becomes an empty string.
                webView.loadUrl("javascript:searchTextCallBack(" + JSONObject.quote(text) + ")");
            }
        }
    }

    /**
     * app 点击收藏图标
     */
    public void clickCollectCallback() {
        LogUtils.logInfo(TAG, "clickCollectCallback --->");
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                webView.loadUrl("javascript:clickCollectCallback()");
            }
        }
    }

    /**
     * 导航问本右边的事件回调
     */
    public void textRightItemCallback() {
        LogUtils.logInfo(TAG, "textRightItemCallback --->");
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                webView.loadUrl("javascript:textRightItemCallback()");
            }
        }
    }

    /**
     * 消息按钮
     */
    public void messageItemCallback() {
        LogUtils.logInfo(TAG, "messageItemCallback --->");
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                webView.loadUrl("javascript:messageItemCallback()");
            }
        }
    }

    /**
     * 签到按钮
     */
    public void signInItemCallback() {
        LogUtils.logInfo(TAG, "signInItemCallback --->");
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                webView.loadUrl("javascript:signInItemCallback()");
            }
        }
    }

    /**
     * 传递前一个页面需要的参数
     *
     * @param toStr toStr 携带的正文
     */
    public void prevWindowsParams(String toStr) {
        LogUtils.logInfo(TAG, "prevWindowsParams -- >" + toStr);

        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                // toStr is placed inside single quotes unchanged.
                fragment.getWebView().loadUrl("javascript:prevWindowsParams('" + toStr + "')");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:prevWindowsParams('" + toStr + "')");
                }
            }
        }
    }

    /**
     * 页面恢复时通知web
     */
    public void onResume() {
        LogUtils.logInfo(TAG, "onResume -- >");
        // Resets mActivity to the host before notifying the page; this is the only place it
        // changes after construction.
        mActivity = mHost;
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:onResume()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:onResume()");
                }
            }
        }
    }

    /**
     * Mirrors onResume, except that it does not reset mActivity.
     */
    public void onPause() {
        LogUtils.logInfo(TAG, "onPause -- >");
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:onPause()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:onPause()");
                }
            }
        }
    }


    /**
     * Tells the page that a window closed, using the shared routing.
     */
    public void closeWindowsCallback() {
        LogUtils.logInfo(TAG, "closeWindowsCallback--->" + mActivity);
        if (mActivity instanceof MainActivity) {
            BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
            if (fragment != null && fragment.getWebView() != null) {
                fragment.getWebView().loadUrl("javascript:closeWindowsCallback()");
            }
        } else {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl("javascript:closeWindowsCallback()");
                }
            }
        }
    }

    /**
     * 系统切换完成后的回调
     */
    public void onTabChangeCallBack(final String id) {
        LogUtils.logInfo(TAG, "onTabChangeCallBack id -- >" + id);
        // Sent 100 ms later through the handler, and mActivity is read when the delayed task runs,
        // not when this method is called.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof MainActivity) {
                    BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
                    if (fragment != null && fragment.getWebView() != null) {
                        fragment.getWebView().loadUrl("javascript:onTabChangeCallBack('" + id + "')");//切换界面
                    }
                } else {
                    if (webViewHolder != null) {
                        WebView webView = webViewHolder.get();
                        if (webView != null) {
                            webView.loadUrl("javascript:onTabChangeCallBack('" + id + "')");//切换界面
                        }
                    }
                }

            }
        }, 100);
    }

    /**
     * local 选取 从本地相册选取完成的图片路径
     */
    public void onChoosePicCallBack(final String path) {
        LogUtils.logInfo(TAG, "onChoosePicCallBack -- >" + path);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webViewHolder != null) {
                    WebView webView = webViewHolder.get();
                    if (webView != null) {
                        webView.loadUrl("javascript:onChoosePicCallBack('" + Uri.fromFile(new File(path)) + "')");
                    }
                }
            }
        });
    }

    /**
     * 登录功能
     *
     * @param type 登录的类型
     */
    private void login(String type) {
        // An existing ShareSDK session is answered from the platform's stored PlatformDb, without
        // a new login.
        if (LoginManager.isLoggedIn(type)) {
            Platform platform = ShareSDK.getPlatform(type);

            PayPayPalResult payPayPalResult = new PayPayPalResult();
            payPayPalResult.client = "android";
            payPayPalResult.type = platform.getName();
            PlatformDb platformDb = platform.getDb();
            String userId = platformDb.getUserId();
            String userIcon = platformDb.getUserIcon();
            String gender = platformDb.getUserGender();
            String nickName = platformDb.getUserName();
            String unionID = platformDb.get("unionid");
            // Only Wechat and Facebook are turned into a result; for any other platform name this
            // branch sends nothing to the page. Facebook also adds the stored email.
            if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(Facebook.NAME)) {
                WeChatLoginInfo weChatLoginInfo = new WeChatLoginInfo();
                weChatLoginInfo.userName = nickName;
                weChatLoginInfo.userId = userId;
                weChatLoginInfo.sex = gender;
                weChatLoginInfo.unionid = unionID;
                weChatLoginInfo.icon = userIcon;

                if (platform.getName().equals(Facebook.NAME)) {
                    weChatLoginInfo.email = platformDb.get("email");
                }

                payPayPalResult.rawData = weChatLoginInfo;
                payPayPalResult.result = "0";//0 表示成功
                LogUtils.logInfo(TAG, "result11 : " + JsonUtil.toJson(payPayPalResult));
                authenticationResult(JsonUtil.toJson(payPayPalResult));
            }
        } else {
            // Otherwise a new login runs through LoginManager with this class's handler. Success
            // builds the same result as above; cancel sends result "2" and error sends "1", both
            // without user data.
            LoginManager.login(mActivity, type, handler, new LoginListener() {
                @Override
                public void onSuccess(Platform platform) {
                    PayPayPalResult payPayPalResult = new PayPayPalResult();
                    payPayPalResult.client = "android";
                    payPayPalResult.type = platform.getName();
                    PlatformDb platformDb = platform.getDb();
                    String userId = platformDb.getUserId();
                    String userIcon = platformDb.getUserIcon();
                    String gender = platformDb.getUserGender();
                    String nickName = platformDb.getUserName();
                    String unionID = platformDb.get("unionid");
                    if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(Facebook.NAME)) {
                        WeChatLoginInfo weChatLoginInfo = new WeChatLoginInfo();
                        weChatLoginInfo.userName = nickName;
                        weChatLoginInfo.userId = userId;
                        weChatLoginInfo.sex = gender;
                        weChatLoginInfo.unionid = unionID;
                        weChatLoginInfo.icon = platformDb.getUserIcon();

                        if (platform.getName().equals(Facebook.NAME)) {
                            weChatLoginInfo.email = platformDb.get("email");
                        }
                        payPayPalResult.rawData = weChatLoginInfo;
                        payPayPalResult.result = "0";
                        LogUtils.logInfo(TAG, "result11 : " + JsonUtil.toJson(payPayPalResult));
                        authenticationResult(JsonUtil.toJson(payPayPalResult));
                    }
                }

                @Override
                public void onCancel(Platform platform) {
                    PayPayPalResult payPayPalResult = new PayPayPalResult();
                    payPayPalResult.client = "android";
                    payPayPalResult.type = platform.getName();
                    payPayPalResult.result = "2";
                    LogUtils.logInfo(TAG, "result11 : " + JsonUtil.toJson(payPayPalResult));

                    authenticationResult(JsonUtil.toJson(payPayPalResult));
                }

                @Override
                public void onError(Platform platform) {
                    PayPayPalResult payPayPalResult = new PayPayPalResult();
                    payPayPalResult.client = "android";
                    payPayPalResult.type = platform.getName();
                    payPayPalResult.result = "1";
                    LogUtils.logInfo(TAG, "onError : " + JsonUtil.toJson(payPayPalResult));

                    authenticationResult(JsonUtil.toJson(payPayPalResult));
                }
            });
        }
    }

    /**
     * If Firebase already has a current user, it is reported at once as a Google result. Otherwise
     * the Google sign-in flow starts, and the answer arrives later through the request code 6
     * branch of onActivityResult.
     */
    public void loginGoogle() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            PayPayPalResult payPayPalResult = new PayPayPalResult();
            payPayPalResult.client = "android";
            payPayPalResult.type = "Google";
            WeChatLoginInfo weChatLoginInfo = new WeChatLoginInfo();
            weChatLoginInfo.userName = currentUser.getDisplayName();//用户名
            weChatLoginInfo.userId = currentUser.getUid();//uid
            weChatLoginInfo.sex = "f";//用户性别
            weChatLoginInfo.unionid = currentUser.getUid();//用户唯一标识
            // Because of the concatenation, a missing photo URL becomes the text null.
            weChatLoginInfo.icon = "" + currentUser.getPhotoUrl();//用户头像
            weChatLoginInfo.email = currentUser.getEmail();//用户邮箱
            payPayPalResult.rawData = weChatLoginInfo;
            payPayPalResult.result = "0";//0 表示成功
            LogUtils.logInfo(TAG, "result11 : " + JsonUtil.toJson(payPayPalResult));
            authenticationResult(JsonUtil.toJson(payPayPalResult));
        } else {
            LoginManager.startGoogleSignIn(mActivity);
        }
    }

    /**
     * web 页面传递的数据
     */
    public void dataTransmission(final Object params) {
        LogUtils.logInfo(TAG, "dataTransmission PARAMS : " + params);
        // Posted to the handler. String.valueOf makes a null payload the text null, and the value
        // is wrapped in single quotes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof MainActivity) {
                    BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
                    if (fragment != null && fragment.getWebView() != null) {
                        fragment.getWebView().loadUrl("javascript:dataTransmission('" + String.valueOf(params) + "')");
                    }
                } else {
                    if (webViewHolder != null) {
                        WebView webView = webViewHolder.get();
                        if (webView != null) {
                            webView.loadUrl("javascript:dataTransmission('" + String.valueOf(params) + "')");
                        }
                    }
                }
            }
        });
    }

    /**
     * 电子书下载进度
     */
    public void epubDownloadProgress(final List<AliSelfBean> aliSelfBeanList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof MainActivity) {
                    BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
                    if (fragment != null && fragment.getWebView() != null) {
                        // JsonUtil.toJsonList turns the list into JSON text, which is placed
                        // inside single quotes.
                        fragment.getWebView().loadUrl("javascript:epubDownloadProgress('" + JsonUtil.toJsonList(aliSelfBeanList) + "')");
                    }
                } else {
                    if (webViewHolder != null) {
                        WebView webView = webViewHolder.get();
                        // For a host other than MainActivity, the update is dropped once the
                        // activity is finishing.
                        if (webView != null && !mActivity.isFinishing()) {
                            webView.loadUrl("javascript:epubDownloadProgress('" + JsonUtil.toJsonList(aliSelfBeanList) + "')");
                        }
                    }
                }
            }
        });
    }

    /**
     * 电子书本地数据
     */
    public void epubLocalResultList(final List<AliSelfBean> aliSelfBeanList) {
        // Uses the same routing as epubDownloadProgress but without the finishing check. The list
        // is serialised once for the log and again for the page.
        LogUtils.logInfo(TAG, "epubLocalResultList --> " + JsonUtil.toJsonList(aliSelfBeanList));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof MainActivity) {
                    BaseWebFragment fragment = ((MainActivity) mActivity).getCurrentWebFragment();
                    if (fragment != null && fragment.getWebView() != null) {
                        fragment.getWebView().loadUrl("javascript:epubLocalResultList('" + JsonUtil.toJsonList(aliSelfBeanList) + "')");
                    }
                } else {
                    if (webViewHolder != null) {
                        WebView webView = webViewHolder.get();
                        if (webView != null) {
                            webView.loadUrl("javascript:epubLocalResultList('" + JsonUtil.toJsonList(aliSelfBeanList) + "')");
                        }
                    }
                }
            }
        });
    }

    /**
     * 文件下载进度返回
     */
    public void downloadProgress(final DownloadResult downloadResult) {
        // Posted to the handler and always aimed at the held WebView; the JSON is built when the
        // task runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webViewHolder != null) {
                    WebView webView = webViewHolder.get();
                    if (webView != null) {
                        webView.loadUrl("javascript:downloadFileCallback('" + JsonUtil.toJson(downloadResult) + "')");
                    }
                }
            }
        });
    }

    /**
     * 发送登录信息
     */
    public void sendLoginInfoBC(String jsonStr) {
        Intent intent = new Intent();
        intent.setAction("com.voice.book.BROAD_LOGIN_INFO_BC");
        intent.putExtra("EXTRA_PARAM1", jsonStr);
        // LocalBroadcastManager delivers this broadcast only inside the app process, with the JSON
        // under EXTRA_PARAM1.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void release() {
        if (webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                // Removes the bridge named native only on API 18 and above, and only while the
                // activity is neither destroyed nor finishing. isDestroyed needs API 17, which the
                // outer check ensures before it is called. removeJavascriptInterface works by
                // name, so native has to be the name used when the bridge was added.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
                        webView.removeJavascriptInterface("native");
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // handleMessage is empty; the handler is used only for post and postDelayed, which run
        // tasks on the looper of the thread that built this object.
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Declared here, but its initializer runs before any constructor body; it stays null when no
     * WebView was passed.
     */
    private WeakReference<WebView> webViewHolder = null;

    /**
     * 选择视频音频
     */
    public void chooseVideoAudio() {
        Intent intent = new Intent();
        intent.setType("video/*;audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mActivity.startActivityForResult(intent, 8001);
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must forward its results here so that the picker and Google sign-in
        // flows can reach the page.
        if (requestCode == 8001) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                ContentResolver cr = mActivity.getContentResolver();
                // Columns are read by position (1, 2 and 3) without checking their names, so the
                // values depend on the column order the content provider returns.
                Cursor cursor = cr.query(uri, null, null, null, null);
                cursor.moveToFirst();
                String imgPath = cursor.getString(1);//图片地址
                String imgSize = cursor.getString(2);//图片文件大小
                String imgName = cursor.getString(3);//图片文件名
                cursor.close();
                ChooseResult temp = new ChooseResult();
                temp.name = imgName;
                temp.path = imgPath;
                try {
                    LogUtils.logInfo(TAG, "imgPath : " + imgPath);
                    LogUtils.logInfo(TAG, "imgSize : " + imgSize);
                    LogUtils.logInfo(TAG, "imgName : " + imgName);
                    LogUtils.logInfo(TAG, "imgPath : " + imgPath);
                    // A size that does not parse is ignored; only the path goes back to the page.
                    temp.size = Long.parseLong(imgSize);
                } catch (Exception e) {
                }
                onChoosePicCallBack(temp.path);
            }
        } else if (requestCode == 6) {
            // Request code 6 is the Google sign-in result. A null account is reported as
            // authenticationResult(null), which reaches the page as the text null.
            GoogleSignInAccount account = LoginManager.handleSignInResult(requestCode, resultCode, data);
            if (account == null) {
                authenticationResult(null);
                return;
            } else {
                //调用firebase获取用户信息
                final FirebaseAuth mAuth = FirebaseAuth.getInstance();
                // The Google ID token is exchanged for a Firebase credential, and the listener is
                // tied to mActivity. A failed task and a missing user both report result "1".
                mAuth.signInWithCredential(com.google.firebase.auth.GoogleAuthProvider.getCredential(account.getIdToken(), null))
                        .addOnCompleteListener(mActivity, new OnCompleteListener<com.google.firebase.auth.AuthResult>() {
                            @Override
                            public void onComplete(Task<com.google.firebase.auth.AuthResult> task) {
                                PayPayPalResult payPayPalResult = new PayPayPalResult();
                                payPayPalResult.client = "android";
                                payPayPalResult.type = "Google";
                                if (task.isSuccessful()) {
                                    FirebaseUser currentUser = mAuth.getCurrentUser();
                                    if (currentUser != null) {
                                        WeChatLoginInfo weChatLoginInfo = new WeChatLoginInfo();
                                        weChatLoginInfo.userName = currentUser.getDisplayName();//用户名
                                        weChatLoginInfo.userId = currentUser.getUid();//uid
                                        weChatLoginInfo.sex = "f";//用户性别
                                        weChatLoginInfo.unionid = currentUser.getUid();//用户唯一标识
                                        weChatLoginInfo.icon = "" + currentUser.getPhotoUrl();//用户头像
                                        weChatLoginInfo.email = currentUser.getEmail();//用户邮箱
                                        payPayPalResult.rawData = weChatLoginInfo;
                                        payPayPalResult.result = "0";
                                        LogUtils.logInfo(TAG, "result11 : " + JsonUtil.toJson(payPayPalResult));
                                        authenticationResult(JsonUtil.toJson(payPayPalResult));
                                    } else {
                                        payPayPalResult.result = "1";
                                        authenticationResult(JsonUtil.toJson(payPayPalResult));
                                    }
                                } else {
                                    payPayPalResult.result = "1";
                                    authenticationResult(JsonUtil.toJson(payPayPalResult));
                                }
                            }
                        });
            }
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int code, String[] permissions, int[] grantResults) {
        // Empty results, as when the request is interrupted, are ignored.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        // 9838 is the storage request code handled here. Only the first permission's result is
        // checked, and only on API 23 and above.
        if (code == 9838) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.logDebug(TAG, "check need copy file");
                    // After a grant, the bundled local_bundle assets are copied into the update
                    // directory unless config.json is already there, so a later grant does not
                    // copy them again.
                    File testFile = new File(BasicConfig.getInstance().getUpdateDir() + File.separator + "config.json");
                    if (!testFile.exists()){
                        LogUtils.logDebug(TAG, "start copy file");
                        FileUtil.copyAssetsDelayed(activity, "local_bundle",
                                BasicConfig.getInstance().getUpdateDir().getAbsolutePath(), true);
                    }
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale is true when the user denied without
                    // choosing never to be asked again. In that case a dialog offers the app
                    // settings; otherwise only a toast is shown.
                    boolean showRequestPermission = activity.shouldShowRequestPermissionRationale(permissions[0]);
                    if (showRequestPermission) {
                        showDialogTipUserGoToAppSetting(activity);
                    } else {
                        ToastUtils.showCenteredMessage("請允許應用使用存儲權限來保存用戶數據，否則應用可能出現異常");
                    }
                }
            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must press one of the two buttons; the positive
     * one dismisses the dialog and opens the app settings screen.
     */
    private static void showDialogTipUserGoToAppSetting(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("存儲權限不可用")
                .setMessage("請在-應用設置-權限-中，允許應用使用存儲權限來保存用戶數據，否則應用可能出現異常")
                .setPositiveButton("立即開啟", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionUtils.openAppSettings(activity);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

}
