/*
 * Represents a user's vehicle as an id, model text, licence plate and country, usable as a spinner
 * item and movable across Android Parcels. The Parcel constructor reads the fields in the order
 * writeToParcel writes them. toString returns the formatted model and plate, so anything that
 * renders the object as text shows that label.
 */
package com.belbetia.belbetia_app.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.interfaces.SpinnerItem;
import com.belbetia.belbetia_app.model.BaseModel;

public class Vehicle extends BaseModel implements Parcelable, SpinnerItem {
    /**
     * Set only by the Parcel constructor in this class, so a Vehicle made with the no-argument
     * constructor keeps id 0.
     */
    private int id;
    private String vehicle;
    private String license_plate;
    private String country;

    public Vehicle(){}
    private Vehicle(Parcel in){
        id = in.readInt();
        vehicle = in.readString();
        license_plate = in.readString();
        country = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(vehicle);
        parcel.writeString(license_plate);
        parcel.writeString(country);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return getFormattedCar();
    }

    public int getId(){
        return id;
    }

    public String getModel(){
        return vehicle;
    }

    public String getLicensePlate(){
        return license_plate;
    }

    public String getCountry(){
        return country;
    }

    /**
     * Joins model and plate with a slash, so model Sedan and plate ABC-123 give Sedan / ABC-123. A
     * null model yields the plate alone, which may itself be null.
     */
    public String getFormattedCar(){
        return getModel() != null ? getModel() + " / " + getLicensePlate() : getLicensePlate();
    }

    public Vehicle setModel(String vehicle){
        this.vehicle = vehicle;
        return this;
    }

    public Vehicle setLicensePlate(String licensePlate){
        this.license_plate = licensePlate;
        return this;
    }

    public Vehicle setCountry(String country){
        this.country = country;
        return this;
    }

    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel parcel) {
            return new Vehicle(parcel);
        }

        @Override
        public Vehicle[] newArray(int i) {
            return new Vehicle[i];
        }
    };

    public static Creator<Vehicle> getCreator() {
        return CREATOR;
    }
}
