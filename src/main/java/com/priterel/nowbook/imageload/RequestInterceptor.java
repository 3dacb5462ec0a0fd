/*
 * Adjusts each outgoing request before OkHttp sends it: adds fixed headers plus client type,
 * version, device, network and session values, may move hosts ending in .example to the address in
 * the nowbook.backend system property, logs the headers with the session masked, and passes the
 * request on.
 */
package com.priterel.nowbook.imageload;

import android.content.Context;
import android.text.TextUtils;

import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.utils.AppPreferences;
import com.priterel.nowbook.utils.ClientUtils;
import com.priterel.nowbook.utils.DeviceInfoUtils;
import com.priterel.nowbook.utils.LogUtils;
import com.priterel.nowbook.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Context context = BasicConfig.getInstance().getContext();
        // Escaped to ASCII first, because OkHttp rejects header values with non-ASCII or control
        // characters; the escaped form is also what is masked in the log.
        String session = escapeNonAscii(AppPreferences.getInstance().getAppSession());
        Request.Builder builder = chain
                .request()
                .newBuilder()
                .addHeader("Content-Type", "text/html; charset=UTF-8")
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept", "*/*")
                .addHeader("Access-Control-Allow-Origin", "*")
                .addHeader("Access-Control-Allow-Headers", "X-Requested-With")
                .addHeader("Vary", "Accept-Encoding")
                .addHeader("clientType", "android")
                .addHeader("version", String.valueOf(ClientUtils.getVersionName(context)))
                .addHeader("appVersion", String.valueOf(ClientUtils.getVersionCode(context)))
                .addHeader("deviceId", DeviceInfoUtils.getDeviceId(context))
                .addHeader("network", String.valueOf(NetworkUtils.getNetworkTypeCategory(context)))
                .addHeader("session", session);
        // nowbook.backend (e.g. http://127.0.0.1:PORT) sends the fixed backend hosts to a stand-in
        okhttp3.HttpUrl backend = okhttp3.HttpUrl.parse(System.getProperty("nowbook.backend", ""));
        if (backend != null && chain.request().url().host().endsWith(".example")) {
            builder.url(chain.request().url().newBuilder().scheme(backend.scheme()).host(backend.host()).port(backend.port()).build());
        }
        Request request = builder.build();
        String headers = request.headers().toString();
        // Skipped for an empty session, since replacing an empty target would insert *** at every
        // position of the text.
        if (!session.isEmpty()) {
            // 日志中隐藏session
            headers = headers.replace(session, "***");
        }
        LogUtils.logInfo("RequestInterceptor", "request headers:" + headers);
        return chain.proceed(request);
    }

    /**
     * 将字符串中非 Ascii 字符及控制字符转换成 \\u 编码
     *
     * @return Escaped characters, or an empty string if the input is empty.
     */
    private String escapeNonAscii(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        StringBuffer escaped = new StringBuffer();
        int chars = s.length();
        for (int i = 0; i < chars; i++) {
            char c = s.charAt(i);
            if (c <= 0x1F || c >= 0x7F) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }

        return escaped.toString();
    }
}
