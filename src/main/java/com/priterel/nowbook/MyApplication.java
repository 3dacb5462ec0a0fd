/*
 * Sets up the application on creation: it fixes the storage directories, initializes key-value
 * storage, image loading, sharing, sign-in and analytics, installs a crash logger, and starts and
 * binds the music service, publishing its instance to BasicConfig. An ActivityTracker registered
 * for lifecycle callbacks keeps lists of alive and visible activities. It starts the
 * floating-window service when a regular activity becomes visible, and stops it when the
 * music-playing or lock-screen activity starts or when no activity remains visible. The static
 * tracker also lets finishAllActivities close every alive activity.
 */
package com.priterel.nowbook;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.priterel.nowbook.Activity.LockScreenActivity;
import com.priterel.nowbook.Activity.MusicNowingActivity;
import com.priterel.nowbook.htmlupdate.LoginManager;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.utils.EmptyUtils;
import com.priterel.nowbook.utils.FileLogger;
import com.priterel.nowbook.utils.NetworkChecker;
import com.priterel.nowbook.utils.StoragePaths;
import com.priterel.nowbook.window.WindowShowService;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends MultiDexApplication {
    public MyMusicService musicService;
    public static final String pushSecret = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // BasicConfig receives the context before any of its other setters or collectDeviceInfo
        // are called in this method.
        BasicConfig.getInstance().setContext(getApplicationContext());
        MMKV.initialize(this);
        activityTracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(activityTracker);
        startMusicService();

        initAppConfig();
        installCrashHandler(); //全局异常捕捉器
        initImageLoader();//初始化ImageLoader配置文件
        MobSDK.init(this); //初始化shareSDK
        LoginManager.initGoogleSignIn(this);
        BasicConfig.getInstance().collectDeviceInfo();
        initUmeng();
    }

    @Override
    public void attachBaseContext(Context base) {
        // Runs in attachBaseContext so that classes in secondary dex files can already be loaded
        // when onCreate runs.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }

    private void initUmeng() {
        UMConfigure.init(this,"YOUR_UMENG_APPKEY"
                ,"Google", UMConfigure.DEVICE_TYPE_PHONE, pushSecret);
        UMConfigure.setLogEnabled(true);
    }

    /**
     * 初始化ImageLoader图片加载配置
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new BaseImageDownloader(this){
                    NetworkChecker networkChecker = NetworkChecker.getInstance(MyApplication.this);
                    @Override
                    protected InputStream getStreamFromNetwork(String url, Object extra) throws IOException {
                        // With no network reported, the download fails at once with an IOException
                        // instead of opening a connection.
                        if (!networkChecker.isNetworkAvailable()) throw new IOException();
                        return super.getStreamFromNetwork(url, extra);
                    }
                })
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public void startMusicService() {
        Intent intent = new Intent(this, MyMusicService.class);
        // From Android O on, startForegroundService is used, and the started service must then
        // call startForeground within a short time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        // Because the service was also started, it keeps running independently of this binding;
        // the binder arrives later through musicConnection.
        bindService(intent, musicConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a LocalBinder yields the service instance; any other binder leaves musicService
            // unchanged.
            if (service instanceof MyMusicService.LocalBinder) {
                musicService = ((MyMusicService.LocalBinder) service).getService();
                BasicConfig.getInstance().setMusicService(musicService);
                FileLogger.logInfo("musicService", "" + musicService);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both the field and BasicConfig's copy lets callers detect the lost
            // connection through null.
            musicService = null;
            BasicConfig.getInstance().setMusicService(musicService);
        }
    };

    private void initAppConfig() {
        // The temp dir is a bare name; every other directory comes from a StoragePaths constant.
        BasicConfig.getInstance().setTempDir("nowbook");
        BasicConfig.getInstance().setLogDir(StoragePaths.LOG_PATH);
        BasicConfig.getInstance().setConfigDir(StoragePaths.CONFIG_PATH);
        BasicConfig.getInstance().setAudioDir(StoragePaths.AUDIO_PATH);
        BasicConfig.getInstance().setVideoDir(StoragePaths.VIDEO_PATH);
        BasicConfig.getInstance().setImageDir(StoragePaths.IMAGE_PATH);
        BasicConfig.getInstance().setDownloadDir(StoragePaths.DOWNLOAD_PATH);
        BasicConfig.getInstance().setPluginDir(StoragePaths.PLUGIN_PATH);
        BasicConfig.getInstance().setUpdateDir(StoragePaths.HTML_PATH);
        BasicConfig.getInstance().setEpubDir(StoragePaths.EPUB_PATH);
        BasicConfig.getInstance().setPatchDir(StoragePaths.PATCH_PATH);
    }

    /**
     * Created when the class loads, so its constructor captures whatever default handler existed
     * before installCrashHandler replaces it with this one.
     */
    private static CrashHandler crashHandler = new CrashHandler();
    static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultHandler;
        public CrashHandler() {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // The stack trace is rendered into one string so the whole trace goes into a single
            // error log entry; the crash is then handed to the earlier default handler, so the
            // normal crash behaviour still follows.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);//生成字符形式的异常消息
            e.printStackTrace(pw);
            String info = sw.toString();
            pw.close();
            FileLogger.logError("error","" + info);
            defaultHandler.uncaughtException(t, e);
        }
    }
    public static void installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * Does nothing if called before onCreate has created the tracker.
     */
    public static void finishAllActivities() {
        if (activityTracker != null) {
            activityTracker.finishAliveActivities();
        }
    }

    /**
     * Static so that finishAllActivities works without an application instance; it is assigned
     * once in onCreate.
     */
    public static ActivityTracker activityTracker;

    /**
     * Callbacks arrive on the main thread. aliveActivities keeps created, not yet destroyed
     * activities in creation order. visibleActivities keeps started, not yet stopped ones.
     * currentActivity is the last resumed one until it stops.
     */
    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks{

        List<Activity> visibleActivities = new LinkedList<>();
        List<Activity> aliveActivities = new LinkedList<>();

        public static Activity currentActivity;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            aliveActivities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            visibleActivities.add(activity);
            // The activity is added before the state change, so hasVisibleActivity is already true
            // for it.
            onActivityStateChanged(1, activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrentActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Removal comes first so the stop of the last visible activity takes the background
            // branch. Example: only A is visible; A stops, visibleActivities becomes empty, and
            // WindowShowService is stopped.
            visibleActivities.remove(activity);
            // Cleared only when the stopping activity is the one last resumed; a newer resumed
            // activity is kept.
            if (getCurrentActivity() == activity) {
                setCurrentActivity(null);
            }
            onActivityStateChanged(2, activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // After removal, logs each remaining alive activity plus the first visible and the
            // last alive ones.
            aliveActivities.remove(activity);

            for (Activity activity1 : aliveActivities) {
                FileLogger.logInfo("MyApplication", "onActivityChanged is activity222 : " + activity1);
            }
            FileLogger.logInfo("MyApplication", "onActivityChanged is activity333 : " + getFirstVisibleActivity());
            FileLogger.logInfo("MyApplication", "onActivityChanged is activity444 : " + getLastAliveActivity());
        }

        // type: 1 = activity started, 2 = activity stopped
        private void onActivityStateChanged(int type, Activity activity) {
            if (hasVisibleActivity()) {
                FileLogger.logInfo("MyApplication", "onActivityChanged is foreground" + activity + ", aliveActivities : " + aliveActivities.size() + ", type : " + type);
                // A stop while another activity stays visible changes nothing; only starts decide
                // the window service's state.
                if (type == 1) {
                    // The music-playing and lock-screen activities stop the floating window; any
                    // other started activity starts it, and startService on a running service only
                    // delivers another onStartCommand.
                    if (!(activity instanceof MusicNowingActivity)  && !(activity instanceof LockScreenActivity)) {
                        activity.startService(new Intent(activity, WindowShowService.class));
                    } else {
                        activity.stopService(new Intent(activity, WindowShowService.class));
                    }
                }
            } else {
                FileLogger.logInfo("MyApplication", "onActivityChanged is background");
                // With nothing visible the app is in the background, so the window service is
                // stopped through the activity that just stopped.
                activity.stopService(new Intent(activity, WindowShowService.class));
            }
            logActivityStacks();
        }

        public static Activity getCurrentActivity() {
            return ActivityTracker.currentActivity;
        }

        public static void setCurrentActivity(Activity currentActivity) {
            ActivityTracker.currentActivity = currentActivity;
        }

        /**
         * Creation appends, so this is the most recently created activity still alive. Example: A
         * then B are created and B is destroyed, which gives A. Returns null when the list is
         * empty.
         */
        public Activity getLastAliveActivity() {
            if(!EmptyUtils.isEmpty(aliveActivities)) {
                return aliveActivities.get(aliveActivities.size() - 1);
            }
            return null;
        }

        /**
         * Earliest started activity that is still visible, or null.
         */
        public Activity getFirstVisibleActivity(){
            if(!(EmptyUtils.isEmpty(visibleActivities))){
                return visibleActivities.get(0);
            }
            return null;
        }

        public boolean hasVisibleActivity(){
            return visibleActivities.size() >0;
        }

        /**
         * Each finish only requests destruction, and the list is cleared at once, so the later
         * onActivityDestroyed calls find nothing left to remove.
         */
        public void finishAliveActivities(){
            if(!EmptyUtils.isEmpty(aliveActivities)){
                for(Activity activity:aliveActivities){
                    activity.finish();
                }
                aliveActivities.clear();
            }
        }

        private void logActivityStacks(){
            if(!EmptyUtils.isEmpty(aliveActivities)){
                FileLogger.logDebug("MyApplication","aliveActivities size:%d "+aliveActivities.size());
            }
            if(!EmptyUtils.isEmpty(visibleActivities)){
                FileLogger.logDebug("MyApplication","visibleActivities size:%d"+visibleActivities.size());
            }
        }
    }


}
