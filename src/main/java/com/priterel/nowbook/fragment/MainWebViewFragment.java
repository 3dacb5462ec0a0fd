/*
 * Main web page fragment that relies on BaseWebFragment for its WebView and JavaScript bridge. It
 * adds a login-result receiver and its own back navigation. Most lifecycle overrides only call
 * through and log.
 */
package com.priterel.nowbook.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.utils.LogUtils;

public class MainWebViewFragment extends BaseWebFragment {
	private final String TAG = "MainWebViewFragment";

	/**
	 * On the login-info broadcast, passes the EXTRA_PARAM1 result to the page. This happens only
	 * when this fragment's activity is the app's current activity and the bridge exists, so
	 * instances in the background ignore it.
	 */
	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.voice.book.BROAD_LOGIN_INFO_BC")) {
				String mResult = intent.getStringExtra("EXTRA_PARAM1");
				if (BasicConfig.getInstance().getCurrentActivity() == getActivity() && jsInterface != null) {
					jsInterface.authenticationResult(mResult);
				}

			}

		}

	};
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.logInfo(TAG, "onSaveInstanceState --> " + this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtils.logInfo(TAG, "onViewStateRestored --> " + this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
		LogUtils.logInfo(TAG, "onHiddenChanged --> " + hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		LogUtils.logInfo(TAG, "onDestroy --> ");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	protected void navigateBack() {
		WebBackForwardList backForwardList;
		// Goes back one page only when a url is loaded, the WebView can go back and the history
		// index is at least 1. With history [A, B] at index 1 it returns to A; at index 0 it does
		// nothing.
		if (!TextUtils.isEmpty(webView.getUrl()) && webView.canGoBack()) {
			backForwardList = webView.copyBackForwardList();
			if(backForwardList != null){
				if(backForwardList.getCurrentIndex() >= 1){
					webView.goBack();
				}
			}
		}

	}


}
