/*
 * Provider record for PayPal accounts handled through Braintree, holding customer and source ids
 * beside the inherited instrument. isPayPal both tests and prepares. When the instrument is
 * present and its type name is "paypal", it records PayPal as the target class, so a following
 * getInstrument call returns a PayPal object. Parcelling writes the base fields first and then the
 * two ids.
 */
package com.belbetia.belbetia_app.model.payment.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.model.payment.provider.instrument.PayPal;

public class Braintree
        extends
        BaseProvider
        implements
        Parcelable {

    /**
     * The bare provider name; getProviderName reports PROVIDER_NAME instead.
     */
    public static final String PROVIDER_ORIGINAL_NAME = "braintree";
    public static final String PROVIDER_NAME = "paypal_via_braintree";
    public static final String INSTRUMENT_TYPE_PAYPAL = "paypal";
    private String customer_id;
    private String source_id;

    public Braintree() {

    }

    public Braintree(Parcel parcel) {
        super(parcel);
        // Must follow super(parcel), so the ids are read after the base type and instrument, in
        // the order writeToParcel writes them.
        this.customer_id = parcel.readString();
        this.source_id = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.customer_id);
        parcel.writeString(this.source_id);
    }

    public String getCustomerId() {
        return customer_id;
    }

    public String getSourceId() {
        return source_id;
    }

    public boolean isPayPal() {
        // The comparison ignores case, so "PayPal" also matches. A null instrument returns false
        // even when the type name matches, and instrumentType is then left unchanged.
        if (this.instrument != null && INSTRUMENT_TYPE_PAYPAL.equalsIgnoreCase(this.instrument_type)) {
            instrumentType = PayPal.class;
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Braintree> CREATOR = new Parcelable.Creator<Braintree>() {
        public Braintree createFromParcel(Parcel in) {
            return new Braintree(in);
        }

        public Braintree[] newArray(int size) {
            return new Braintree[size];
        }
    };

    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }
}
