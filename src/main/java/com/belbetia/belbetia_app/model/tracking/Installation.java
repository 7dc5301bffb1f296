/*
 * Describes one app installation as a device id plus the campaigns tied to it, and moves both
 * across Android Parcels. The list starts empty and grows through either addCampaign overload.
 * writeToParcel writes the device id and then the campaigns as an array, and the Parcel
 * constructor reads them back in that order.
 */
package com.belbetia.belbetia_app.model.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Installation implements Parcelable {
    private String deviceId;
    private List<Campaign> campaigns = new ArrayList<>();

    public Installation(){}
    private Installation(Parcel in){
        deviceId = in.readString();
        // Campaign's class loader lets readArray rebuild each element as a Campaign; writeToParcel
        // always writes an array, even an empty one, so object is not null here.
        Object[] object = in.readArray(Campaign.class.getClassLoader());
        campaigns = new ArrayList<>(object.length);
        for(Object obj : object){
            campaigns.add((Campaign) obj);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Installation setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }

    public Installation setCampaigns(List<Campaign> campaigns) {
        this.campaigns = campaigns;
        return this;
    }

    public Installation addCampaign(Campaign campaign){
        campaigns.add(campaign);
        return this;
    }

    /**
     * Builds a Campaign from the two values and hands it to the other overload, so both paths
     * append to the same list.
     */
    public Installation addCampaign(String id, String type){
        Campaign campaign = new Campaign();
        campaign.setId(id);
        campaign.setType(type);
        addCampaign(campaign);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(deviceId);
        // A list set to null through setCampaigns is written as an empty array, so reading it back
        // gives an empty list rather than null.
        parcel.writeArray(campaigns != null ? campaigns.toArray() : new ArrayList<Campaign>().toArray());
    }

    public static final Creator<Installation> CREATOR = new Creator<Installation>() {
        @Override
        public Installation createFromParcel(Parcel parcel) {
            return new Installation(parcel);
        }

        @Override
        public Installation[] newArray(int i) {
            return new Installation[i];
        }
    };

    public static Creator<Installation> getCreator() {
        return CREATOR;
    }
}
