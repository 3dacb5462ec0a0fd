/*
 * ShareSDK login outcome callbacks for success, cancel and error, each receiving the Platform
 * involved.
 */
package com.priterel.nowbook.listener;

import cn.sharesdk.framework.Platform;

public interface LoginListener {
    void onSuccess(Platform platform);

    void onCancel(Platform platform);

    void onError(Platform platform);
}
