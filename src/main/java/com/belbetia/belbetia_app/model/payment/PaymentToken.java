/*
 * Holds a provider name, a payment token and a billing agreement, with setters that return the
 * token for chaining. As a Parcelable it writes only the token and the billing agreement. An
 * instance rebuilt through CREATOR and the Parcel constructor therefore has a null provider name.
 */
package com.belbetia.belbetia_app.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.model.BaseModel;

public class PaymentToken extends BaseModel implements Parcelable {

    private String providerName;
    private String payment_token;
    private String billing_agreement;

    public PaymentToken() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProviderName() {
        return providerName;
    }

    public PaymentToken setProviderName(String providerName) {
        this.providerName = providerName;
        return this;
    }

    public String getToken() {
        return payment_token;
    }

    public PaymentToken setToken(String payment_token) {
        this.payment_token = payment_token;
        return this;
    }

    public String getBillingAgreement() {
        return billing_agreement;
    }

    public PaymentToken setBillingAgreement(String billing_agreement) {
        this.billing_agreement = billing_agreement;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payment_token);
        dest.writeString(billing_agreement);
    }

    /**
     * Called by CREATOR; being protected keeps it out of reach of unrelated classes outside the
     * package.
     */
    protected PaymentToken(Parcel in) {
        // Reads must follow the write order in writeToParcel: token first, then billing agreement.
        this.payment_token = in.readString();
        this.billing_agreement = in.readString();
    }

    public static final Creator<PaymentToken> CREATOR = new Creator<PaymentToken>() {
        @Override
        public PaymentToken createFromParcel(Parcel source) {
            return new PaymentToken(source);
        }

        @Override
        public PaymentToken[] newArray(int size) {
            return new PaymentToken[size];
        }
    };
}
