/*
 * Single callback receiving a WebView's scroll position as x and y.
 */
package com.priterel.nowbook.listener;

public interface WebViewScrollListener {
    void onScroll(int x, int y);
}
