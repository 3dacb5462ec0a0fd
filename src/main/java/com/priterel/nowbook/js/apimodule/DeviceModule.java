/*
 * Serves the "device" module: invoke handles only "networkStatus" and returns an empty string for
 * any other method. networkStatus ignores its parameters, sends JsonUtil.toJson(0) to the callback
 * when one is given, and returns that same text wrapped in single quotes, so "0" would become
 * "'0'" if that is what toJson yields.
 */
package com.priterel.nowbook.js.apimodule;

import com.priterel.nowbook.utils.JsonUtil;
import com.priterel.nowbook.utils.LogUtils;

/**
 * 设备相关，例如网络状态
 *
 */

public class DeviceModule implements IApiModule {
    private static final String TAG = "DeviceModule";
    @Override
    public String moduleName() {
        return "device";
    }

    @Override
    public String invoke(String method, String paras, IApiModule.IJSCallback jsCallback) {
        LogUtils.logDebug(TAG, "invoke method: " + method);
        if ("networkStatus".equals(method)) {
            return networkStatus.invoke(paras, jsCallback);
        }
        return "";
    }

    @Override
    public void release() {

    }

    private IApiMethod networkStatus = new IApiMethod() {
        @Override
        public String invoke(String paras, IJSCallback jsCallback) {
            LogUtils.logInfo(TAG, "invoke networkStatus");
            if (jsCallback != null) {
                jsCallback.invokeCallback(JsonUtil.toJson(0));
            }
            return "'" + JsonUtil.toJson(0) + "'";
        }
    };
}
