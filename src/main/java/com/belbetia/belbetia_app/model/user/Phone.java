package com.belbetia.belbetia_app.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.interfaces.SpinnerItem;
import com.belbetia.belbetia_app.model.BaseModel;

/**
 * A phone number of the user, as read from and sent to /phone_numbers.
 */
public class Phone extends BaseModel implements Parcelable, SpinnerItem {
    /**
     * id has no setter and comes from the API or the Parcel, so a no-arg Phone keeps id 0.
     */
    private int id;
    private String phone_number;

    public Phone(){}
    /**
     * Reads id, phone_number in the order writeToParcel writes them.
     */
    private Phone(Parcel in){
        id = in.readInt();
        phone_number = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(phone_number);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return getPhoneNumber();
    }

    public int getId(){
        return id;
    }

    public String getPhoneNumber(){
        return phone_number;
    }

    public Phone setPhoneNumber(String phoneNumber){
        this.phone_number = phoneNumber;
        return this;
    }

    public static final Creator<Phone> CREATOR = new Creator<Phone>() {
        @Override
        public Phone createFromParcel(Parcel parcel) {
            return new Phone(parcel);
        }

        @Override
        public Phone[] newArray(int i) {
            return new Phone[i];
        }
    };
}
