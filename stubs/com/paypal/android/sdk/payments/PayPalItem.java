// Stand-in for the PayPal SDK's PayPalItem: one line of a payment.
package com.paypal.android.sdk.payments;

import java.io.Serializable;
import java.math.BigDecimal;

public class PayPalItem implements Serializable {
    final String name, currency, sku;
    final Integer quantity;
    final BigDecimal price;

    public PayPalItem(String name, Integer quantity, BigDecimal price, String currency, String sku) {
        this.name = name;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.sku = sku;
    }
}
