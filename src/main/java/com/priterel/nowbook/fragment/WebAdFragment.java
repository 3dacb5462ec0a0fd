/*
 * Hosts ad content in a rounded-corner WebView and loads either a url or a raw HTML string,
 * depending on the load type. newInstance stores the text and load type as arguments and keeps the
 * touch callback in a static field. onCreate reads the arguments; onCreateView inflates the layout
 * and runs setupWebView, which binds the view, applies the shared WebView settings, installs the
 * JavaScript bridge, loads the content and wires touches to the callback. uiDelegate answers the
 * bridge's UI requests with no-ops. onResume hands a pending payload to the page, and onDestroy
 * clears the handler and destroys the WebView.
 */
package com.priterel.nowbook.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.priterel.nowbook.R;
import com.priterel.nowbook.htmlupdate.DataManager;
import com.priterel.nowbook.js.JavaScriptInterface;
import com.priterel.nowbook.js.UIDelegate;
import com.priterel.nowbook.js.WebViewSettingHelp;
import com.priterel.nowbook.utils.DisplayUtils;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.NetworkUtils;
import com.priterel.nowbook.utils.ToastUtils;
import com.priterel.nowbook.view.CornerWebView;

import java.lang.ref.WeakReference;

public class WebAdFragment extends BaseFragment {
	private final String TAG = "BaseWebFragment";
	protected CornerWebView webView;
	protected WebViewSettingHelp settingHelper;
	protected JavaScriptInterface jsInterface = null;
	protected Context context;
	protected WeakHandler handler = new WeakHandler(this);
	/**
	 * Every method here is empty and getSearchText returns null. Page calls that would change the
	 * toolbar, search or navigation UI therefore have no effect in this fragment.
	 */
	public UIDelegate uiDelegate = new UIDelegate() {

		@Override
		public void delegateRefreshEnable(boolean enable) {

		}

		@Override
		public void reportDialogCancel() {

		}

		@Override
		public void reportDialogSure() {

		}

		@Override
		public void setRightTextColor(String color) {
		}

		@Override
		public void refreshComplete() {

		}

		@Override
		public void startRefresh() {

		}

		@Override
		public void setRightText(String text) {
            
		}

		@Override
		public void hideNavigation() {
		}
    
		@Override
		public void showNavigation() {
			
		}

		@Override
		public void navigationColor(String color) {
            
		}
    
		@Override
		public void changeTab(int index) {
		}


		@Override
		public void showSignInIcon() {
            

		}

		@Override
		public void hideToolbar() {

		}

		@Override
		public void setLeftItemVisible(boolean visible) {
		}

		@Override
		public void showRightItem(String title) {
		}

		@Override
		public void hideRightItem() {
			
		}
    
		@Override
		public void showTitleBar() {
			
		}


		@Override
		public void hideTitleBar() {
			
		}
    
		@Override
		public void setPlayBarVisible(boolean isVisible, int number) {
			
		}

		@Override
		public void setSearchHint(String hint) {
            
		}

		@Override
		public String getSearchText() {
			return null;
		}

		@Override
		public void showSearchView() {
			
		}
    
		@Override
		public void hideSearchView() {
			
		}


		@Override
		public void showToolbar(String title) {
		}


		@Override
		public void showShareIcon() {
			
		}

		@Override
		public void showBookmarksIcon(boolean isBookmarked) {
			
		}
    
		@Override
		public void showSearchIcon() {
            
		}

		@Override
		public void showScanIcon() {
			
		}
    
		@Override
		public void showMessageIcon(String text) {
			
		}

		@Override
		public void showCollectIcon(int counterNumber) {
            
		}

		@Override
		public void navigationTitle(String title) {
            
		}

		@Override
		public void navigationTitleColor(String color) {
            
		}
	};
	private String webUrl;
	private int loadType;
	/**
	 * This field is static, so each newInstance call replaces it for all instances, including ones
	 * restored after recreation.
	 */
	private static  View.OnClickListener touchListener;

