package com.priterel.nowbook.view.photoView.log;

/**
 * This interface expose a few logging methods that can be plugged to an arbitrary logging framework.
 */
public interface Logger {

    /**
     * The signatures match android.util.Log, so an implementation can forward each call and return
     * its int result.
     */
    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);
}
