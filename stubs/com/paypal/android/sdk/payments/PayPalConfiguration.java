// Stand-in for the PayPal SDK's PayPalConfiguration: environment and client id.
package com.paypal.android.sdk.payments;

import java.io.Serializable;

public class PayPalConfiguration implements Serializable {
    public static final String ENVIRONMENT_PRODUCTION = "live", ENVIRONMENT_SANDBOX = "sandbox", ENVIRONMENT_NO_NETWORK = "mock";
    private String environment = ENVIRONMENT_PRODUCTION, clientId;

    public PayPalConfiguration environment(String environment) { this.environment = environment; return this; }

    /**
     * The client id is kept but never read anywhere in this stub.
     */
    public PayPalConfiguration clientId(String clientId) { this.clientId = clientId; return this; }

    public String getEnvironment() { return environment; }
}
