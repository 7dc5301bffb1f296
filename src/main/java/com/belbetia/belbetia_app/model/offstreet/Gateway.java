/*
 * Carries a gate between screens inside a Parcel. writeToParcel writes name then type, and the
 * Parcel constructor reads them back in that same order, so the two methods must be changed
 * together. toString prints each field on its own labelled line.
 */
package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A way to open a gate: its name and its type ("box" for a Bluetooth box, otherwise the API).
 */
public class Gateway implements Parcelable {
    private String name;
    private String type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // A null name or type is appended as the text "null".
        final StringBuilder builderString = new StringBuilder();

        builderString.append("name: ");
        builderString.append(name);
        builderString.append("\n");

        builderString.append("type: ");
        builderString.append(type);
        builderString.append("\n");

        return builderString.toString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order must match the reads at 202 and 203; swapping it would exchange name and type
        // without any error.
        dest.writeString(name);
        dest.writeString(type);
    }

    public Gateway(final Parcel in) {
        name = in.readString();
        type = in.readString();
    }

    public static final Creator<Gateway> CREATOR = new Creator<Gateway>() {
        @Override
        public Gateway createFromParcel(final Parcel in) {
            return new Gateway(in);
        }

        @Override
        public Gateway[] newArray(final int size) {
            return new Gateway[size];
        }
    };

    public String getGatewayName() {
        return name;
    }

    public String getGatewayType() {
        return type;
    }
}
