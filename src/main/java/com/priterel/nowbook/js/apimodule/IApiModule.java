/*
 * Contract for a named API module that dispatches method calls, with per-method handlers and a
 * string callback into script.
 */
package com.priterel.nowbook.js.apimodule;

public interface IApiModule {

    String moduleName();

    String invoke(String method, String paras, IJSCallback jsCallback);

    void release();

    public interface IApiMethod{
        String invoke(String paras, IJSCallback callback);
    }

    public interface IJSCallback {
        void invokeCallback(String arg);
    }
}
