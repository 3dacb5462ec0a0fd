/*
 * Reports each scroll change of this WebView to one optional callback, first as the step from the
 * previous offset and then as the new absolute offset. Nothing is reported until
 * setOnScrollChangedCallback has been called.
 */
package com.priterel.nowbook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scrolling: the step since the last change and the total offset.
 */
public class MyWebView extends WebView {
    private OnScrollChangedCallback scrollCallback;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollCallback != null) {
            // The step is the new offset minus the old one, so scrolling from t=100 to t=160 gives
            // dy=60, and scrolling back up gives a negative dy.
            scrollCallback.onScroll(l - oldl, t - oldt);
            scrollCallback.onTotalScroll(l, t);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        scrollCallback = callback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int dx, int dy);

        void onTotalScroll(int l, int t);
    }
}
