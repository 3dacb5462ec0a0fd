// Stand-in for the PayPal SDK's PaymentConfirmation: the proof of a made payment (only tests make one).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
    private final PayPalPayment payment;
    private final String paymentId, state;

    public PaymentConfirmation(PayPalPayment payment, String paymentId, String state) {
        this.payment = payment;
        this.paymentId = paymentId;
        this.state = state;
    }

    public PayPalPayment getPayment() { return payment; }

    public JSONObject toJSONObject() {
        try {
            // The SDK's confirmation JSON also holds a client object describing the environment;
            // this one has none.
            return new JSONObject().put("response_type", "payment")
                    .put("response", new JSONObject().put("id", paymentId).put("state", state))
                    .put("payment", payment.toJSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(payment);
        dest.writeString(paymentId);
        dest.writeString(state);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation((PayPalPayment) in.readSerializable(), in.readString(), in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) { return new PaymentConfirmation[size]; }
    };
}
