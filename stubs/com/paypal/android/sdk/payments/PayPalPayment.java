// Stand-in for the PayPal SDK's PayPalPayment: amount, currency, description, intent and items.
package com.paypal.android.sdk.payments;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalPayment implements Serializable {
    public static final String PAYMENT_INTENT_SALE = "sale";
    private final BigDecimal amount;
    private final String currency, shortDescription, intent;
    private PayPalItem[] items = new PayPalItem[0];

    public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.shortDescription = shortDescription;
        this.intent = intent;
    }

    public PayPalPayment items(PayPalItem[] items) { this.items = items; return this; }

    JSONObject toJSONObject() throws JSONException {
        JSONArray list = new JSONArray();
        for (PayPalItem i : items) {
            list.put(new JSONObject().put("name", i.name).put("quantity", i.quantity).put("price", i.price.toPlainString())
                    .put("currency", i.currency).put("sku", i.sku));
        }
        return new JSONObject().put("amount", amount.toPlainString()).put("currency_code", currency)
                .put("short_description", shortDescription).put("intent", intent).put("items", list);
    }
}
