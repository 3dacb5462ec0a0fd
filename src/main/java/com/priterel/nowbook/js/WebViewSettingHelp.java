/*
 * Configures a WebView and installs its page and chrome clients, linking page events to a title
 * fragment, an optional progress bar and the hosting activity. After construction,
 * doWebViewSetting installs the clients and then enables JavaScript, caching, storage and zoom,
 * and restricts file access. The page client logs navigation, shows a toast on load errors and
 * copies the page title into the title fragment unless isHasSetTitle was set. The chrome client
 * logs console output, advances and hides the progress bar, gives the title's right container a
 * default click handler, and passes file-chooser requests to an ImagePicker registered with a
 * BaseActivity.
 */
package com.priterel.nowbook.js;

import android.app.Activity;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.priterel.nowbook.Activity.BaseActivity;
import com.priterel.nowbook.R;
import com.priterel.nowbook.htmlupdate.ImagePicker;
import com.priterel.nowbook.fragment.CommonTitleFragment;
import com.priterel.nowbook.utils.ToastUtils;
import com.priterel.nowbook.utils.LogUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 针对WebView的来设置必要的参数以及处理一些必要的callback
 */
public class WebViewSettingHelp {

    private WebView mWebView;

    private static final String TAG = "WebViewSettingHelp";
    private static final String WEB_CACHE_DIRNAME = "webViewCache";

    private Activity mActivity;

    private CommonTitleFragment titleFragment;

    private MyWebViewClient myWebViewClient;
    private MyWebChromeClient mMyWebChromeClient;

    //加载进度条，进度达到99后隐藏
    private ProgressBar mProgressBar;

    /**
     * Sets only the WebView; the activity, title fragment, progress bar and both clients stay
     * null, so setup has to go through doWebViewSetting(MyWebViewClient), which supplies both
     * clients.
     */
    public WebViewSettingHelp(WebView webView) {
        mWebView = webView;
    }

    /**
     * Without a progress bar, onProgressChanged only logs.
     */
    public WebViewSettingHelp(WebView webView, Activity activity, CommonTitleFragment titleFragment) {
        mWebView = webView;
        mActivity = activity;
        myWebViewClient = new MyWebViewClient();
        mMyWebChromeClient = new MyWebChromeClient();
        this.titleFragment = titleFragment;
        mProgressBar = null;
    }


    public WebViewSettingHelp(WebView webView, Activity activity, CommonTitleFragment titleFragment, ProgressBar progressBar) {
        mWebView = webView;
        mActivity = activity;
        myWebViewClient = new MyWebViewClient();
        mMyWebChromeClient = new MyWebChromeClient();
        this.titleFragment = titleFragment;
        mProgressBar = progressBar;
    }

    /**
     * 设置默认的client
     */
    public void doWebViewSetting() {
        // Installs the stored clients, then applies the settings; call it after construction and
        // before loading a page so that the first load already uses them.
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.setWebChromeClient(mMyWebChromeClient);
        applyWebViewFeature();
    }


    /**
     * Replaces the page client with the caller's and creates a fresh chrome client, dropping any
     * earlier one, before running the default setup.
     */
    public void doWebViewSetting(MyWebViewClient webviewClient) {
        myWebViewClient = webviewClient;
        mMyWebChromeClient = new MyWebChromeClient();
        doWebViewSetting();
    }


    /**
     * apply html5 feature for browser
     */
    private void applyWebViewFeature() {
        // With no WebView there is nothing to configure, so setCacheMode is skipped as well.
        if (mWebView == null) return;
        //enable JS
        mWebView.getSettings().setJavaScriptEnabled(true);

        setCacheMode();

        //使用最高的渲染优先级
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Lays the page out at its own viewport width and then zooms out so that the whole width
        // fits the view.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        //安卓WebView设置支持ZOOM
        mWebView.getSettings().setSupportZoom(true);
        //安卓设置展示出放大缩小图标
        mWebView.getSettings().setBuiltInZoomControls(true);
        //安卓设置隐藏缩放控件
        mWebView.getSettings().setDisplayZoomControls(false);

        //安卓WebView的字体缩放
        mWebView.getSettings().setTextZoom(100);

        //安卓WebView解决图片不能自适应大小
        mWebView.getSettings().setUseWideViewPort(true);

        //允许WebView访问本地文件
        mWebView.getSettings().setAllowFileAccess(true);
        // Pages loaded from file URLs get no access to other file URLs or to other origins,
        // although the WebView itself may still load files.
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);

        // On API 16 and later the universal-access flag is cleared a second time through
        // reflection; each of the four reflective failures is only printed, so the settings above
        // stay in place.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = mWebView.getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(mWebView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void setCacheMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        }

        // 启用应用缓存
        mWebView.getSettings().setAppCacheEnabled(true);

        // The cache path needs a Context, so with no activity the app cache is enabled without a
        // path; with an activity the path is the files directory plus the separator and
        // webViewCache, for example <files dir>/webViewCache.
        if (mActivity != null) {
            // 设置应用缓存路径
            String appCachePath = mActivity.getFilesDir().getAbsolutePath() + File.separator + WEB_CACHE_DIRNAME;
            mWebView.getSettings().setAppCachePath(appCachePath);
        }

        // LocalStorage
        mWebView.getSettings().setDomStorageEnabled(true);

