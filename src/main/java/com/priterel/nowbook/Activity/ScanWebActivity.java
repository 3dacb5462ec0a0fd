/*
 * Opens a scanned address in its own web screen: the "weburl" extra is loaded as-is into the
 * inherited WebView, with the progress bar shown and pull-to-refresh handed to the page through
 * jsInterface. Back walks WebView history and finishes the activity with a slide-out once no
 * earlier entry remains.
 */
package com.priterel.nowbook.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;

import com.priterel.nowbook.R;
import com.priterel.nowbook.js.WebViewSettingHelp;
import com.priterel.nowbook.utils.NetworkUtils;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 扫码后的独立的webViewActivity
 */
public class ScanWebActivity extends BaseWebActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        LogUtils.logDebug("WebActivity", "WebActivity onCreate");
        // This extra is a plain url and is loaded unchanged, with no JSON parsing or ClientUtils
        // step.
        String newUrl = intent.getStringExtra("weburl");

        progressBar.setVisibility(View.VISIBLE);

        setupScrollListener();

        settingHelp = new WebViewSettingHelp(webView, this, titleFragment);

        refreshLayout = findViewById(R.id.ptr_frame_layout);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the content is at its top and refreshEnabled is
                // set.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && refreshEnabled;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                jsInterface.refreshCallBack();
            }
        });

        settingHelp.doWebViewSetting();

        initJavaScriptInterface();

        webView.loadUrl(newUrl);

        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showCenterToast("本地無可用網絡，請檢查網絡設置");
        }
    }

    /**
     *
     * @return false: do default back action, true: handled
     */
    @Override
    protected boolean handleBackClick() {
        boolean exitApp = false;
        // History is used only when there is a current url, the WebView can go back and the
        // history index is at least 1.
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
        if (exitApp) {
            // Leaving finishes the activity outright; the transition is set right after finish so
            // it applies to this exit.
            finish();
            overridePendingTransition(R.anim.activity_notmove, R.anim.push_right_out);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed here, whatever handleBackClick decides, so
                // super.onKeyDown never sees it.
                handleBackClick();
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

}
