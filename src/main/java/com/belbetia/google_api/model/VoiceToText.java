/*
 * Carries a speech transcript and its confidence across Android Parcels. writeToParcel writes
 * transcript then confidence, and the private constructor used by CREATOR reads them back in that
 * same order, so the two must change together.
 */
package com.belbetia.google_api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceToText implements Parcelable {
    private String transcript;
    private Float confidence;

    private VoiceToText(Parcel parcel) {
        this.transcript = parcel.readString();
        this.confidence = parcel.readFloat();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(transcript);
        parcel.writeFloat(confidence);
    }

    public String getTranscript() {
        return transcript;
    }

    public Float getConfidence() {
        return confidence;
    }

    public static final Parcelable.Creator<VoiceToText> CREATOR = new Creator<VoiceToText>() {
        public VoiceToText createFromParcel(Parcel source) {
            return new VoiceToText(source);
        }

        // newArray only allocates; every slot starts null.
        public VoiceToText[] newArray(int size) {
            return new VoiceToText[size];
        }
    };
}
