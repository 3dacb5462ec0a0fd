// Stand-in for the PayPal SDK's PayPalService: only the configuration extra is used.
package com.paypal.android.sdk.payments;

public final class PayPalService {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    private PayPalService() { }
}
