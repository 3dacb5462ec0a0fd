/*
 * Hosts the now-playing web page: it reads a JSON "weburl" extra into a UrlBean, records the raw
 * string and its params in DataManager, loads the parsed url into the inherited WebView and tells
 * the music service which page is playing. onNewIntent repeats these steps when the existing
 * instance is brought forward, but passes the params to the loaded page through jsInterface
 * instead of reloading it. Back walks WebView history and, once none is left, sends the whole task
 * to the background rather than finishing. While this screen is up WindowShowService is stopped,
 * and overlay-permission requests broadcast to it are answered here.
 */
package com.priterel.nowbook.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

import com.priterel.nowbook.R;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.htmlupdate.SwitchManager;
import com.priterel.nowbook.js.WebViewSettingHelp;
import com.priterel.nowbook.model.UrlBean;
import com.priterel.nowbook.utils.ClientUtils;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.NetworkUtils;
import com.priterel.nowbook.utils.ToastUtils;
import com.priterel.nowbook.window.OverlayPermissionChecker;
import com.priterel.nowbook.window.WindowShowService;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 首页的可播放音频的Activity
 */
public class MusicNowingActivity extends BaseWebActivity
{
    /** WindowShowService sends this when the bubble lacks "draw over other apps": ask for it. */
    private final BroadcastReceiver overlayPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs only between the registration in onCreate and the unregistration in onDestroy;
            // the outcome of the request comes back through onActivityResult.
            OverlayPermissionChecker.requestPermission(MusicNowingActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        // Registered early in onCreate so a broadcast sent while the page loads is caught;
        // onDestroy must unregister it.
        registerReceiver(overlayPermissionReceiver, new IntentFilter("window_broad_cast"));
        Intent intent = getIntent();
        LogUtils.logDebug("MusicNowingActivity", "WebActivity onCreate");
        String target = intent.getStringExtra("weburl");
        DataManager.getInstance().setCurrentSource(target);

        // Starts from a fresh bean so urlBean.params can still be read below if JSON parsing
        // throws; url then keeps whatever value it already had.
        UrlBean urlBean = new UrlBean();
        try {
            urlBean = JsonUtil.fromJson(target, UrlBean.class);
            url = urlBean.url;
        } catch (Exception e) {

        }

        LogUtils.logInfo("MusicNowingActivity", "NOWING urlBean.params-->" + urlBean.params);
        DataManager.getInstance().setPayload(urlBean.params);


        setupScrollListener();

        settingHelp = new WebViewSettingHelp(webView, this, titleFragment);

        refreshLayout = findViewById(R.id.ptr_frame_layout);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the web content is scrolled to its top and the
                // inherited refreshEnabled flag is set.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && refreshEnabled;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh itself is left to the page through jsInterface, which must be set by
                // initJavaScriptInterface below before a pull can begin.
                jsInterface.refreshCallBack();
            }
        });

        progressBar.setVisibility(View.GONE);

        settingHelp.doWebViewSetting();

        initJavaScriptInterface();

        // The JSON holds a raw url; ClientUtils turns it into the address actually loaded, and
        // both forms are logged below.
        String newUrl = ClientUtils.parseUrl(url);
        webView.loadUrl(newUrl);



        LogUtils.logInfo("MusicNowingActivity", "webUrl : " + url);
        LogUtils.logInfo("MusicNowingActivity", "resultUrl : " + newUrl);

        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showCenterToast("本地無可用網絡，請檢查網絡設置");
        }
        // The music service gets the whole JSON extra, not the parsed url, and nothing is sent
        // while BasicConfig has no service.
        forwardUrl(target);
        SwitchManager.getInstance().setEnabled(true);

        // The floating window service is stopped each time this screen is created or brought
        // forward.
        stopService(new Intent(MusicNowingActivity.this, WindowShowService.class));
        DataManager.getInstance().setReloadRequired(false);
        DataManager.getInstance().setNowPlayingOpened(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // When this extra is true the page receives null instead of the new params.
        boolean returnedFromPage = intent.getBooleanExtra("EXTRA_PARAM3", false);

        // Puts the root layout back to match_parent in both directions each time the instance is
        // reused.
        fillRootLayout();

        String target = intent.getStringExtra("weburl");
        DataManager.getInstance().setCurrentSource(target);
        DataManager.getInstance().setReloadRequired(false);
        UrlBean urlBean = new UrlBean();
        try {
            urlBean = JsonUtil.fromJson(target, UrlBean.class);
            // Unlike onCreate, url is stored already passed through ClientUtils, and it is not
            // reloaded; the page only gets the params.
            url = ClientUtils.parseUrl(urlBean.url);
        } catch (Exception e) {
        }
        DataManager.getInstance().setPayload(urlBean.params);

        // Skipped when the JavaScript bridge is not set up, so the params then live only in
        // DataManager.
        if (jsInterface != null) {
            if (returnedFromPage) {
                jsInterface.dataTransmission(null);
            } else {
                String jsonUrl = JsonUtil.toJson(urlBean.params);
                jsInterface.dataTransmission(jsonUrl);
            }
        }

        LogUtils.logInfo("MusicNowingActivity", "onNewIntent -->" + url);
        forwardUrl(target);
        SwitchManager.getInstance().setEnabled(true);
        stopService(new Intent(MusicNowingActivity.this, WindowShowService.class));
    }

    private void forwardUrl(String url) {
        if (BasicConfig.getInstance().getMusicService() != null) {
            BasicConfig.getInstance().getMusicService().setNowPlayingPage(url);
        }
    }

    /**
     *
     * @return false: do default back action, true: handled
     */
    @Override
    protected boolean handleBackClick() {
        boolean exitApp = false;
        // Going back needs a non-empty current url, a WebView that can go back and a history index
        // of at least 1; any other case counts as leaving.
        if (!TextUtils.isEmpty(webView.getUrl()) && webView.canGoBack()) {
            //检测当前是否为history页面
            WebBackForwardList historyList = webView.copyBackForwardList();
            if ((historyList != null && historyList.getCurrentIndex() >= 1)) {
                webView.goBack();
            } else {
                exitApp = true;
            }
        } else {
            exitApp = true;
        }
        LogUtils.logInfo("MusicNowingActivity", "mActivity : " + activity);
        if (exitApp) {
            DataManager.getInstance().setReloadRequired(true);
            // The task goes to the background instead of finishing, so this activity and its page
            // stay alive; reloadRequired is set to true, the reverse of what onCreate and
            // onNewIntent set.
            moveTaskToBack(true);
            overridePendingTransition(R.anim.activity_notmove, R.anim.push_bottom_out);
            return true;
        }
        // Both branches return true, so every back press counts as handled.
        return true;
    }

    private void fillRootLayout() {
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rootLayout.setLayoutParams(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // handleBackClick always returns true, so for the back key this returns false
                // before super.onKeyDown is reached and the default back handling is not started.
                if (handleBackClick()) {
                    return false;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets OverlayPermissionChecker complete the permission request made from the broadcast
        // receiver above.
        OverlayPermissionChecker.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logInfo("MusicNowingActivity", "onResume -->");
    }

    protected void onPause() {
        super.onPause();
        LogUtils.logInfo("MusicNowingActivity", "onPause -->");

    }

    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(overlayPermissionReceiver);
        LogUtils.logInfo("MusicNowingActivity", "onDestroy -->");
    }

}
