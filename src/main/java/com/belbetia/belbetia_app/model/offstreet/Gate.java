/*
 * Describes a gate of a given type, such as beacon, QR code or door, with an identifier and the
 * list of Gateway objects it uses. It is passed between Android components as a Parcelable, and
 * toString lists the gateways one after another.
 */
package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Gate implements Parcelable {
    private String type;
    private String identifier;
    private List<Gateway> gateways;

    public static String TYPE_BEACON = "beacon";
    public static String TYPE_QRCODE = "qrcode";
    public static String TYPE_DOOR = "door";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder builderString = new StringBuilder();

        builderString.append("type: ");
        builderString.append(type);
        builderString.append("\n");

        builderString.append("identifier: ");
        builderString.append(identifier);
        builderString.append("\n");

        builderString.append("gateways: [");
        builderString.append("\n");

        // Each gateway's own toString output is placed on a new line inside the bracketed list.
        for (Gateway gateway : gateways) {
            builderString.append("\n");
            builderString.append(gateway.toString());
        }

        builderString.append("\n---]\n");

        return builderString.toString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(type);
        dest.writeString(identifier);
        // A null gateway list is written as an empty array, so the parcel always holds an array
        // whose length the constructor can read.
        dest.writeArray(gateways != null ? gateways.toArray() : new ArrayList<>().toArray());
    }

    public Gate(final Parcel in) {
        type = in.readString();
        identifier = in.readString();
        // Uses the Gateway class loader so the array elements can be rebuilt, then casts each one
        // back and copies it into a list sized to the array. A gate read from a parcel written
        // above therefore has a non-null, possibly empty, list.
        final Object[] gatewayArray = in.readArray(Gateway.class.getClassLoader());
        gateways = new ArrayList<>(gatewayArray.length);
        for (Object gateway : gatewayArray) gateways.add((Gateway) gateway);
    }

    public static final Creator<Gate> CREATOR = new Creator<Gate>() {
        @Override
        public Gate createFromParcel(final Parcel in) {
            return new Gate(in);
        }

        @Override
        public Gate[] newArray(final int size) {
            return new Gate[size];
        }
    };

    public String getGateType() {
        return type;
    }

    public String getGateIdentifier() {
        return identifier;
    }

    public List<Gateway> getGateways() {
        return gateways;
    }
}
