/*
 * Starts payments through PayPal, WeChat Pay and Alipay, and turns each provider's outcome into a
 * shared code plus text and a result object for a callback. PayPal works through the activity
 * result: payByPayPal starts the activity, and the host must forward onActivityResult to
 * onPayPalResult, which calls the callback set with setPayPalCallback. WeChat stores the callback
 * from payByWeChat until onWeChatPayResult is called. Alipay takes its callback per call. The
 * singleton holds one PayPal and one WeChat callback, so starting a new payment replaces the
 * earlier payment's callback.
 */
package com.priterel.nowbook.pay;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.priterel.nowbook.imageconfig.BasicConfig;
import com.priterel.nowbook.model.PayBean;
import com.priterel.nowbook.utils.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The app's payments. PayPal runs PayPal's PaymentActivity and reports its result through the
 * PayPalCallback. WeChat Pay sends the order through the WeChat SDK, whose answer comes back through
 * WXPayEntryActivity; Alipay runs its PayTask off the main thread and answers on it.
 * Result codes: 0 paid, 1 cancelled, 2 failed.
 */
public class PayManager {
    /**
     * Codes passed to every callback: 0 paid, 1 cancelled, 2 failed.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = 1;
    public static final int CODE_FAIL = 2;
    /**
     * Lets onPayPalResult pick the PayPal result out of all of the host's activity results.
     */
    public static final int REQUEST_CODE_PAYPAL = 7001;
    private static final String TAG = "PayManager";
    private static final String PAYPAL_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private static final PayManager INSTANCE = new PayManager();
    /**
     * Built once and sent with every PayPal intent.
     */
    private final PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX).clientId(PAYPAL_CLIENT_ID);
    /**
     * Kept until replaced; while it is null, PayPal results are only logged.
     */
    private PayPalCallback payPalCallback;
    /**
     * Set by each payByWeChat call and read later by onWeChatPayResult.
     */
    private PayCallback weChatCallback;
    /**
     * Created lazily by getWeChatApi.
     */
    private IWXAPI weChatApi;

    public interface PayPalCallback {
        void onPayCallBack(int code, String result, JSONObject jsonObject);
    }

    public interface PayCallback {
        void onPayCallBack(int code, String result, Object object);
    }

    public static PayManager getInstance() {
        return INSTANCE;
    }

    /** A sale of quantity x price of one item. */
    public PayPalPayment createPayPalItem(String name, String currency, String price, int quantity, String sku) {
        // new BigDecimal throws NumberFormatException for non-numeric text. Example: price "2.50"
        // with quantity 3 gives a total of 7.50.
        BigDecimal unit = new BigDecimal(price);
        PayPalItem item = new PayPalItem(name, quantity, unit, currency, sku);
        PayPalPayment payment = new PayPalPayment(unit.multiply(BigDecimal.valueOf(quantity)), currency, name,
                PayPalPayment.PAYMENT_INTENT_SALE);
        return payment.items(new PayPalItem[]{item});
    }

    public void payByPayPal(Activity activity, PayPalPayment payment) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        // The result comes back to the activity's onActivityResult under REQUEST_CODE_PAYPAL.
        activity.startActivityForResult(intent, REQUEST_CODE_PAYPAL);
    }

    public void setPayPalCallback(PayPalCallback callback) {
        payPalCallback = callback;
    }

    /** Gets every activity result; only the PayPal request is handled. */
    public void onPayPalResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PAYPAL) return;
        int code;
        String result;
        JSONObject json = null;
        // With no data, there is no confirmation.
        PaymentConfirmation confirm = data == null ? null
                : (PaymentConfirmation) data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
        // RESULT_OK without a confirmation does not count as paid; it falls through to the fail
        // branch.
        if (resultCode == Activity.RESULT_OK && confirm != null) {
            code = CODE_SUCCESS;
            result = "success";
            json = confirm.toJSONObject();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            code = CODE_CANCEL;
            result = "cancel";
        } else {
            code = CODE_FAIL;
            result = "fail";
        }
        LogUtils.logInfo(TAG, "PayPal result: " + result + " " + json);
        if (payPalCallback != null) {
            payPalCallback.onPayCallBack(code, result, json);
        }
    }

    /** The app's WeChat handle, registered with its app id. */
    public IWXAPI getWeChatApi() {
        // Created and registered on the first call, then reused.
        if (weChatApi == null) {
            weChatApi = WXAPIFactory.createWXAPI(BasicConfig.getInstance().getContext(), WECHAT_APP_ID);
            weChatApi.registerApp(WECHAT_APP_ID);
        }
        return weChatApi;
    }

    public void payByWeChat(PayBean.PayPalBean bean, PayCallback callback) {
        weChatCallback = callback;
        PayReq req = new PayReq();
        req.appId = WECHAT_APP_ID;
        req.partnerId = bean.partnerid;
        req.prepayId = bean.prepayid;
        req.packageValue = bean.packageStr;
        req.nonceStr = bean.noncestr;
        req.timeStamp = bean.timestamp;
        req.sign = bean.sign;
        // If sendReq accepts the request, the answer arrives later through onWeChatPayResult. If
        // it is refused, the install check picks the reason text.
        if (!getWeChatApi().sendReq(req)) {
            String reason = getWeChatApi().isWXAppInstalled() ? "WeChat refused the request" : "WeChat is not installed";
            // A refusal is reported at once, with the reason as both the text and the object.
            callback.onPayCallBack(CODE_FAIL, reason, reason);
        }
    }

    /** WeChat's answer to payByWeChat, handed on by WXPayEntryActivity. */
    public void onWeChatPayResult(BaseResp resp) {
        // Maps ERR_OK to 0, ERR_USER_CANCEL to 1, and any other error to 2.
        int code = resp.errCode == BaseResp.ErrCode.ERR_OK ? CODE_SUCCESS
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? CODE_CANCEL : CODE_FAIL;
        LogUtils.logInfo(TAG, "WeChat Pay result: " + resp.errCode + " " + resp.errStr);
        if (weChatCallback != null) {
            weChatCallback.onPayCallBack(code, resp.errStr, resp.errStr);
        }
    }

    public void payByAlipay(final Activity activity, final String order, final PayCallback callback) {
        // payV2 blocks until the user finishes, so it runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(order, true);
                // Hops back to the UI thread so the callback can touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String status = result.get("resultStatus");
                        // "9000" maps to paid and "6001" to cancelled; any other status, including
                        // a missing one, maps to failed.
                        int code = "9000".equals(status) ? CODE_SUCCESS : "6001".equals(status) ? CODE_CANCEL : CODE_FAIL;
                        // Passes the memo as the text and the whole result map as a JSON object.
                        callback.onPayCallBack(code, result.get("memo"), new JSONObject(result));
                    }
                });
            }
        }).start();
    }
}
