/*
 * Keeps the app's unpacked HTML pages and per-app patch bundles in step with the backend's
 * getLatestHtmlVersion service. For the main pages, checkLatestHtmlVersion only downloads a newer
 * zip into the plugin directory, named by the MD5 of its URL. updateHtml later checks that zip
 * against the server checksum, clears the update directory except the e-book directory, unpacks it
 * and records the version in AppPreferences, so the download must come first. For patches,
 * checkPatchUpdate unpacks a waiting appId.zip, and fetchPatchVersionInfo downloads a newer one
 * and either unpacks it at once or leaves it for the next check. Results go to one htmlCallback or
 * patchCallback slot, and network replies are handled on the Android main thread.
 */
package com.priterel.nowbook.htmlupdate;

import android.content.Context;

import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.imageload.AppApi;
import com.priterel.nowbook.imageload.HttpManager;
import com.priterel.nowbook.imageload.RequestParams;
import com.priterel.nowbook.listener.DownloadProgressListener;
import com.priterel.nowbook.model.BaseEntity;
import com.priterel.nowbook.model.FileMd5ListRes;
import com.priterel.nowbook.model.HtmlVersionInfoEntity;
import com.priterel.nowbook.model.HtmlVersionInfoRes;
import com.priterel.nowbook.model.HttpResult;
import com.priterel.nowbook.model.PatchInfo;
import com.priterel.nowbook.model.navigationbar.BottomInfo;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.ClientUtils;
import com.priterel.nowbook.utils.DeviceInfoUtils;
import com.priterel.nowbook.utils.FileUtil;
import com.priterel.nowbook.utils.HashUtil;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.Md5Utils;

import java.io.File;
import java.io.IOException;

/**
 * @Description: 更新html功能
 */
public class HtmlUpdateManager {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static HtmlUpdateManager instance;
    /**
     * Set by updateHtml and read by notifyHtmlFail and unZipHtmlFile. There is only one slot, so a
     * second updateHtml call replaces the first caller's callback, and any reply still pending for
     * the first call is reported to the second. It may be null, and every notify path checks for
     * that.
     */
    private UpdateCallback htmlCallback;
    /**
     * Set by checkPatchUpdate and read by the patch notify helpers; like htmlCallback it holds
     * only the most recent caller and may be null.
     */
    private UpdateCallback patchCallback;

    /**
     * The method is synchronized so that two threads making the first call together cannot each
     * build their own instance.
     */
    public synchronized static HtmlUpdateManager getInstance() {
        if (instance == null) {
            instance = new HtmlUpdateManager();
        }
        return instance;
    }

    private HtmlUpdateManager() {
    }

