/*
 * OkHttp interceptor that logs each request line, then the response status, elapsed time and a
 * body preview.
 */
package com.priterel.nowbook.listener;

import com.priterel.nowbook.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request and its response (status, time, up to 64 KB of body, read with peekBody). */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "LogInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        LogUtils.logInfo(TAG, "request: " + request.method() + " " + request.url());
        // nanoTime is monotonic; dividing the difference by 1,000,000 gives milliseconds.
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000;
        LogUtils.logInfo(TAG, "response: " + response.code() + " " + request.url() + " (" + ms + " ms) "
                + response.peekBody(64 * 1024).string());
        return response;
    }
}
