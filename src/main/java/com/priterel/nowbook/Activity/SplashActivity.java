/*
 * Runs the launch screen: it applies the saved language choice, reads push-notification extras,
 * works out whether this is a first start, and asks HtmlUpdateManager to refresh the local web
 * bundle. Success and failure both lead to proceedAfterLoad, which picks the base path for web
 * files, then shows the guide pages, a launch ad or a three-second wait, each ending in enterMain.
 * enterMain opens the main screen, passing push data on when present, and finishes this activity.
 * The static setMainTabData builds the bottom navigation from config.json under the base path,
 * falling back to BottomInfo.fetchData when that file is missing or unusable.
 */
package com.priterel.nowbook.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priterel.nowbook.FileMd5Service;
import com.priterel.nowbook.R;
import com.priterel.nowbook.ad.AdController;
import com.priterel.nowbook.ad.AdView;
import com.priterel.nowbook.htmlupdate.AppConfig;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.htmlupdate.HtmlUpdateManager;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.imageload.ImageManager;
import com.priterel.nowbook.listener.ResponseListener;
import com.priterel.nowbook.model.LaunchImageEntity;
import com.priterel.nowbook.model.navigationbar.BottomInfo;
import com.priterel.nowbook.model.navigationbar.MenuInfo;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.ClientUtils;
import com.priterel.nowbook.utils.FileUtil;
import com.priterel.nowbook.utils.IntentUtil;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.Md5Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏页
 */
public class SplashActivity extends Activity
{
    public static final String KEY_FIRSRT_START = "KEY_FIRSRT_START";
    private static final String KEY_VERSION_CODE = "KEY_VERSION_CODE";
    private static final String KEY_GUIDE_SHOW_MD5 = "KEY_GUIDE_SHOW_MD5";
    /**
     * Set in onCreate; the static setMainTabData and the guide adapter use it, so setMainTabData
     * needs a SplashActivity to have been created first.
     */
    private static Context appContext;
    private Handler handler;
    private ViewPager viewPager;
    private boolean firstStart;
    private AdView adView;

    private String pushUrl;
    /**
     * Stays -1 unless the activity was opened through the notification action.
     */
    private int notificationType = -1;

