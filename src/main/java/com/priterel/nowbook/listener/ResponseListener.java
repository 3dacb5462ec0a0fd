/*
 * Generic callback receiving a completed request's response, typed by T.
 */
package com.priterel.nowbook.listener;

public interface ResponseListener<T> {  // 请求完成
    void onResponse(T response);
}
