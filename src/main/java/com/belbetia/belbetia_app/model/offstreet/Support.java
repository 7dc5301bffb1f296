/*
 * Holds a support phone number and carries it across a Parcel as a single string.
 */
package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

public class Support implements Parcelable {

    /**
     * Has no setter; in this class only the Parcel constructor assigns it, and a null number
     * passes through writeString and readString as null.
     */
    String phone_number;

    public String getPhoneNumber() {
        return phone_number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Support> CREATOR = new Creator<Support>() {
        @Override
        public Support createFromParcel(Parcel in) {
            return new Support(in);
        }

        @Override
        public Support[] newArray(int size) {
            return new Support[size];
        }
    };

    public Support(Parcel in) {
        phone_number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone_number);
    }
}
