/*
 * Provider record for credit cards held with Stripe, holding customer and source ids beside the
 * inherited instrument. isCreditCard both tests and prepares. When the instrument is present and
 * its type is "credit_card", it records CreditCard as the target class, so a later getInstrument
 * call yields a CreditCard. Parcelling writes the base fields, then the customer id, then the
 * source id.
 */
package com.belbetia.belbetia_app.model.payment.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.model.payment.provider.instrument.CreditCard;

public class Stripe
        extends
        BaseProvider
        implements
        Parcelable {

    public static final String PROVIDER_NAME = "stripe";

    /**
     * Compared case-insensitively against instrument_type by isCreditCard.
     */
    public static final String INSTRUMENT_TYPE_CREDIT_CARD = "credit_card";

    private String customer_id;
    private String source_id;

    public Stripe() {

    }

    public Stripe(Parcel parcel) {
        super(parcel);
        // Read after super(parcel), in the same order writeToParcel appends them.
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

    public boolean isCreditCard() {
        // A type of "CREDIT_CARD" also matches. A null instrument returns false and leaves
        // instrumentType unchanged, so getInstrument would then return the raw object.
        if (this.instrument != null && INSTRUMENT_TYPE_CREDIT_CARD.equalsIgnoreCase(this.instrument_type)) {
            instrumentType = CreditCard.class;
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Stripe> CREATOR = new Parcelable.Creator<Stripe>() {
        public Stripe createFromParcel(Parcel in) {
            return new Stripe(in);
        }

        public Stripe[] newArray(int size) {
            return new Stripe[size];
        }
    };

    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }
}
