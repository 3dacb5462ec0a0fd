/*
 * Web page fragment built on BaseWebFragment. newInstance stores the URL under the "WEB_URL"
 * argument, and navigateBack moves the inherited webView one step back through its history.
 */
package com.priterel.nowbook.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

/**
 * H5 fragment
 */
public class CommomWebViewFragment extends BaseWebFragment{
    private final String tag = "MainWebViewFragment";


    public static CommomWebViewFragment newInstance(String url) {
        CommomWebViewFragment fragment = new CommomWebViewFragment();
        Bundle args = new Bundle();
        args.putString("WEB_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    protected void navigateBack() {
        // With no URL loaded there is no page to leave, so nothing happens.
        if(TextUtils.isEmpty(webView.getUrl()))return;
        if(webView.canGoBack()){
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            // goBack is called only when the current history index is at least 1; at index 0 the
            // first page stays in place.
            if(mWebBackForwardList != null && mWebBackForwardList.getCurrentIndex() >= 1){
                webView.goBack();
            }
        }
    }


}