	public static WebAdFragment newInstance(String mUrl, int loadType, View.OnClickListener mListener) {
		touchListener = mListener;
		WebAdFragment mFragment = new WebAdFragment();
		final Bundle mBundle = new Bundle();
		mBundle.putString("WEB_URL", mUrl);
		mBundle.putInt("EXTRA_LOAD_TYPE",loadType);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle mArguments = getArguments();
		if (mArguments != null) {
			webUrl = mArguments.getString("WEB_URL");
			loadType = mArguments.getInt("EXTRA_LOAD_TYPE");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View mView = inflater.inflate(R.layout.layout_js_web_ad_fragment, container, false);
		setupWebView(mView, savedInstanceState);
		return mView;
	}

	public void setupWebView(View view, Bundle savedInstanceState) {
		context = getActivity();
		bindViews(view);

		settingHelper = new WebViewSettingHelp(webView, getActivity(), null);
		settingHelper.doWebViewSetting();

		initJsInterface();
		// For type 1 the markup is loaded as UTF-8 HTML with a null base url. Any other value is
		// treated as an address.
		if(loadType == 1){
			// 类型 1：webUrl 中是 HTML 内容
			webView.loadDataWithBaseURL(null, webUrl,"text/html", "utf-8", null);
		}else{
			webView.loadUrl(webUrl);
		}

		// Every touch on the page is reported to the static callback, with the WebView passed as
		// the clicked view. WebAdDialogFragment uses this to report the ad click and dismiss.
		webView.setOnTouchScreenListener(new CornerWebView.OnTouchScreenListener() {

			@Override
			public void onTouchScreen() {
				LogUtils.logInfo(TAG, "mWebVie onTouchScreen--->");
				if(touchListener != null){
					touchListener.onClick(webView);
				}
			}
		});
		LogUtils.logInfo(TAG, "webUrl : " + webUrl);
		// Loading still starts without a network; the user only gets a centered toast about it.
		if (!NetworkUtils.isNetworkConnected(context))
			ToastUtils.showCenterToast("本地無可用網絡，請檢查網絡設置");
	}

	@Override
	public void onDestroy() {
		// Pending messages are removed before the WebView is destroyed. The field is then nulled
		// so the destroyed view is not used again.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	/**
	 * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive.
	 * No message codes are handled.
	 */
	private static class WeakHandler extends Handler {
		WeakReference<WebAdFragment> fragmentRef;

		WeakHandler(WebAdFragment mFragment) {
			fragmentRef = new WeakReference<>(mFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		}
	}

	private void bindViews(View view) {
		webView = view.findViewById(R.id.web_content);
		// Converts three dp values to pixels for the CornerWebView's corner setup.
		webView.setRadius(DisplayUtils.getInstance().dpToPx(280), DisplayUtils.getInstance().dpToPx(360), DisplayUtils.getInstance().dpToPx(12));
		// On Lollipop and later, compatibility mode lets a secure page load some insecure
		// subresources, such as images, instead of blocking all of them.
		if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		LogUtils.logInfo(TAG, "WebActivity onCreateView url = %s" + webUrl);
	}

	protected void initJsInterface() {
		LogUtils.logInfo(TAG, "WebActivity initJavaScriptInterface -->");
		// The guard keeps a repeated call from adding a second bridge. The page reaches the bridge
		// as the JavaScript object named native.
		if (jsInterface == null && webView != null) {
			// 绑定java脚本接口
			jsInterface = new JavaScriptInterface(this, webView, uiDelegate);
			jsInterface.setCurrentFragment(this);
			webView.addJavascriptInterface(jsInterface, "native");
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// When another window has closed, its payload is passed to the page once and then cleared.
		// A null payload arrives as the string "null" because of the string concatenation.
		if (DataManager.getInstance().isWindowClosed()
				&& jsInterface != null) {
			jsInterface.prevWindowsParams("" + DataManager.getInstance().getPayloadExtra());
			DataManager.getInstance().setPayloadExtra(null);
			DataManager.getInstance().setWindowClosed(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}



}
