/*
 * No-argument callback signalling that a request has started.
 */
package com.priterel.nowbook.listener;

public interface ResponseStartListener {  // 请求开始
    void onResponseStart();
}
