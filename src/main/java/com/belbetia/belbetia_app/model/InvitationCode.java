/*
 * Parcelable holder of a single existence flag, exposed as isValid, that writes the flag as 1 or 0
 * and reads it back. Instances are built only from a Parcel through CREATOR, because the one
 * constructor is private.
 */
package com.belbetia.belbetia_app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InvitationCode implements Parcelable {
    public static final Parcelable.Creator<InvitationCode> CREATOR = new Parcelable.Creator<InvitationCode>() {
        public InvitationCode createFromParcel(Parcel in) {
            return new InvitationCode(in);
        }

        public InvitationCode[] newArray(int size) {
            return new InvitationCode[size];
        }
    };

    private boolean exists;

    public static Creator<InvitationCode> getCreator() {
        return CREATOR;
    }

    public boolean isValid() {
        return exists;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.exists ? 1 : 0);
    }

    private InvitationCode(Parcel in) {
        // Any value other than 1 reads as false.
        this.exists = in.readInt() == 1 ? true : false;
    }
}
