/*
 * Holds a payment card's number, type, expiry month and year, country and CVC check result, and
 * moves them across Android Parcels. The Parcel constructor and writeToParcel must keep the same
 * field order, which CREATOR relies on to rebuild a card. No field has a setter here, so a card
 * made with the no-argument constructor keeps every field null.
 */
package com.belbetia.belbetia_app.model.payment.provider.instrument;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.model.BaseModel;

public class CreditCard extends BaseModel implements Parcelable {
    private String number;
    private String type;
    private String cvc_check;

    private Integer expire_month;
    private Integer expire_year;

    private String country;

    public CreditCard(){}
    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping any two reads
     * would put values into the wrong fields.
     */
    public CreditCard(Parcel in){

        number = in.readString();
        type = in.readString();
        // readValue pairs with writeValue, so a null month or year survives the round trip, which
        // readInt could not represent.
        expire_month = (Integer) in.readValue(Integer.class.getClassLoader());
        expire_year = (Integer) in.readValue(Integer.class.getClassLoader());
        country = in.readString();
        cvc_check = in.readString();
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public Integer getExpireMonth() {
        return expire_month;
    }

    public Integer getExpireYear() {
        return expire_year;
    }

    public String getCountry() {
        return country;
    }

    public String getCvcCheck() {
        return cvc_check;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(number);
        parcel.writeString(type);
        parcel.writeValue(expire_month);
        parcel.writeValue(expire_year);
        parcel.writeString(country);
        parcel.writeString(cvc_check);
    }

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel parcel) {
        return new CreditCard(parcel);
        }

        @Override
        public CreditCard[] newArray(int i) {
            return new CreditCard[i];
        }
    };

}
