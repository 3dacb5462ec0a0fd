/*
 * Collects query parameters and renders them as a URL-encoded query string, in the order they were
 * first added.
 */
package com.priterel.nowbook.imageload;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Query parameters in insertion order. */
public class RequestParams {
    /**
     * LinkedHashMap keeps first-insertion order; putting an existing key replaces its value but
     * keeps its place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    /** "?a=1&b=2" (URL-encoded), to append to a URL without a query; "" when empty. */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Example: put("q", "a b") then put("n", 2) yields "?q=a+b&n=2". A null value
                // yields "q=".
                sb.append(sb.length() == 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
