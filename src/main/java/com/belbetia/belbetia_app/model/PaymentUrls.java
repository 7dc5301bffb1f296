/*
 * Parcelable wrapper around a string-to-string map of payment URLs. writeToParcel writes the map
 * with writeMap, and CREATOR rebuilds it through the private constructor.
 */
package com.belbetia.belbetia_app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class PaymentUrls implements Parcelable {
    private Map<String, String> urls;

    public Map<String, String> getUrls() {
        return urls;
    }

    public String getUrl(String aKey) {
        // Returns null when the map is null, empty or lacks the key, so callers need no separate
        // hasUrls check.
        return hasUrls() && urls.containsKey(aKey) ? urls.get(aKey) : null;
    }

    public boolean hasUrls() {
        return urls != null && !urls.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(urls);
    }

    public static Creator<PaymentUrls> getCreator() {
        return CREATOR;
    }

    private PaymentUrls(Parcel in) {
        // readHashMap returns a raw HashMap that is assigned without a type check; the class
        // loader is only needed to read the map's values back.
        this.urls = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Parcelable.Creator<PaymentUrls> CREATOR = new Parcelable.Creator<PaymentUrls>() {
        public PaymentUrls createFromParcel(Parcel in) {
            return new PaymentUrls(in);
        }

        public PaymentUrls[] newArray(int size) {
            return new PaymentUrls[size];
        }

    };
}
