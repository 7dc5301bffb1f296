/*
 * Passes a reserve tap to its receivers with the chosen parking location, vehicle and phone, which
 * are set through chained setters after construction.
 */
package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;

/**
 * This event is to share an booking reserve click.
 */
public class ReserveParkingClickEvent extends BaseEvent {


    /**
     * Each of these stays null unless its setter is called, and the getters do not check for that.
     */
    private ParkingLocation parkingLocation;
    private Vehicle vehicle;
    private Phone phone;

    public ReserveParkingClickEvent(Object source) {
        super(source);
    }

    /**
     * Returns this event so that the three setters can be chained in any order.
     */
    public ReserveParkingClickEvent setParkingLocation(ParkingLocation parkingLocation) {
        this.parkingLocation = parkingLocation;
        return this;
    }

    public ReserveParkingClickEvent setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
        return this;
    }

    public ReserveParkingClickEvent setPhone(Phone phone) {
        this.phone = phone;
        return this;
    }

    public ParkingLocation getParkingLocation() {
        return parkingLocation;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Phone getPhone() {
        return phone;
    }
}