    private static final String TAG = "SplashActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        appContext = this;
        handler = new Handler();
        loadLanguageConfig();
        initViews();
        parseIntent();
    }

    private void loadLanguageConfig()
    {
        // The saved value is a JSON object. Example: {"lang":"zh-hk"} sets the flag to false, any
        // other lang value such as "en" sets it to true, and an empty string or an object without
        // "lang" also gives false. Malformed JSON is only printed, leaving the flag as it was.
        String content = AppPreferences.getInstance().getString("lang");
        if (TextUtils.isEmpty(content)) {
            DataManager.getInstance().setZhLanguage(false);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("lang")) {
                    String lang = jsonObject.getString("lang");
                    if (lang.equals("zh-hk")) {
                        DataManager.getInstance().setZhLanguage(false);
                    } else {
                        DataManager.getInstance().setZhLanguage(true);
                    }
                } else {
                    DataManager.getInstance().setZhLanguage(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        adView = findViewById(R.id.adview);
        viewPager = findViewById(R.id.host_viewpager);
    }

    /**
     * 显示引导页
     */
    private void showGuidePages() {
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAdapter(new GuidePageAdapter());
        // Writes the current guide hash, which isGuideChanged compares against on later launches.
        AppPreferences.getInstance().putString(KEY_GUIDE_SHOW_MD5, computeGuideMd5());
    }

    private void parseIntent()
    {
        Intent intent = getIntent();
        LogUtils.logInfo(TAG, "intent.getAction() : " + intent.getAction());
        if ("com.priterel.nowbook_notification".equals(intent.getAction())) {
            // The notification must carry "type" as a numeric string; Integer.parseInt throws
            // NumberFormatException for a missing or non-numeric value.
            notificationType = Integer.parseInt(intent.getStringExtra("type"));
            pushUrl = intent.getStringExtra("urlWithParams");
            LogUtils.logInfo(TAG, "intent.getAction()11 type: " + intent.getStringExtra("type"));
            LogUtils.logInfo(TAG, "intent.getAction()22 urlWithParams: " + pushUrl);
        }

        // The || short-circuits: checkNewVersion, which also saves the current version code, runs
        // only when the stored first-start flag is false.
        firstStart = AppPreferences.getInstance().getBoolean(KEY_FIRSRT_START, true)
                || checkNewVersion();

        // Whether the bundle update succeeds or fails, launch goes on through proceedAfterLoad,
        // which then uses whichever files exist.
        HtmlUpdateManager.getInstance().updateHtml(new HtmlUpdateManager.UpdateCallback() {
            @Override
            public void onSuccess() {
                proceedAfterLoad();
            }

            @Override
            public void onFail() {
                proceedAfterLoad();
            }
        });
    }

    private void proceedAfterLoad() {
        // An unzipped bundle makes the update directory the base path and starts FileMd5Service;
        // otherwise pages come from assets and no hash service starts.
        if (ClientUtils.isUnzipExist()) {  //如果解压后的数据存在
            DataManager.getInstance().setHtmlVersionCode(AppPreferences.getInstance().getHtmlVersionCode());
            DataManager.getInstance().setBasePath(BasicConfig.getInstance().getUpdateDir().getAbsolutePath());
            startFileMd5Service();
        } else {  //Assets目录下的文件
            DataManager.getInstance().setBasePath("file:///android_asset");
        }

        // The && short-circuits, so isGuideChanged, which saves the new hash, runs only on a first
        // start; the guide pages replace both the ad and the timer, leaving the button on the last
        // page as the only way on.
        if (firstStart && isGuideChanged()) {
            showGuidePages();
        } else {
            // pickRandomAd uses what AdController already holds; the fetch in loadAdConfig below
            // runs after this choice and its callbacks only log.
            LaunchImageEntity adBean = AdController.getInstance().pickRandomAd();  //获取启动广告，有的话加载
            if (adBean != null) {
                showAd(adBean);
            } else {  //显示三秒后跳转
                // Without an ad the splash stays for 3000 ms; onDestroy removes this callback if
                // the activity goes away first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterMain();
                    }
                }, 3000);
            }
        }
        loadAdConfig();  //加载广告
        // Runs on every launch path after the base path above is set, since setMainTabData reads
        // config.json from that path.
        setMainTabData();  //设置底部导航栏
    }

    private void startFileMd5Service() {
        Intent intent = new Intent(this, FileMd5Service.class);
        startService(intent);
    }

    /**
     * 如果用主动更新的，使用最新的配置
     * 如果是初始安装就使用本地assets目录里的文件
     */
    public static void setMainTabData() {
        // Reads config.json under the base path; a null result, a null or empty tab list, or any
        // exception falls back to BottomInfo.fetchData(appContext).
        try {
            String root = DataManager.getInstance().getBasePath();
            File configFile = new File(root, "config.json");
            if (configFile.exists()) {
                BottomInfo data = JsonUtil.fromJson(FileUtil.readFile(configFile), BottomInfo.class);
                if (data == null || data.tabs == null || data.tabs.size() <= 0) {  //没有更新成功,使用默认的
                    DataManager.getInstance().setBottomInfo(BottomInfo.fetchData(appContext));
                    LogUtils.logInfo(TAG, "setMainTabData bottomInfo = " + (data == null ? " null" : data.toString()));
                } else {  //更新成功
                    for (MenuInfo tab : data.tabs) {
                        LogUtils.logInfo(TAG, "setMainTabData before menuInfo.link = " + tab.link);
                        String[] strings = tab.link.replaceFirst("#", ",,,,").split(",,,,");
                        if (strings.length == 2) { // 路径 #anchor
                            File iconSelectedFile = new File(root, strings[0]);
                            String anchor = "#" + strings[1];
                            tab.link = "file://" + iconSelectedFile.getAbsolutePath() + anchor;
                            LogUtils.logInfo(TAG, "setMainTabData after menuInfo.link = " + tab.link);
                            tab.isLocalIcon = false;

                            // Both tab icons are requested from ImageManager; the listeners only
                            // log, and the tab data is stored below without waiting for them.
                            ImageManager.getInstance().loadBitmap(BasicConfig.getInstance().getContext(), tab.iconSelected, new ResponseListener() {
                                @Override
                                public void onResponse(Object response) {
                                    LogUtils.logInfo(TAG, "setMainTabData loadImage response = " + response);
                                }
                            });
                            ImageManager.getInstance().loadBitmap(BasicConfig.getInstance().getContext(), tab.iconNormal, new ResponseListener() {
                                @Override
                                public void onResponse(Object response) {
                                    LogUtils.logInfo(TAG, "setMainTabData loadImage response = " + response);
                                }
                            });
                        }
                    }
                    DataManager.getInstance().setBottomInfo(data);
                }
            } else {  //使用本地assets目录
                DataManager.getInstance().setBottomInfo(BottomInfo.fetchData(appContext));
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "setMainTabData e = " + e);
            DataManager.getInstance().setBottomInfo(BottomInfo.fetchData(appContext));
        }
    }

    /**
     * 检查是否是新版本
     */
    private boolean checkNewVersion() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // Saves the installed versionCode on every call and returns true only when it rose.
        // Example: stored 5 and installed 6 gives true and stores 6, so the next launch gives
        // false. With nothing stored the old code is 0; if package info can't be read the current
        // code is 0 and the result is false.
        int oldVersionCode = appPreferences.getInt(KEY_VERSION_CODE, 0);
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int curVersionCode = 0;
        if (info != null) {
            curVersionCode = info.versionCode;
        }
        AppPreferences.getInstance().putInt(KEY_VERSION_CODE, curVersionCode);
        if (curVersionCode > oldVersionCode) {
            return true;
        }
        return false;
    }

    /**
     * 引导页图片是否更改过
     */
    private boolean isGuideChanged() {
        // With no saved hash the default is "", and any current hash that differs is saved before
        // returning true.
        String oldMd5Code = AppPreferences.getInstance().getString(KEY_GUIDE_SHOW_MD5, "");
        String curMd5Code = computeGuideMd5();
        LogUtils.logInfo(TAG, "oldMd5Code=" + oldMd5Code + "----curMd5Code=" + curMd5Code);
        if (oldMd5Code.equals(curMd5Code)) {
            return false;
        } else {
            AppPreferences.getInstance().putString(KEY_GUIDE_SHOW_MD5, curMd5Code);
            return true;
        }
    }

    /**
     * 计算引导图片的Md5
     */
    private String computeGuideMd5() {
        // Hashes the first guide image by writing it to the cache as a PNG and hashing that file,
        // so a changed image resource gives a different value.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.start_op2);
        String fileName = "temp_guide_1.png";
        String cacheStr = getCacheDir().getAbsolutePath() + File.separator + fileName;
        saveBitmapToCache(bitmap, fileName);

        return Md5Utils.getFilePathMd5Quietly(cacheStr);
    }

    /**
     * 将图片以PNG格式写入缓存目录
     */
    private void saveBitmapToCache(Bitmap bitmap, String pictureName) {
        try {
            File file = new File(getCacheDir(), pictureName);
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument 10 is ignored and the file holds the
                // full bitmap.
                bitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
                fos.flush();
            }
        } catch (Exception e) {
            // Errors are only printed; computeGuideMd5 then hashes whatever is at the cache path.
            e.printStackTrace();
        }
    }

    private void loadAdConfig() {
        // These callbacks only log; nothing here shows an ad or moves the launch on.
        AdController.getInstance().fetchLaunchImage(new AdController.Callback() {
            @Override
            public void onAdReady(LaunchImageEntity adBean) {
                LogUtils.logInfo(TAG, "loadAdConfig -onSuccess"
                        + "  firstUse=" + firstStart
                        + "  isAdViewVisible=" + AdController.getInstance().isAdShown());
            }

            @Override
            public void onNoAd() {
                LogUtils.logInfo(TAG, "loadAdConfig -onError");
            }
        });
    }

    private void showAd(LaunchImageEntity ad) {
        // Timeout, click and skip all call enterMain, while onAdLoaded does nothing, so leaving
        // the splash depends on one of the other three firing.
        adView.setAdViewListener(new AdView.AdViewListener() {
            @Override
            public void onAdLoaded(LaunchImageEntity adBean) {

            }

            @Override
            public void onAdTimeout(LaunchImageEntity adBean) {
                enterMain();
            }

            @Override
            public void onAdClicked(LaunchImageEntity adBean) {
                enterMain();
            }

            @Override
            public void onSkipClicked(LaunchImageEntity adBean) {
                enterMain();
            }
        });
        adView.setAdBean(ad);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes the pending three-second enterMain so it can't open the main screen after
            // this activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void enterMain() {
        // pushUrl is only set from the notification action, so its url and type go to the main
        // screen; finish keeps back from returning to the splash.
        AppConfig.getInstance().setLaunchFlag(1);
        if (!TextUtils.isEmpty(pushUrl)) {
            IntentUtil.startMainActivityWithParams(this, notificationType, pushUrl);
        } else {
            IntentUtil.startMainActivity(this);
        }
        finish();
    }

    private class GuidePageAdapter extends PagerAdapter {
        /**
         * Three guide images; the last one is built with a tap area that leaves the splash.
         */
        private final int[] guideImages = {
                R.mipmap.start_op2, R.mipmap.start_op3, R.mipmap.start_op4
        };

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are tagged with their position, so an existing page is returned instead of a
            // duplicate being added.
            View view = container.findViewWithTag(position);
            if (view == null) {
                // Every page but the last is a plain full-screen image.
                if (position < (guideImages.length - 1)) {
                    ImageView guideView = new ImageView(appContext);
                    view = guideView;
                    guideView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    guideView.setImageDrawable(
                            getResources().getDrawable(guideImages[position]));
                } else {
                    RelativeLayout relativeLayout = new RelativeLayout(appContext);
                    relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    view = relativeLayout;

                    ImageView bg_view = new ImageView(appContext);
                    bg_view.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                    bg_view.setImageDrawable(getResources().getDrawable(guideImages[position]));
                    relativeLayout.addView(bg_view,
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);


                    Button btn_in_button = new Button(appContext);
                    // The enter button is half the screen wide, a fifth high and a thirtieth of
                    // the height up from the bottom. Example: 1080x1920 gives 540x384 with a 64 px
                    // margin.
                    int buttonWidth = getScreenMetrics(appContext).widthPixels / 2;
                    int buttonHeight = getScreenMetrics(appContext).heightPixels / 5;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.bottomMargin = getScreenMetrics(appContext).heightPixels / 30;
                    btn_in_button.setLayoutParams(layoutParams);
                    relativeLayout.addView(btn_in_button, layoutParams);

                    // The transparent background leaves the button as just a tap area over the
                    // image.
                    btn_in_button.setBackgroundColor(Color.TRANSPARENT);
                    btn_in_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enterMain();
                        }
                    });
                }

                view.setTag(Integer.valueOf(position));
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View view = (View) object;
                Object tag = view.getTag();
                // Removes the view only when its tag matches the position, pairing with the tag
                // set in instantiateItem.
                if (tag instanceof Integer && ((Integer) tag).intValue() == position) {
                    container.removeView((View) object);
                }
            }
        }

        private DisplayMetrics getScreenMetrics(Context c) {
            return c.getResources().getDisplayMetrics();
        }
    }

}
