/*
 * Downloads books one at a time from OSS and unpacks them into the app's epub or patch directory.
 * Callers queue an AliDownloadParam; downloadRunnable, posted on safeDispatchHandler, passes the
 * queue head to prepareDownload, which fetches a temporary STS token over HTTP, then download
 * fetches the object, writes it as a zip and hands it to unZipBookFile. Completion, download or
 * unpacking failure and token error each clear isRunning and post downloadRunnable again, which
 * chains the queue. Per-book state lives in downloadCache and is reported to one ProgressListener;
 * the queue and completed books are saved as JSON in AppPreferences.
 */
package com.priterel.nowbook.ali;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.imageload.AppApi;
import com.priterel.nowbook.imageload.HttpManager;
import com.priterel.nowbook.model.HttpResult;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.FileLogger;
import com.priterel.nowbook.utils.FileUtil;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AliService {
    private static final String TAG = "AliService";
    /**
     * Preference key for the JSON list of finished books, appended to on each completion and read
     * back by getLocalCompleteBooks.
     */
    public static final String KEY_LOCAL_COMPLETE_BOOKS = "key_local_complete_books";
    /**
     * Preference key for the JSON snapshot of the whole queue, head included, rewritten by
     * refreshLocalDownloadQueue and read back by checkDownloadQueue.
     */
    public static final String KEY_LOCAL_DOWNLOAD_QUEUE = "key_local_download_queue";
    /**
     * Rebuilt by createOssClient for every download, since each download comes with its own STS
     * token.
     */
    private OSS oss;

    /**
     * oss下载请求，此task可以用来cancel取消当前下载
     */
    private OSSAsyncTask task;
    /**
     * Only one listener is held and setProgressListener replaces any earlier one; it may be called
     * on RxJava io threads and OSS SDK callback threads, not only the caller's thread.
     */
    private ProgressListener mProgressListener;
    /**
     * The head is the item being worked on. It leaves only on completion, token error, download
     * or unpacking failure, or deletion.
     */
    private ConcurrentLinkedQueue<AliDownloadParam>  downloadQueue = new ConcurrentLinkedQueue<AliDownloadParam>();
    /**
     * True from the start of a token request until the book completes or fails; addToDownloadQueue
     * starts work only when it is false. It is volatile because it is written on callback threads
     * and read on others.
     */
    private volatile boolean isRunning = false;
    private static AliService instance;
    /**
     * Keyed by bookKey. An entry is created when a book is queued and updated by the setDownLoad
     * methods; a setter for a key with no entry changes nothing. Finished books stay here until
     * deleteEpub or release.
     */
    private Map<String, AliSelfBean> downloadCache =  Collections.synchronizedMap(new HashMap<String, AliSelfBean>());
    /**
     * Cap on token requests since the last completed unpack; see prepareDownload.
     */
    private static final int MAX_COUNT = 30;
    /**
     * Counts prepareDownload attempts; reset only by a completed unpack or by release.
     */
    private int requestTimes = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * downloadRunnable and checkRunnable run on that thread, which must have a Looper.
     */
    private Handler safeDispatchHandler = new Handler();

    /**
     * onCallback carries no arguments, so a listener must fetch the state itself, for example
     * through getDownloadCache.
     */
    public interface ProgressListener {

        void onCallback();
    }

    public void setProgressListener(ProgressListener l) {
        mProgressListener = l;
        // Called at once so a new listener sees the current state; l must not be null.
        mProgressListener.onCallback();
    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized AliService getInstance() {
        if (instance == null) {
            instance = new AliService();
        }
        return instance;
    }

    public void init(Context context) {
    }

    /**
     * Builds the client from the STS fields of aliSelfBean, so sts must be non-null. The endpoint
     * comes from the system property nowbook.backend when set, otherwise from AliConfig.END_POINT.
     */
    public void createOssClient(AliSelfBean aliSelfBean) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        OSSLog.enableLog();


        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(aliSelfBean.sts.accessKeyId, aliSelfBean.sts.accessKeySecret, aliSelfBean.sts.securityToken);
        oss = new OSSClient(BasicConfig.getInstance().getContext(), System.getProperty("nowbook.backend", AliConfig.END_POINT), credentialProvider, conf);
    }


    /**
     * Returns null when the cache is empty. With a bookKey, returns a one-element list whose
     * element is null if that key is not cached; otherwise returns every cached entry. The list is
     * new, but the beans in it are the live cache objects.
     */
    public List<AliSelfBean> getDownloadCache(String bookKey) {
        if (downloadCache!=null&&downloadCache.size()>0){
            List<AliSelfBean> list = new ArrayList<AliSelfBean>();
            if (!TextUtils.isEmpty(bookKey)) {
                list.add(downloadCache.get(bookKey));
            }else {
                list.addAll(downloadCache.values());
            }
            return list;
        }
        return null;
    }

    /**
     * Parses the stored list on each call and returns null when nothing is stored, the list is
     * empty or parsing throws. With a bookKey, returns a one-element list holding the first match,
     * or a fresh empty AliSelfBean when none matches; without one, returns the whole list.
     */
    public List<AliSelfBean> getLocalCompleteBooks(String bookKey) {
        String jsonString = AppPreferences.getInstance().getString(KEY_LOCAL_COMPLETE_BOOKS);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {

            List<AliSelfBean> list = JsonUtil.fromJsonList(jsonString,AliSelfBean.class);
            if (list!=null&&list.size()>0){
                if (!TextUtils.isEmpty(bookKey)) {
                    AliSelfBean aliSelfBean = new AliSelfBean();
                    for (AliSelfBean bean:list) {
                        if (bean.bookKey.equals(bookKey)) {
                            aliSelfBean = bean;
                            break;
                        }
                    }
                    List<AliSelfBean> list1 = new ArrayList<AliSelfBean>();
                    list1.add(aliSelfBean);
                    return list1;
                }
                return list;
            }
        }catch (Exception e){
            LogUtils.logDebug(TAG,"getLocalCompleteBooks Exception e "+e);
        }

        return null;
    }

    /**
     * Replaces the whole stored list with the JSON of list.
     */
    public void saveLocalCompleteBooks(List<AliSelfBean> list) {
        String jsonString = JsonUtil.toJsonList(list);
        AppPreferences.getInstance().putString(KEY_LOCAL_COMPLETE_BOOKS,jsonString);

    }

    /**
     * Reads, appends and writes back, with no check for an entry with the same bookKey. If the
     * stored list cannot be read, a new one-element list replaces it.
     */
    public void saveLocalCompleteBook(AliSelfBean bean) {
        List<AliSelfBean> list = getLocalCompleteBooks(null);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(bean);
        saveLocalCompleteBooks(list);
    }

    /**
     * Resets the entry for this bookKey to the fresh state built by AliSelfBean.parse, so
     * re-queuing a book clears its old status and progress.
     */
    private void addToCache(AliDownloadParam detail) {
        if (downloadCache != null && detail != null) {
            if (downloadCache.containsKey(detail.bookKey)) {
                downloadCache.remove(detail.bookKey);
            }
            downloadCache.put(detail.bookKey, AliSelfBean.parse(detail));
        }
    }

    /**
     * isLocal is true when the param comes from the stored queue; the stored copy is then not
     * rewritten during the restore.
     */
    public void addToDownloadQueue(AliDownloadParam detail, boolean isLocal) {
        if (downloadQueue!=null) {
            // contains compares with equals; a match only sets the repeat status, and the item is
            // not queued again.
            if(downloadQueue.contains(detail)){
                setDownLoadStatus(detail.bookKey, AliStatus.EpubStateErrorRepeat);
            }else{
                downloadQueue.offer(detail);
                addToCache(detail);
                setDownLoadStatus(detail.bookKey, AliStatus.EpubStateWaiting);
            }
            if (!isLocal) {
                refreshLocalDownloadQueue();
            }

        }
        // Starts the queue when idle. Removing any pending downloadRunnable first stops a second
        // copy being posted alongside one already waiting.
        if(!isRunning()){
            safeDispatchHandler.removeCallbacks(downloadRunnable);
            startDownloadTask(0);
        }

    }


    /**
     * Posts downloadRunnable on safeDispatchHandler after delay milliseconds; 0 runs it on the
     * next turn of that thread's message loop.
     */
    public void startDownloadTask(long delay) {
        safeDispatchHandler.postDelayed(downloadRunnable, delay);
    }

    protected Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            if (downloadQueue != null && !downloadQueue.isEmpty()) {
                // peek, not poll: the head stays in the queue, and in the stored queue, while its
                // token request and download are in flight.
                AliDownloadParam detail = downloadQueue.peek();
                prepareDownload(detail);
            }
        }
    };

    /**
     * Runs after a successful token response, on an RxJava io thread. aliSelfBean carries the
     * token and ossKey; aliDownloadParam is the queued item, used to remove it from the queue and
     * to pick the unpacking directory.
     */
    public void download(final AliSelfBean aliSelfBean , final AliDownloadParam aliDownloadParam) {
        createOssClient(aliSelfBean);
        // ossKey names the object inside the fixed bucket AliConfig.BUCKET_NAME.
        GetObjectRequest get = new GetObjectRequest(AliConfig.BUCKET_NAME, aliSelfBean.ossKey);
        // These update the cache entry for bookKey, not aliSelfBean itself.
        setDownLoadStatus(aliSelfBean.bookKey, AliStatus.EpubStateDownloadStart);
        setDownLoadStartTime(aliSelfBean.bookKey, System.currentTimeMillis());

        // Local copy for the elapsed-time logs; the cache holds about the same moment in seconds.
        final long startTime = System.currentTimeMillis();

        // 设置下载进度回调
        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            // Progress is a fraction of the byte count, e.g. 512 of 2048 bytes gives 0.25; with
            // totalSize 0 the double division gives NaN or infinity instead of throwing.
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                // 下载进度
                setDownLoadProgress(aliSelfBean.bookKey, ((double) currentSize) / totalSize);
                if (mProgressListener != null) {
                    mProgressListener.onCallback();
                }
            }
        });

            // 异步下载文件
            task = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                FileLogger.logDebug(TAG,"download onSuccess time "+(System.currentTimeMillis() - startTime));
                // Size in bytes from the response's content length, stored as a double.
                setDownLoadSize(aliSelfBean.bookKey,result.getContentLength());
                // The zip lands in the download directory under a name built from the title.
                final File file = initDownloadFile(aliSelfBean);
                if (file == null) return;

                InputStream inputStream = result.getObjectContent();
                // The whole object is gathered in memory and then written in one call, so memory
                // use grows with the book's size.
                byte[] buffer = new byte[2048];
                int len = 0;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        // 处理下载的数据
                        out.write(buffer, 0, len);
                    }
                    byte[] res_save = out.toByteArray();

                    // try-with-resources closes the file even when the write fails; an existing
                    // file with that name is overwritten.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        fileOutputStream.write(res_save);
                    }

                    final long endTime = System.currentTimeMillis();
                    setDownLoadEndTime(aliSelfBean.bookKey, endTime);

                    setDownLoadStatus(aliSelfBean.bookKey, AliStatus.EpubStateDownloadSuccess);
                    FileLogger.logDebug(TAG,"download onSuccess endTime "+(endTime - startTime));
                    // Patch apps extract under patchDir/<webAppId>/epub, e.g. webAppId "app1"
                    // gives <patchDir>/app1/epub. All others extract into epubDir.
                    String extractZipPath = isPatch(aliDownloadParam.webAppId)?BasicConfig.getInstance().getPatchDir().getAbsolutePath()+File.separator+aliDownloadParam.webAppId+File.separator+"epub":BasicConfig.getInstance().getEpubDir().getAbsolutePath();
                    // Rejects a webAppId such as ".." whose canonical path leaves patchDir.
                    if (isPatch(aliDownloadParam.webAppId)
                            && !isInsideDir(BasicConfig.getInstance().getPatchDir(), new File(extractZipPath))) {
                        throw new IOException("Invalid webAppId " + aliDownloadParam.webAppId);
                    }
                    // Unpacks into extractZipPath/bookKey; unZipBookFile catches its own
                    // exceptions, so failures there do not reach the catch below.
                    unZipBookFile(file, extractZipPath, aliSelfBean, aliDownloadParam);

                } catch (Exception e) {
                    // A write or path failure marks the book as a download error, drops it from
                    // the queue and goes on with the next one.
                    LogUtils.logError(TAG, "IOException e" + e);
                    setDownLoadStatus(aliSelfBean.bookKey, AliStatus.EpubStateDownloadError);
                    skipFailedBook(aliDownloadParam);
                } finally {

                    // Both streams are closed whether the copy succeeded or not; close errors are
                    // only logged.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            LogUtils.logError( TAG, "IOException inputStream e" + e);
                        }

                    }
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogUtils.logError( TAG, "IOException arrayOutputStream e" + e);
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                // Drops the item from the queue and posts the next task.
                setDownLoadStatus(aliSelfBean.bookKey, AliStatus.EpubStateDownloadError);
                //此处可进行一些异常的处理,继续其他等待任务的下载
                LogUtils.logInfo(TAG, "download onFailure " + clientException);
                // Called before the exception logging, so the next book is already posted when the
                // logs are written.
                skipFailedBook(aliDownloadParam);

                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等

                    clientException.printStackTrace();

                }
                if (serviceException != null) {
                    // 服务异常
                    FileLogger.logError("ErrorCode", serviceException.getErrorCode());
                    FileLogger.logError( "RequestId", serviceException.getRequestId());
                    FileLogger.logError( "HostId", serviceException.getHostId());
                    FileLogger.logError("RawMessage", serviceException.getRawMessage());

                }
            }
        });
    }

    /**
     * Clears the running flag, drops a failed book from the queue, saves the queue and posts the
     * next task.
     */
    private void skipFailedBook(AliDownloadParam param) {
        // Clearing the flag before posting lets the next run, and any addToDownloadQueue in
        // between, see the service as idle.
        setRunning(false);
        if (downloadQueue != null) {
            downloadQueue.remove(param);
            refreshLocalDownloadQueue();
        }
        startDownloadTask(0);
    }

    /**
     * Returns downloadDir/<last path part of title>.zip, e.g. title "a/b" gives b.zip and a null
     * title gives null.zip. Returns null only if building the path throws.
     */
    private File initDownloadFile(AliSelfBean aliSelfBean) {
        try {
            String fileName = new File(aliSelfBean.title + ".zip").getName();
            File file = new File(BasicConfig.getInstance().getDownloadDir(), fileName);

            LogUtils.logDebug(TAG, "file : " + file.getAbsolutePath());
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void resetRequestTimes() {
        requestTimes = 0;
    }

    /**
     * True only when target's canonical path is strictly below dir's. With dir /d/epub: /d/epub/k
     * passes; /d/epub/../x resolves to /d/x and fails; /d/epubx fails because the prefix ends in a
     * separator; /d/epub itself fails the length check. An IOException while resolving counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix) && path.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Runs on the handler thread through downloadRunnable. Each early return posts nothing further
     * and leaves isRunning unchanged, so the queue waits for the next addToDownloadQueue or
     * checkDownloadQueue, which start it only if isRunning is false.
     */
    public void prepareDownload(final AliDownloadParam detail) {
        if(!NetworkUtils.isNetworkConnected(BasicConfig.getInstance().getContext())){
            return;
        }
        if(detail==null){
            return;
        }

        // After 30 attempts with no completed unpack in between, no more tokens are requested
        // until resetRequestTimes runs.
        if(requestTimes>=MAX_COUNT){
            return;
        }

        // Counted before the request, so failed and retried requests also use up the cap.
        requestTimes++;
        setRunning(true);
        setDownLoadStatus(detail.bookKey,AliStatus.EpubStateGETToken);
        LogUtils.logDebug(TAG, "url : " + detail.url);
        // The token request and both callbacks run on RxJava io threads, not on the handler
        // thread.
        HttpManager.getInstance().createService(AppApi.class).getAliDownloadInfo(detail.url)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new HttpResult<AliDownloadBean>() {

                    @Override
                    public void onResponse(final AliDownloadBean aliDownloadBean) {

                        if (aliDownloadBean == null) {
                            return;
                        }
                        LogUtils.logInfo(TAG, "prepareDownloadRes : ossKey " + aliDownloadBean.ossKey);

                        // On success, a new AliSelfBean joins the queued item's fields with the
                        // token; this bean, not the cache entry, is the record later saved as
                        // complete.
                        if (aliDownloadBean.isSuccess()) {

                            final AliSelfBean aliSelfBean = new AliSelfBean();
                            aliSelfBean.bookKey = detail.bookKey;
                            aliSelfBean.url = detail.url;
                            aliSelfBean.image = detail.image;
                            aliSelfBean.title = detail.title;
                            aliSelfBean.sts = aliDownloadBean.sts;
                            aliSelfBean.ossKey = aliDownloadBean.ossKey;
                            aliSelfBean.secret = aliDownloadBean.secret;
                            download(aliSelfBean,detail);
                        }else {
                            // An unsuccessful response leaves the head queued and isRunning set,
                            // and asks again in 30 seconds.
                            startDownloadTask(30000L);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The failed head is removed before the 30-second post fires, so that
                        // delayed run picks up the next book rather than this one.
                        setRunning(false);
                        startDownloadTask(30000L);
                        LogUtils.logInfo(TAG, "preparaDownload e : " + e);
                        setDownLoadStatus(detail.bookKey, AliStatus.EpubStateGETTokenFail);
                        //此处可进行一些异常的处理
                        if(downloadQueue!=null){
                            downloadQueue.remove(detail);
                            refreshLocalDownloadQueue();
                            LogUtils.logInfo(TAG, "prepareDownload onError " + e);
                        }

                    }
                });

    }


    /**
     * 解压下载的书籍文件，完成后记录为本地已完成书籍并继续下一个下载任务
     */
    private void unZipBookFile(File result, String bookDir, final AliSelfBean aliSelfBean, final AliDownloadParam detail) {
        final String bookKey = aliSelfBean.bookKey;
        setDownLoadStatus(bookKey,AliStatus.EpubStateUnZip);
        try {
            // Each book gets its own directory bookDir/bookKey. The check rejects keys that leave
            // bookDir, such as "..", and also an empty key, which resolves to bookDir itself.
            String unZiBookDir = bookDir+ File.separator+bookKey;
            LogUtils.logInfo(TAG, "unZipBookFile files -->" + unZiBookDir);
            if (!isInsideDir(new File(bookDir), new File(unZiBookDir))) {
                throw new IOException("Invalid bookKey " + bookKey);
            }

            File bookFolder = null;
            try {
                bookFolder = new File(unZiBookDir);
                if (!bookFolder.exists() && !bookFolder.mkdirs()) {
                    LogUtils.logError( TAG, "Can't create log dir " + bookFolder);
                    // Fails the book like an unpacking error and goes on with the next one.
                    setDownLoadStatus(bookKey, AliStatus.EpubStateUnZipError);
                    skipFailedBook(detail);
                    return;
                }
            } catch (Exception e) {
                setDownLoadStatus(bookKey,AliStatus.EpubStateUnZipError);
                LogUtils.logError("AliService", "Set log dir error" + e);
            }

            final String zipFile = result.getAbsolutePath();

            final long time = System.currentTimeMillis();
            FileUtil.extractZip(zipFile, unZiBookDir);
            LogUtils.logInfo( TAG, "unZipBookFile unZipFile onComplete files cost time : " + (System.currentTimeMillis() - time));
            final long endTime = System.currentTimeMillis();
            // Stored in seconds, e.g. 1500 ms gives 1.5; the cache entry's end time was set
            // earlier in download.
            aliSelfBean.endTime = endTime / 1000D;
            // Same path as unZiBookDir, so readers of the completed list find the unpacked book
            // there.
            aliSelfBean.path = bookDir+ File.separator+bookKey;
            aliSelfBean.progress = 1;
            aliSelfBean.status = AliStatus.EpubStateComplete;
            // The book is saved as complete before it leaves the queue and the stored queue is
            // rewritten. The running flag is cleared before the next task is posted, so it cannot
            // overwrite that task's flag; the next head runs later on the handler's thread.
            saveLocalCompleteBook(aliSelfBean);
            setDownLoadStatus(aliSelfBean.bookKey, AliStatus.EpubStateComplete);
            if(downloadQueue!=null) {
                boolean removeResult = downloadQueue.remove(detail);
                LogUtils.logInfo(TAG, "removeResult "+removeResult);
            }
            // A completed unpack resets the attempt counter, giving the next book a fresh 30
            // attempts.
            resetRequestTimes();
            refreshLocalDownloadQueue();
            setRunning(false);
            startDownloadTask(0);

            LogUtils.logInfo(TAG, "done cost time----> " + (System.currentTimeMillis() - time));

        } catch (Exception e) {
            setDownLoadStatus(aliSelfBean.bookKey, AliStatus.EpubStateUnZipError);
            LogUtils.logError(TAG, "unZipBookFile  IOException files e " + e);
            skipFailedBook(detail);
        }
    }



    private boolean isRunning() {
        return isRunning;
    }

    private void setRunning(boolean running) {
        isRunning = running;
    }

    /**
     * 取消当前下载
     */
    public void cancelTask() {
        // Cancels only the most recent OSS task; the token request and the queue are untouched.
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Waits on the most recent OSS task; with none started yet, returns at once.
     */
    public void waitUntilFinished() {
        if (task != null) {
            task.waitUntilFinished();
        }
    }

    /**
     * Only an existing cache entry is updated, but the listener is notified even when bookKey has
     * no entry.
     */
    public void setDownLoadStatus(String bookKey, int status) {
        if (downloadCache !=null&&downloadCache.containsKey(bookKey)) {
            downloadCache.get(bookKey).status = status;
        }
        LogUtils.logInfo( TAG, "setDownLoadStatus status "+status);
        if (mProgressListener!=null) {
            mProgressListener.onCallback();
        }
    }

    /**
     * Times are stored in seconds, e.g. 1500 ms becomes 1.5.
     */
    public void setDownLoadStartTime(String bookKey, long startTime) {
        if (downloadCache !=null&&downloadCache.containsKey(bookKey)) {
            downloadCache.get(bookKey).startTime = startTime/1000D;
        }
    }

    public void setDownLoadEndTime(String bookKey, long endTime) {
        if (downloadCache !=null&&downloadCache.containsKey(bookKey)) {
            downloadCache.get(bookKey).endTime = endTime/1000D;
        }
    }


    public void setDownLoadSize(String bookKey, long size) {

        if (downloadCache !=null&&downloadCache.containsKey(bookKey)) {
            downloadCache.get(bookKey).size = size;
        }
    }

    public void setDownLoadProgress(String bookKey, double progress) {
        if (downloadCache !=null&&downloadCache.containsKey(bookKey)) {
            downloadCache.get(bookKey).progress = progress;
        }

    }

    /**
     * speed is stored as given, with no unit conversion.
     */
    public void setDownLoadSpeed(String bookKey, double speed) {
        if (downloadCache !=null&&downloadCache.containsKey(bookKey)) {
            downloadCache.get(bookKey).speed = speed;
        }
    }

    /**
     * For each key: drop the cache entry, remove the first queued param with that key, drop it
     * from the completed list and delete epubDir/<bookKey>. The queue's iterator is weakly
     * consistent, so removing inside the loop does not throw.
     */
    public void deleteEpub(List<String> bookKeys){
        // A null or empty list does nothing.
        if(bookKeys!=null&&bookKeys.size()>0){
            for (String bookKey:bookKeys) {
                if (downloadCache.containsKey(bookKey)) {
                    downloadCache.remove(bookKey);
                }
                for (AliDownloadParam detail:downloadQueue) {
                    if (detail.bookKey.equals(bookKey)) {
                        downloadQueue.remove(detail);
                        // Rewrites the stored queue right after the removal so it matches the
                        // queue in memory.
                        refreshLocalDownloadQueue();
                        break;
                    }
                }

                deleteLocalComplete(bookKey);

                // A bookKey that resolves outside epubDir is logged, and its files are left in
                // place.
                String bookPath = BasicConfig.getInstance().getEpubDir() + File.separator + bookKey;
                // Only epubDir is searched; books unpacked under patchDir are not deleted here.
                if (isInsideDir(BasicConfig.getInstance().getEpubDir(), new File(bookPath))) {
                    FileUtil.deletePath(bookPath);
                } else {
                    LogUtils.logError(TAG, "deleteEpub invalid bookKey " + bookKey);
                }
            }
        }
    }


    private void deleteLocalComplete(String bookKey) {

        // Every entry with that bookKey is removed, as a book downloaded twice is listed twice.
        // The list is saved back even when nothing matched.
        List<AliSelfBean> aliSelfBeans = getLocalCompleteBooks(null);
        if(aliSelfBeans!=null&&aliSelfBeans.size()>0){
            Iterator<AliSelfBean> it = aliSelfBeans.iterator();
            while (it.hasNext()) {
                if (TextUtils.equals(it.next().bookKey, bookKey)) {
                    it.remove();
                }
            }
            saveLocalCompleteBooks(aliSelfBeans);
        }
    }

    /**
     * Stores a snapshot of the whole queue in order, head first; an empty queue stores null.
     */
    private void refreshLocalDownloadQueue() {
        if(!downloadQueue.isEmpty()){
            Iterator<AliDownloadParam> it = downloadQueue.iterator();
            List<AliDownloadParam> list = new ArrayList<AliDownloadParam>();
            while (it.hasNext()){
                list.add(it.next());
            }
            AppPreferences.getInstance().putString(KEY_LOCAL_DOWNLOAD_QUEUE,JsonUtil.toJsonList(list));
        }else {
            AppPreferences.getInstance().putString(KEY_LOCAL_DOWNLOAD_QUEUE,null);
        }
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed.
     */
    private List<AliDownloadParam> getLocalDownloadList() {
        String jsonString = AppPreferences.getInstance().getString(KEY_LOCAL_DOWNLOAD_QUEUE);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {

           return JsonUtil.fromJsonList(jsonString,AliDownloadParam.class);
        }catch (Exception e) {
            LogUtils.logError(TAG, "getLocalDownloadList  Exception files e " + e);
        }
        return null;
    }

    /**
     * Null, empty or "homeApp" is not a patch; any other id gets its own directory under
     * patchDir.
     */
    private boolean isPatch(String webAppId) {
        if (TextUtils.isEmpty(webAppId)||webAppId.equals("homeApp")) {
            return false;
        }
        return true;
    }

    /**
     * Removing a pending checkRunnable before posting means repeated calls schedule only one
     * restore.
     */
    public void checkDownloadQueue() {
        safeDispatchHandler.removeCallbacks(checkRunnable);
        safeDispatchHandler.post(checkRunnable);

    }

    Runnable  checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Each stored param is re-added with isLocal true, so the stored queue is not
            // rewritten during the restore; the first add starts downloading if the service is
            // idle.
            List<AliDownloadParam> aliDownloadParams = getLocalDownloadList();
            if (aliDownloadParams!=null&&aliDownloadParams.size()>0) {
                for (AliDownloadParam params: aliDownloadParams) {
                    addToDownloadQueue(params,true);
                }
            }
        }
    };


    /**
     * Clears the in-memory queue and cache and cancels the current OSS task; the stored queue and
     * completed list in AppPreferences are not rewritten, so checkDownloadQueue can later rebuild
     * the queue from the last saved snapshot.
     */
    public void release() {
        resetRequestTimes();
        cancelTask();
        if(downloadQueue!=null){
            downloadQueue.clear();
        }
        if (downloadCache!=null) {
            downloadCache.clear();
        }
    }

}