        // 启用 Web SQL 数据库存储
        mWebView.getSettings().setDatabaseEnabled(true);
    }

    private int rightTitleId;

    public void setRightTitle(int id) {
        this.rightTitleId = id;
    }

    //WebView里如果已经有title就不要在替换了
    private boolean isHasSetTitle = false;

    public boolean isHasSetTitle() {
        return isHasSetTitle;
    }

    /**
     * Once this is true, onPageFinished stops copying the page title into the title fragment.
     */
    public void setHasSetTitle(boolean hasSetTitle) {
        isHasSetTitle = hasSetTitle;
    }

    /**
     * 自定义的WebViewClient
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtils.logVerbose(TAG, "WebViewClient shouldOverrideUrlLoading webView =" + webView + ",---url = " + url);
            return super.shouldOverrideUrlLoading(webView, url);
        }

        /**
         * Logs the code, description and failing URL, and shows a centered toast on every call
         * without calling the default handler.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.logInfo(TAG, "WebViewClient onReceivedError failingUrl = " + failingUrl + " errorCode = " + errorCode + " description = " + description);
            ToastUtils.showCenteredMessage("加载出错，请稍后再试");
        }

        /**
         * Runs after the default handler; a title containing "index.html" is shown as blank, so
         * "app/index.html" gives "" while "News" is shown as is, and a null title or a missing
         * fragment changes nothing.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (isHasSetTitle()) {
                return;
            }
            String title = webView.getTitle();
            LogUtils.logInfo(TAG, "onPageFinished, title = " + title);
            if (title != null && titleFragment != null) {
                if (title.contains("index.html")) {
                    titleFragment.setTitle("");
                } else {
                    titleFragment.setTitle(title);
                }
            }
        }

        /**
         * Defers to the default WebViewClient handling, which cancels the load on an SSL error.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Looks up the fragment's listener at click time, so a listener set later still receives the
     * click; with no fragment or no listener the click is dropped.
     */
    private View.OnClickListener rightTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (titleFragment != null && titleFragment.getListener() != null) {
                titleFragment.getListener().onCommonTitleRightClicked(v);
            }
        }
    };

    /**
     * 自定义的WebChromeClient
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        /**
         * Logs the text, line number and level of each console message, then lets the default
         * decide whether the message counts as handled.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LogUtils.logVerbose(TAG, "javascript console:" + consoleMessage.message() + ",lineNumber=" + consoleMessage.lineNumber() + ",messageLevel=" + consoleMessage.messageLevel());
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * Runs for each received title; until the fragment's view exists no listener is set, and
         * later titles try again.
         */
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            LogUtils.logInfo(TAG, "onReceivedTitle, title = " + s);
            super.onReceivedTitle(webView, s);
            if (titleFragment != null && titleFragment.getView() != null
                    && !titleFragment.getView().findViewById(R.id.right_container).hasOnClickListeners()) {
                // Only a default: a listener that the page set stays.
                titleFragment.setRightContainerClickListener(rightTitleClickListener);
            }
        }

        /**
         * 获取网页加载进度
         *
         * @param webView:  WebView 组件
         * @param newProgress: 新加载的进度
         */
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Values 99 and 100 hide the bar, while 42 only moves it; nothing here shows the bar
            // again, so a later load in the same view reports progress on a hidden bar.
            LogUtils.logInfo(TAG, "onProgressChanged, newProgress = " + newProgress);

            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                if (newProgress >= 99) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        // 选择文件（多个Uri回调）
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Each request builds a new ImagePicker, registers it as the BaseActivity's result
            // handler and hands it the WebView's Uri array callback.
            if (mActivity != null && mActivity instanceof BaseActivity) {
                ImagePicker imagePicker = new ImagePicker(mActivity);
                ((BaseActivity) (mActivity)).setResultHandler(imagePicker);
                imagePicker.setUriArrayCallback(filePathCallback);
                imagePicker.setCallback(new ImagePicker.PickerCallback() {
                    // The picker callback only logs the picked URL; failure, cancel and empty
                    // results do nothing here.
                    @Override
                    public void onSuccess(String picUrl) {
                            LogUtils.logInfo(TAG, "mActivity picUrl : " + picUrl);
                    }

                    @Override
                    public void onFail(String errorMsg) {

                    }

                    @Override
                    public void onCancel() {
                    }

                    public void onEmpty() {

                    }
                });
            }

            // Returning true tells WebView the picker answers the callback; without one the
            // WebView handles the request itself.
            return mActivity instanceof BaseActivity;
        }

        // 选择文件（单个Uri回调）
        public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {
            if (mActivity != null && mActivity instanceof BaseActivity) {
                ImagePicker imagePicker = new ImagePicker(mActivity);
                ((BaseActivity) (mActivity)).setResultHandler(imagePicker);
                imagePicker.setUriCallback(uploadMsgs);
                imagePicker.setCallback(new ImagePicker.PickerCallback() {
                    @Override
                    public void onSuccess(String picUrl) {
                        LogUtils.logInfo(TAG, "mActivity picUrl : " + picUrl);
                    }

                    @Override
                    public void onFail(String errorMsg) {

                    }

                    @Override
                    public void onCancel() {
                    }

                    public void onEmpty() {

                    }
                });
            } else {
                // Answers the pending upload with null when no picker can take it.
                uploadMsgs.onReceiveValue(null);
            }
        }

    }

}
