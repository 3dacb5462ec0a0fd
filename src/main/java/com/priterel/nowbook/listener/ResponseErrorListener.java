/*
 * Single callback for a failed request, receiving the Exception that was raised.
 */
package com.priterel.nowbook.listener;

public interface ResponseErrorListener {  // 请求出错
    void onErrorResponse(Exception e);
}
