/*
 * Carries a tracking campaign's id and type across Android Parcels, as Installation does when it
 * writes its campaign list. Setters return the instance for chaining.
 */
package com.belbetia.belbetia_app.model.tracking;

import android.os.Parcel;
import android.os.Parcelable;

public class Campaign implements Parcelable {
    private String type;
    private String id;

    public Campaign(){}
    /**
     * Private, so outside code rebuilds a Campaign only through CREATOR; it reads id before type
     * to match writeToParcel.
     */
    private Campaign(Parcel in){
        id = in.readString();
        type = in.readString();
    }

    public String getId() {
        return id;
    }

    public Campaign setId(String id) {
        this.id = id;
        return this;
    }

    public String getType() {
        return type;
    }

    public Campaign setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(type);
    }

    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel parcel) {
            return new Campaign(parcel);
        }

        @Override
        public Campaign[] newArray(int i) {
            return new Campaign[i];
        }
    };

    /**
     * Returns the same instance as the public CREATOR field.
     */
    public static Creator<Campaign> getCreator() {
        return CREATOR;
    }
}
