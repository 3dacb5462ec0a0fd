/*
 * Receives the intent WeChat returns after a payment and has PayManager's WeChat API parse it,
 * which calls back into this activity. The activity closes right away, and only pay responses go
 * on to PayManager; other requests and responses are ignored.
 */
package com.priterel.nowbook.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.priterel.nowbook.pay.PayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** WeChat hands a payment's answer to this activity (the name the SDK requires); it goes on to PayManager. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayManager.getInstance().getWeChatApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayManager.getInstance().onWeChatPayResult(resp);
        }
    }
}
