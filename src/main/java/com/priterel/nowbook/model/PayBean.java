/*
 * Payment request model: a type string plus a nested PayPalBean. PayPalBean holds both PayPal
 * order fields and WeChat pay signing fields, and both classes are Serializable.
 */
package com.priterel.nowbook.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayBean implements Serializable {
    public String type;
    public PayPalBean payPal;

    /**
     * Non-static inner class, so each instance carries a reference to its enclosing PayBean.
     */
    public class PayPalBean implements Serializable {
        public String clientToken;
        public String order;
        public String price;
        public String orderId;
        public String currency;
        public String description;
        public String name;
        public int quantity;
        public String Sku;

        /**
         * wxpay
         * appid: "YOUR_WECHAT_APP_ID"
         * noncestr: "c0436e672f28c7f29fa8bb4896707a17"
         * package: "Sign=WXPay"
         * partnerid: "YOUR_PARTNER_ID"
         * prepayid: "YOUR_PREPAY_ID"
         * sign: "YOUR_SIGN"
         * timestamp: "1516787880"
         */

        public String noncestr;
        /**
         * The JSON key is package, which is a Java keyword, so Gson maps that key to this field
         * through the annotation.
         */
        @SerializedName(value = "package")
        public String packageStr;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String timestamp;

    }
}
