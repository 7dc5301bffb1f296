/*
 * Base for payment provider records that keep a loosely typed instrument plus its type name. The
 * instrument crosses a Parcel as a JSON string. getInstrument converts it into a concrete class
 * only after a subclass check such as isPayPal or isCreditCard has stored that class in
 * instrumentType. That class is not parcelled, so the check must be repeated on a restored object.
 */
package com.belbetia.belbetia_app.model.payment.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.belbetia.belbetia_app.model.BaseModel;
import com.belbetia.belbetia_app.utils.AppHelper;

public abstract class BaseProvider
        extends
        BaseModel
        implements
        Parcelable {

    /**
     * Generic value whose concrete shape is decided later through instrumentType.
     */
    protected Object instrument;
    protected Class<?> instrumentType;
    protected String instrument_type;

    protected BaseProvider() {
    }

    protected BaseProvider(Parcel parcel) {
        this();
        // Reads the type name and then the instrument JSON, matching writeToParcel; subclasses
        // read their own fields after these two.
        this.instrument_type = parcel.readString();
        this.instrument = AppHelper.stringToObject(parcel.readString(), Object.class);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.instrument_type);
        parcel.writeString(AppHelper.objectToString(this.instrument));
    }

    public String getInstrumentType() {
        return this.instrument_type;
    }

    /**
     * Converts by serializing the instrument to JSON and deserializing it into instrumentType;
     * without a prior subclass check it returns the stored object unchanged.
     */
    public <T> Object getInstrument() {
        if (this.instrumentType != null) {
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(this.instrument), this.instrumentType);
        } else {
            return this.instrument;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public abstract String getProviderName();
}
