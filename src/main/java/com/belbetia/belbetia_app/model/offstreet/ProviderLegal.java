package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.model.BaseModel;

/**
 * A legal text of a parking provider (listed under "accept" or "show"): the text, which may hold
 * the terms link placeholder, and the url the link opens.
 */
public class ProviderLegal extends BaseModel implements Parcelable {
    private String text;
    private String url;

    /**
     * Reads text, url in the order writeToParcel writes them.
     */
    private ProviderLegal(Parcel in) {
        text = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProviderLegal> CREATOR = new Creator<ProviderLegal>() {
        @Override
        public ProviderLegal createFromParcel(Parcel in) {
            return new ProviderLegal(in);
        }

        @Override
        public ProviderLegal[] newArray(int size) {
            return new ProviderLegal[size];
        }
    };

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