    /**
     * Reports the openid to the backend as a fire-and-forget call. The reply is only logged, and
     * nothing is returned to the caller.
     */
    public void sendOpenidToServer(final Context context, final String openid) {
        // send openid with session and device id to backend
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The form carries the openid, the stored app session, the platform "android",
                // this device's id and the app id. The request itself runs on the io scheduler,
                // and the logging callbacks run on the main thread.
                HttpManager.getInstance().createService(AppApi.class)
                        .postForm("https://api.reader-backend.example/api/app/submitOpenid", openid, AppPreferences.getInstance().getAppSession(), "android", DeviceInfoUtils.getDeviceId(context), "zhishu")
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new HttpResult() {

                            @Override
                            public void onResponse(Object t) {
                                // The cast assumes postForm emits a BaseEntity; any other type
                                // would throw a ClassCastException here.
                                BaseEntity entity = (BaseEntity) t;
                                handleEntity(entity);
                            }

                            public void handleEntity(BaseEntity entity) {
                                LogUtils.logInfo("RequestManager", "sendTokenToServer successListener response : " + entity);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failure is logged after the base class has handled it, and no
                                // retry is made.
                                super.onError(e);
                                LogUtils.logInfo("RequestManager", "sendTokenToServer errorListener response : " + e);
                            }
                        });
            }
        }).start();
    }

    /**
     * Function: check the != between local html version info with  server html version info
     */
    public void checkLatestHtmlVersion() {
        // Asks the server for the newest page version and, if it is higher than the stored one,
        // makes sure the matching zip is in the plugin directory. Nothing is unpacked here and no
        // callback is used; installing is left to updateHtml.
        RequestParams requestParams = new RequestParams();
        requestParams.put("appId", "zhishu");
        // The version sent is read from config.json or the bundled asset, while the decision below
        // uses the value stored in AppPreferences.
        requestParams.put("htmlVersion", getLocalHtmlVersion());
        HttpManager.getInstance().createService(AppApi.class)
                .getHtmlVersionInfo("https://api.reader-backend.example/api/app/getLatestHtmlVersion" + requestParams.toQueryString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HttpResult() {

                    @Override
                    public void onResponse(Object t) {
                        HtmlVersionInfoRes htmlVersionInfoRes = (HtmlVersionInfoRes) t;
                        handleResponse(htmlVersionInfoRes);
                    }

                    public void handleResponse(HtmlVersionInfoRes htmlVersionInfoRes) {
                        if (htmlVersionInfoRes != null) {
                            LogUtils.logInfo("RequestManager", "getHtmlZipInfo getHtmlZipInfo : " + htmlVersionInfoRes.toString());
                            if (htmlVersionInfoRes.isSuccess() && htmlVersionInfoRes.data != null) {
                                HtmlVersionInfoEntity entity = htmlVersionInfoRes.data;
                                int serverVersionCode = entity.versionCode;
                                // This is the code written by unZipHtmlFile after a successful
                                // unpack, so it tracks what was last installed.
                                int localVersionCode = AppPreferences.getInstance().getHtmlVersionCode();
                                // For example, with server 12 and stored 10 the zip is fetched;
                                // with server 10 and stored 10 the method stops here.
                                if (serverVersionCode > localVersionCode) {
                                    String url = entity.downUrl;
                                    File pluginDir = BasicConfig.getInstance().getPluginDir();
                                    String zipName = "";
                                    try {
                                        // The zip is named by the MD5 of its download URL, so a
                                        // new URL gets a new file and a repeated URL reuses the
                                        // same file.
                                        zipName = HashUtil.md5Hex(url);
                                        try {
                                            // If the plugin directory is missing and cannot be
                                            // created, the check ends silently, because this
                                            // method has no callback.
                                            if (!pluginDir.exists()) {
                                                if (!pluginDir.mkdirs()) {
                                                    LogUtils.logError("RequestManager", "Can't create log dir " + pluginDir);
                                                    return;
                                                }
                                            }
                                        } catch (Exception e) {
                                            LogUtils.logError("RequestManager", "Set mDownloadDir dir error" + e);
                                        }
                                        File htmlZip = new File(pluginDir, zipName + ".zip");
                                        // A zip that already exists from an earlier check is kept
                                        // only if its MD5 equals the server checksum. In that case
                                        // nothing more is done, and the file waits for updateHtml.
                                        if (htmlZip.exists()) {
                                            String fileMd5Str = Md5Utils.getFileMd5Quietly(htmlZip);
                                            LogUtils.logInfo("RequestManager", "getLatestHtmlVersion fileMd5Str : " + fileMd5Str);
                                            LogUtils.logInfo("RequestManager", "getLatestHtmlVersion entity.checksum : " + entity.checksum);
                                            // A partial or stale file fails the compare, so it is
                                            // deleted and fetched again under the same name.
                                            if (!fileMd5Str.equals(entity.checksum)) {
                                                boolean deleteResult = FileUtil.deleteFile(htmlZip.getAbsolutePath());
                                                LogUtils.logInfo("RequestManager", "getLatestHtmlVersion deleteResult : " + deleteResult);
                                                downloadHtmlZip(url, htmlZip, serverVersionCode);
                                            }
                                        } else {
                                            // No file yet, so the download starts; its result is
                                            // only logged.
                                            downloadHtmlZip(url, htmlZip, serverVersionCode);
                                        }
                                    } catch (Exception e) {
                                        LogUtils.logInfo("RequestManager", "Set mDownloadDir dir error" + e);
                                    }

                                }

                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.logInfo("RequestManager", "getLatestHtmlVersion e : " + e);
                    }

                });
    }

    /**
     * Result hook for updateHtml and checkPatchUpdate. Exactly one of onSuccess or onFail is
     * expected for each reported outcome, and there are paths where neither is called.
     */
    public interface UpdateCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Function: check html zip file exist
     */
    public void updateHtml(UpdateCallback callback) {
        // The callback is stored before the request so that every later notify in this flow
        // reaches it.
        this.htmlCallback = callback;
        RequestParams requestParams = new RequestParams();
        requestParams.put("appId", "zhishu");
        requestParams.put("htmlVersion", getLocalHtmlVersion());
        // This is the same version query as in checkLatestHtmlVersion, but it is used to install
        // rather than to download.
        HttpManager.getInstance().createService(AppApi.class)
                .getHtmlVersionInfo("https://api.reader-backend.example/api/app/getLatestHtmlVersion" + requestParams.toQueryString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HttpResult() {

                    @Override
                    public void onResponse(Object t) {
                        HtmlVersionInfoRes htmlVersionInfoRes = (HtmlVersionInfoRes) t;
                        handleResponse(htmlVersionInfoRes);

                    }

                    public void handleResponse(HtmlVersionInfoRes htmlVersionInfoRes) {
                        if (htmlVersionInfoRes != null) {
                            LogUtils.logInfo("RequestManager", "getHtmlZipInfoOnly htmlVersionInfoRes : " + htmlVersionInfoRes.toString());
                            if (htmlVersionInfoRes.isSuccess() && htmlVersionInfoRes.data != null) {
                                HtmlVersionInfoEntity entity = htmlVersionInfoRes.data;
                                // No version comparison is made here: any present zip whose MD5
                                // matches the server checksum is installed, and the server's
                                // version code is recorded.
                                int serverVersionCode = entity.versionCode;
                                String url = entity.downUrl;
                                File pluginDir = BasicConfig.getInstance().getPluginDir();
                                String zipName = "";
                                try {
                                    zipName = HashUtil.md5Hex(url);
                                    try {
                                        if (!pluginDir.exists()) {
                                            if (!pluginDir.mkdirs()) {
                                                LogUtils.logError("RequestManager", "Can't create log dir " + pluginDir);
                                                notifyHtmlFail();
                                                return;
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtils.logError("RequestManager", "Set mDownloadDir dir error" + e);
                                    }
                                    File htmlZip = new File(pluginDir, zipName + ".zip");
                                    // updateHtml never downloads. Without a zip left by
                                    // checkLatestHtmlVersion, the update fails at once.
                                    if (htmlZip.exists()) {
                                        String fileMd5Str = Md5Utils.getFileMd5Quietly(htmlZip);
                                        LogUtils.logInfo("RequestManager", "getLatestHtmlVersion fileMd5Str : " + fileMd5Str);
                                        LogUtils.logInfo("RequestManager", "getLatestHtmlVersion entity.checksum : " + entity.checksum);
                                        // Only a zip identical to the server's published checksum
                                        // is unpacked.
                                        if (fileMd5Str.equals(entity.checksum)) {
                                            // The update directory is both the unpack target and
                                            // the place getLocalHtmlVersion reads config.json from
                                            // afterwards.
                                            String htmlUnzipFolder = "" + BasicConfig.getInstance().getUpdateDir();
                                            File htmlUZipFile = new File(htmlUnzipFolder);
                                            String configJsonPath = htmlUZipFile.getAbsolutePath() + File.separator + "config.json";
                                            File configJson = new File(configJsonPath);
                                            LogUtils.logInfo("RequestManager", "getLatestHtmlVersion configJson : " + configJson.getAbsolutePath());
                                            //delete old html except epub dir
                                            String epubDir = BasicConfig.getInstance().getEpubDir().getAbsolutePath();
                                            // Old pages are removed before unpacking. The e-book
                                            // directory is spared so downloaded books survive the
                                            // update.
                                            FileUtil.deletePathExcept(htmlUnzipFolder, epubDir);
                                            // The server version is passed so that it is stored
                                            // only after a successful unpack.
                                            unZipHtmlFile(htmlZip, htmlUnzipFolder, serverVersionCode);
                                        } else {
                                            // A mismatching zip is removed, so the next
                                            // checkLatestHtmlVersion downloads it again.
                                            boolean deleteResult = FileUtil.deleteFile(htmlZip.getAbsolutePath());
                                            LogUtils.logInfo("RequestManager", "getLatestHtmlVersion deleteResult : " + deleteResult);
                                            notifyHtmlFail();
                                        }
                                    } else {
                                        // No zip means no update is possible yet, which is
                                        // reported as a failure.
                                        notifyHtmlFail();
                                    }
                                } catch (Exception e) {
                                    LogUtils.logInfo("RequestManager", "getLatestHtmlVersion E : " + e);
                                    // Any exception raised while hashing, clearing or unpacking
                                    // ends the flow as a failure.
                                    notifyHtmlFail();
                                }
                            } else {
                                notifyHtmlFail();
                            }
                        } else {
                            notifyHtmlFail();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.logInfo("RequestManager", "getLatestHtmlVersion e : " + e);
                        // A network error is reported as a failure so that the caller is not left
                        // waiting.
                        notifyHtmlFail();
                    }

                });
    }

    /**
     * Safe-to-call no-op when no callback is registered; it is used on every failure path of the
     * page update.
     */
    private void notifyHtmlFail() {
        if (htmlCallback != null) {
            htmlCallback.onFail();
        }
    }

    /**
     * Reports patch failure to the latest checkPatchUpdate caller, if there is one.
     */
    private void notifyPatchFail() {
        if (patchCallback != null) {
            patchCallback.onFail();
        }
    }

    /**
     * Reports patch success to the latest checkPatchUpdate caller, if there is one.
     */
    private void notifyPatchSuccess() {
        if (patchCallback != null) {
            patchCallback.onSuccess();
        }
    }

    /**
     * Streams the zip to the given file. The checksum is not checked here; updateHtml checks it
     * before unpacking, and checkLatestHtmlVersion checks it on the next run.
     */
    private void downloadHtmlZip(final String url, final File htmlZip, final int versionCode) {
        // Progress is ignored, because the listener body is empty.
        HttpManager.getInstance().downloadFile(url, htmlZip.getAbsolutePath(), new DownloadProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
            }
        }, new HttpResult<String>() {

            @Override
            public void onResponse(String body) {
                // The body string is passed to an empty handler, so only completion and error
                // matter.
                handleBody(body);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A download error is only logged. This flow has no callback, and a partial file
                // is caught by the checksum compare later.
                LogUtils.logInfo("RequestManager", "downLoadHtmlZip  onError : " + e);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Completion is only logged; versionCode is not used in this method.
                LogUtils.logInfo("RequestManager", "downLoadHtmlZip  onComplete ");
            }

            // Intentionally empty.
            public void handleBody(String body) {
            }
        });
    }

    // unzip html file
    private void unZipHtmlFile(final File htmlZip, String unzipDir, final int versionCode) {
        // Unpacks the page zip into the update directory, then records versionCode, removes the
        // zip and reports success. Any empty or failed unpack reports failure instead.
        LogUtils.logInfo("RequestManager", "unZipFile files -->");
        try {

            // create html folder
            File cacheDir = new File(unzipDir);
            // A folder that cannot be created fails the update; an exception here is only logged,
            // and unzipping is still attempted.
            try {
                if (!cacheDir.exists()) {
                    if (!cacheDir.mkdirs()) {
                        LogUtils.logError("RequestManager", "Can't create log dir " + cacheDir);
                        notifyHtmlFail();
                        return;
                    }
                } else {
                    // This clears the target again except the e-book directory, so a target that
                    // already exists always starts without old pages.
                    String epubDir = BasicConfig.getInstance().getEpubDir().getAbsolutePath();
                    FileUtil.deletePathExcept(unzipDir, epubDir);
                }
            } catch (Exception e) {
                LogUtils.logError("RequestManager", "Set log dir error" + e);
            }

            // A null or empty array from unzipToDir counts as a failed unpack.
            File[] files = FileUtil.unzipToDir(htmlZip, unzipDir, null);
            if (files != null && files.length > 0) {
                LogUtils.logInfo("RequestManager", "downLoadHtmlZip unZipFile onComplete files " + files.length);
                // The version is stored before success is reported, so a later
                // checkLatestHtmlVersion with the same server version does nothing.
                AppPreferences.getInstance().setHtmlVersionCode(versionCode);
                // remove zip
                htmlZip.delete();
                // This success path calls the callback directly and runs on whatever thread
                // reached here, which is the main thread when called from updateHtml.
                if (htmlCallback != null) {
                    htmlCallback.onSuccess();
                }
            } else {
                notifyHtmlFail();
                LogUtils.logInfo("RequestManager", "downLoadHtmlZip unZipFile onFail files = null or size = 0 ");
            }

        } catch (IOException e) {
            // An IOException from unpacking is reported as failure; the zip is left in place.
            LogUtils.logInfo("RequestManager", "downLoadHtmlZip  onComplete files e " + e);
            notifyHtmlFail();

        }
    }


    /**
     * Function: check the != between local file md5 list version with server file md5 lis version
     */
    public void fetchFileMd5List() {
        // Fetches the server's per-file MD5 list for the version code held by DataManager. A
        // non-empty list is stored and handed to FileUtil.startFileCheck.
        RequestParams requestParams = new RequestParams();
        requestParams.put("appId", "zhishu");
        // The version comes from DataManager here, not from config.json or AppPreferences as
        // elsewhere in this class.
        requestParams.put("versionCode", DataManager.getInstance().getHtmlVersionCode() );
        HttpManager.getInstance().createService(AppApi.class)
                .getFileMd5List("https://api.reader-backend.example/api/app/getFileMd5List" + requestParams.toQueryString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HttpResult() {

                    @Override
                    public void onResponse(Object t) {
                        FileMd5ListRes fileMd5ListRes = (FileMd5ListRes) t;
                        handleResponse(fileMd5ListRes);
                    }

                    public void handleResponse(FileMd5ListRes fileMd5ListRes) {
                        // A null reply, an unsuccessful reply, a missing list or an empty list all
                        // leave the stored hashes untouched, and nothing is checked.
                        if (fileMd5ListRes != null && fileMd5ListRes.isSuccess() && fileMd5ListRes.data != null && fileMd5ListRes.data.list != null && fileMd5ListRes.data.list.size() > 0) {
                            // The hashes are saved before the check starts, so DataManager already
                            // holds them when startFileCheck runs.
                            DataManager.getInstance().setFileHashes(fileMd5ListRes.data.list);
                            LogUtils.logInfo("RequestManager", "getFileMd5List fileMd5ListRes.data.list : " + fileMd5ListRes.data.list.toString());
                            FileUtil.startFileCheck(fileMd5ListRes.data.list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; there is no callback for this request.
                        super.onError(e);
                        LogUtils.logInfo("RequestManager", "getFileMd5List e : " + e);
                    }

                });
    }


    // unzip patch file
    private void unZipPatchFile(final File htmlZip, String unzipDir) {
        // Unpacks a patch zip into the patch folder for its app, then removes the zip and reports
        // to patchCallback. It is called both directly and from a finished download.
        LogUtils.logInfo("RequestManager", "unZipPatchFile files -->");
        try {

            // create patch folder
            File cacheDir = new File(unzipDir);
            try {
                if (!cacheDir.exists()) {
                    if (!cacheDir.mkdirs()) {
                        LogUtils.logError("RequestManager", "Can't create log dir " + cacheDir);
                        // Failing to create the folder ends the patch flow as a failure before any
                        // unpacking.
                        notifyPatchFail();
                        return;
                    }
                } else {
                    // Unlike the page update, the spared folder is an epub subfolder inside this
                    // patch's own folder, so each app keeps its own e-books.
                    String excludeFile = unzipDir + File.separator + "epub";
                    FileUtil.deletePathExcept(unzipDir, excludeFile);
                }
            } catch (Exception e) {
                // An exception while preparing the folder is only logged, and unpacking is still
                // attempted.
                LogUtils.logError("RequestManager", "Set log dir error" + e);
            }

            // A null or empty result from unzipToDir is treated as failure.
            File[] files = FileUtil.unzipToDir(htmlZip, unzipDir, null);
            if (files != null && files.length > 0) {
                LogUtils.logInfo("RequestManager", "unZipPatchFile onComplete files " + files.length);
                // remove zip
                htmlZip.delete();
                notifyPatchSuccess();
            } else {
                notifyPatchFail();
                LogUtils.logInfo("RequestManager", "unZipPatchFile onFail files = null or size = 0 ");
            }

        } catch (IOException e) {
            LogUtils.logInfo("RequestManager", "unZipPatchFile onComplete files e " + e);
            // An IOException during unpacking reports failure.
            notifyPatchFail();

        }
    }

    /**
     * 获取本地html版本号
     */
    private int getLocalHtmlVersion() {
        // Returns the installed page version, or 0 when none can be read.
        String unzipDir;
        // Uses the unpacked update directory once it exists, otherwise the bundled config asset.
        if (ClientUtils.isUnzipExist()) {
            unzipDir = BasicConfig.getInstance().getUpdateDir().getAbsolutePath();
        } else {
            BottomInfo bundled = BottomInfo.fetchData(BasicConfig.getInstance().getContext());
            // Before any update has been unpacked, the version bundled with the app is used; a
            // missing asset counts as 0.
            return bundled != null ? bundled.htmlVersion : 0;
        }
        File config = new File(unzipDir, "config.json");
        int localHtmlVersion;
        // If config.json is missing, unreadable or not parseable, the result falls through to 0.
        if (config.exists()) {
            String json = null;
            try {
                json = FileUtil.readFile(config);
            } catch (IOException e) {
                e.printStackTrace();
            }
            BottomInfo info = JsonUtil.fromJson(json, BottomInfo.class);
            // A config without tabs is treated as incomplete and yields 0, even if it carries a
            // version number.
            if (info != null && info.tabs != null && info.tabs.size() > 0) {
                localHtmlVersion = info.htmlVersion;
                return localHtmlVersion;
            }
        }
        return 0;
    }

    /**
     * 获取本地patch版本号
     */
    private int getLocalPatchVersion(String appId) {
        // Each app id has its own folder under the patch directory, holding its own config.json.
        String unzipDir = BasicConfig.getInstance().getPatchDir().getAbsolutePath() + File.separator + appId;
        File config = new File(unzipDir, "config.json");
        if (config.exists()) {
            String json = null;
            try {
                json = FileUtil.readFile(config);
            } catch (IOException e) {
                e.printStackTrace();
            }
            PatchInfo info = JsonUtil.fromJson(json, PatchInfo.class);
            // The version comes from PatchInfo.htmlVersion; a missing file or an unparsed result
            // gives 0.
            if (info != null) {
                return info.htmlVersion;
            }
        }
        return 0;
    }

    /**
     * Function: check patch zip file exist
     */
    public void checkPatchUpdate(final String appId, UpdateCallback callback) {
        // Installs or refreshes the patch for appId. A waiting zip is unpacked now, and an already
        // unpacked folder counts as success at once. In both cases a silent version check then
        // runs that only stages the next zip. With neither present, the first install is
        // downloaded and unpacked, and the callback is reported.
        this.patchCallback = callback;
        File pluginDir = BasicConfig.getInstance().getPluginDir();
        try {
            try {
                if (!pluginDir.exists()) {
                    if (!pluginDir.mkdirs()) {
                        LogUtils.logError("RequestManager", "Can't create log dir " + pluginDir);
                        notifyPatchFail();
                        return;
                    }
                }
            } catch (Exception e) {
                LogUtils.logError("RequestManager", "Set mDownloadDir dir error" + e);
            }
            // One zip slot per app id; a new download overwrites it.
            File patchZip = new File(pluginDir, appId + ".zip");
            String path = BasicConfig.getInstance().getPatchDir() + File.separator + appId;
            File patchUnzipFolder = new File(path);
            if (patchZip.exists()) {
                // Unpacking here is synchronous and reports through patchCallback before the
                // version check starts.
                unZipPatchFile(patchZip, path);
                fetchPatchVersionInfo(appId, false);
            } else {
                if (patchUnzipFolder.exists()) {
                    // Passing false means a newer zip is only downloaded and verified, then left
                    // for the next call to unpack.
                    fetchPatchVersionInfo(appId, false);
                    // Success is reported before the network reply, because a usable patch folder
                    // already exists.
                    notifyPatchSuccess();
                } else {
                    // Here the local version is 0, because no folder means no config.json. Any
                    // server version above 0 therefore triggers a download that is unpacked and
                    // reported.
                    fetchPatchVersionInfo(appId, true);
                }

            }
        } catch (Exception e) {
            LogUtils.logInfo("RequestManager", "getLatestHtmlVersion E : " + e);
            // Any exception while setting up the flow is reported as a failure.
            notifyPatchFail();
        }
    }

    public void fetchPatchVersionInfo(final String appId, final boolean notifyFlag) {
        // Sent to the server so that it can answer for this app's installed patch level.
        int localVersionCode = getLocalPatchVersion(appId);
        RequestParams requestParams = new RequestParams();
        requestParams.put("appId", appId);
        requestParams.put("htmlVersion", localVersionCode);
        HttpManager.getInstance().createService(AppApi.class)
                .getHtmlVersionInfo("https://api.reader-backend.example/api/app/getLatestHtmlVersion" + requestParams.toQueryString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new HttpResult() {

                    @Override
                    public void onResponse(Object t) {
                        HtmlVersionInfoRes htmlVersionInfoRes = (HtmlVersionInfoRes) t;
                        handleResponse(htmlVersionInfoRes);

                    }

                    public void handleResponse(HtmlVersionInfoRes htmlVersionInfoRes) {
                        if (htmlVersionInfoRes != null) {
                            LogUtils.logInfo("RequestManager", "getPatchHtmlZipInfo htmlVersionInfoRes : " + htmlVersionInfoRes.toString());
                            if (htmlVersionInfoRes.isSuccess() && htmlVersionInfoRes.data != null) {
                                HtmlVersionInfoEntity entity = htmlVersionInfoRes.data;
                                // The local version is read again when the reply arrives rather
                                // than reusing the value that was sent.
                                int localVersionCode = getLocalPatchVersion(appId);
                                String url = entity.downUrl;
                                File pluginDir = BasicConfig.getInstance().getPluginDir();
                                try {
                                    if (!pluginDir.exists()) {
                                        if (!pluginDir.mkdirs()) {
                                            LogUtils.logError("RequestManager", "Can't create log dir " + pluginDir);
                                            notifyPatchFail();
                                            // If the plugin directory cannot be created, the
                                            // failure is reported whatever notifyFlag is.
                                            return;
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtils.logError("RequestManager", "Set mDownloadDir dir error" + e);
                                }
                                File patchZip = new File(pluginDir, appId + ".zip");
                                // For example, local 2 and server 3 starts a download; local 3 and
                                // server 3 does nothing, and no callback is made from this branch.
                                if (localVersionCode < entity.versionCode) {
                                    // notifyFlag becomes downloadPatchZip's unZip flag, so silent
                                    // checks only stage the zip.
                                    downloadPatchZip(url, patchZip, appId, notifyFlag, entity.checksum);
                                }
                            } else {
                                // With notifyFlag false, a bad reply is ignored because the caller
                                // has already been answered.
                                if (notifyFlag) {
                                    notifyPatchFail();
                                }
                            }
                        } else {
                            if (notifyFlag) {
                                notifyPatchFail();
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.logInfo("RequestManager", "getLatestHtmlVersion e : " + e);
                        // Network errors reach the callback only for the first-install path.
                        if (notifyFlag) {
                            notifyPatchFail();
                        }
                    }

                });
    }

    /**
     * Passes a null checksum, which skips the MD5 check after download.
     */
    private void downloadPatchZip(final String url, final File patchZip, final String appId, final boolean unZip) {
        downloadPatchZip(url, patchZip, appId, unZip, null);
    }

    /**
     * Downloads the patch zip, checks it against checksum when one is given, and either unpacks it
     * or leaves it in the plugin directory according to unZip.
     */
    private void downloadPatchZip(final String url, final File patchZip, final String appId, final boolean unZip, final String checksum) {
        HttpManager.getInstance().downloadFile(url, patchZip.getAbsolutePath(), new DownloadProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
            }
        }, new HttpResult<String>() {

            @Override
            public void onResponse(String body) {
                handleBody(body);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogUtils.logInfo("RequestManager", "downLoadPatchZip  onError : " + e);
                // Errors are reported only when this download was meant to be unpacked.
                if (unZip) {
                    notifyPatchFail();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                LogUtils.logInfo("RequestManager", "downLoadPatchZip  onComplete ");
                try {
                    if (checksum != null) {
                        // A missing file gives a null hash, and that never equals a non-null
                        // checksum.
                        String fileMd5Str = patchZip.exists() ? Md5Utils.getFileMd5Quietly(patchZip) : null;
                        LogUtils.logInfo("RequestManager", "downLoadPatchZip fileMd5Str : " + fileMd5Str);
                        // Because the check is written as checksum.equals, a null hash fails the
                        // compare without throwing.
                        if (!checksum.equals(fileMd5Str)) {
                            // A bad or partial file is deleted, so a later checkPatchUpdate does
                            // not unpack it.
                            boolean deleteResult = FileUtil.deleteFile(patchZip.getAbsolutePath());
                            LogUtils.logInfo("RequestManager", "downLoadPatchZip deleteResult : " + deleteResult);
                            if (unZip) {
                                notifyPatchFail();
                            }
                            return;
                        }
                    }
                    // unzip downloaded patch
                    if (unZip) {
                        String patchUnzipDir = BasicConfig.getInstance().getPatchDir() + File.separator + appId;
                        unZipPatchFile(patchZip, patchUnzipDir);
                    }
                } catch (Exception e) {
                    // Exceptions here are only logged, so no callback fires for them.
                    LogUtils.logInfo("RequestManager", "downLoadPatchZip  onComplete files e " + e);
                }
            }

            // Intentionally empty; the download result is handled in onComplete.
            public void handleBody(String body) {
            }
        });
    }
}
