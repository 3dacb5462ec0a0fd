package com.priterel.nowbook.pay;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.priterel.nowbook.model.PayBean;
import com.priterel.nowbook.utils.LogUtils;

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * The app's payments. PayPal runs PayPal's PaymentActivity and reports its result through the
 * PayPalCallback; WeChat Pay and Alipay have no SDK in this app and answer failure at once.
 * Result codes: 0 paid, 1 cancelled, 2 failed.
 */
public class PayManager {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = 1;
    public static final int CODE_FAIL = 2;
    public static final int REQUEST_CODE_PAYPAL = 7001;
    private static final String TAG = "PayManager";
    private static final String PAYPAL_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

    private static final PayManager INSTANCE = new PayManager();
    private final PayPalConfiguration config = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_SANDBOX).clientId(PAYPAL_CLIENT_ID);
    private PayPalCallback payPalCallback;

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
        PaymentConfirmation confirm = data == null ? null
                : (PaymentConfirmation) data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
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

    public void payByWeChat(PayBean.PayPalBean bean, PayCallback callback) {
        callback.onPayCallBack(CODE_FAIL, "WeChat Pay is not supported", null);
    }

    public void payByAlipay(Activity activity, String order, PayCallback callback) {
        callback.onPayCallBack(CODE_FAIL, "Alipay is not supported", null);
    }
}
