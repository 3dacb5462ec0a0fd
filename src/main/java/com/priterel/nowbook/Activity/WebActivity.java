/*
 * Hosts a web page whose address arrives in one of two JSON intent extras. The extra's params go
 * to the shared DataManager as payload; then the WebView is configured and the page loads after a
 * short delay. Back presses, from the toolbar through handleBackClick or from the hardware key
 * through onKeyDown, walk the WebView history first and close the screen once it is exhausted.
 * Whether MusicNowingActivity was in front at creation decides, on close, whether a blank page for
 * the current source is opened.
 */
package com.priterel.nowbook.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;

import com.priterel.nowbook.MyApplication;
import com.priterel.nowbook.R;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.js.WebViewSettingHelp;
import com.priterel.nowbook.model.UrlBean;
import com.priterel.nowbook.model.WebUrlBean;
import com.priterel.nowbook.utils.ClientUtils;
import com.priterel.nowbook.utils.IntentUtil;
import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.NetworkUtils;
import com.priterel.nowbook.utils.ToastUtils;

import java.util.Map;

public class WebActivity extends BaseWebActivity {
    /** Whether the now-playing page was in front when this page was opened. */
    private boolean openedFromNowPlaying;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        // Captured once during creation and read only when the screen closes in handleBackClick.
        openedFromNowPlaying = MyApplication.ActivityTracker.getCurrentActivity() instanceof MusicNowingActivity;
        Intent intent = getIntent();
        String web_new_url = intent.getStringExtra("web_new_url");
        String weburl = intent.getStringExtra("weburl");
        String webUrlStr = "";
        Object payload = null;
        // web_new_url takes precedence; weburl is used only when web_new_url is null or empty.
        if (!TextUtils.isEmpty(web_new_url)) {
            WebUrlBean webUrlBean = new WebUrlBean();
            // If parsing or URL building throws, the error is only logged and webUrlStr may stay
            // empty. When fromJson itself threw, the empty bean created above supplies the
            // payload.
            try {
                webUrlBean = JsonUtil.fromJson(web_new_url, WebUrlBean.class);
                webUrlStr = ClientUtils.buildLocalUrl(webUrlBean.webAppId, webUrlBean.webAppFragment);
                if (webUrlBean.params instanceof Map) {
                    Map map = (Map) webUrlBean.params;
                    // A present isTransWindows that is true switches pageType to 1, which hides
                    // the progress bar below. A null or non-boolean value throws here and lands in
                    // the catch.
                    if (map.containsKey("isTransWindows") && (boolean) map.get("isTransWindows")) {
                        pageType = 1;
                    }
                }
                LogUtils.logInfo("WebActivity", "WEBurlBean.params-->" + webUrlBean.params);
            } catch (Exception e) {
                LogUtils.logInfo("WebActivity", "WEBurlBean e-->" + e);
            }
            payload = webUrlBean.params;
        } else {
            UrlBean urlBean = new UrlBean();
            try {
                urlBean = JsonUtil.fromJson(weburl, UrlBean.class);
                // url is kept on the activity as well as being turned into the address to load by
                // ClientUtils.parseUrl.
                url = urlBean.url;
                if (!TextUtils.isEmpty(urlBean.toastTip)) {
                    ToastUtils.showBottomToast(urlBean.toastTip);
                }
                webUrlStr = ClientUtils.parseUrl(url);
                LogUtils.logInfo("WebActivity", "urlBean.params-->" + urlBean.params);
            } catch (Exception e) {
                LogUtils.logInfo("WebActivity", "urlBean.UrlBean e-->" + e);
            }
            payload = urlBean.params;
        }
        //设置载荷
        DataManager.getInstance().setPayload(payload);

        // The payload is already stored in DataManager ahead of the WebView setup and load;
        // pageType 1, set only through isTransWindows, hides the progress bar.
        if(pageType == 1){
            progressBar.setVisibility(View.GONE);
        }else{
            progressBar.setVisibility(View.VISIBLE);
        }
        setupScrollListener();

        settingHelp = new WebViewSettingHelp(webView, this, titleFragment, progressBar);
        settingHelp.doWebViewSetting();
        initJavaScriptInterface();

        // Copied into a final local because the anonymous Runnable can capture only effectively
        // final variables, and webUrlStr is reassigned above.
        String finalWebUrlStr = webUrlStr;
        // Loading runs 150 ms later on the handler, after onCreate has returned. The network check
        // below runs at once, so its toast can appear before the load starts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(finalWebUrlStr);
            }
        }, 150);
        LogUtils.logInfo("WebActivity", "resultUrl : " + webUrlStr);
        // Only warns with a centered toast; the page load is still scheduled when offline.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showCenterToast("\u672c\u5730\u7121\u53ef\u7528\u7db2\u7d61\uff0c\u8acb\u6aa2\u67e5\u7db2\u7d61\u8a2d\u7f6e");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean handleBackClick() {
        boolean isClose = false;
        // Goes back only when the WebView has a URL, can go back, and its history index is at
        // least 1. For example, with history [A, B] at B (index 1) a press returns to A, and a
        // second press at A (index 0) closes the screen.
        if (!TextUtils.isEmpty(webView.getUrl()) && (webView.canGoBack())) {
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            if ((mWebBackForwardList != null) && (mWebBackForwardList.getCurrentIndex() >= 1)) {
                webView.goBack();
                isClose = false;
            } else {
                isClose = true;
            }
        } else {
            isClose = true;
        }
        // The closed flag is set in DataManager whether or not a blank page was opened, and always
        // before finish.
        if (isClose) {
            LogUtils.logInfo("WebActivity", "mActivity : " + activity);
            LogUtils.logInfo("WebActivity", "MyApplication.activityTracker.getCurrentActivity() : " + MyApplication.activityTracker.getCurrentActivity());
            // A blank page for the current source is opened only when this page was opened over
            // MusicNowingActivity and no reload is required.
            if (openedFromNowPlaying) {
                if (!DataManager.getInstance().isReloadRequired()) {
                    IntentUtil.openBlankPageWithFlag(this, DataManager.getInstance().getCurrentSource(), true);
                }
            }
            DataManager.getInstance().setWebPageClosed(true);
            finish();
            overridePendingTransition(R.anim.activity_notmove, R.anim.push_right_out);
        }
        // Always returns true, whether it navigated back or closed, so the press counts as
        // handled.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 改写物理按键返回的逻辑
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, and the result of handleBackClick is not used.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
