/*
 * Hands a reserved parking location to the UI; the location is set either through the two-argument
 * constructor or later with the setter.
 */
package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;

/**
 * This event is to transfer a reserved parking location to UI.
 */
public class ReserveParkingSpaceResponseEvent extends BaseEvent {

    private ParkingLocation parkingLocation;

    /**
     * Leaves the location null until setParkingLocation is called.
     */
    public ReserveParkingSpaceResponseEvent(Object source) {
        super(source);
    }

    public ReserveParkingSpaceResponseEvent(Object source, ParkingLocation parkingLocation) {
        super(source);
        this.parkingLocation = parkingLocation;
    }


    /**
     * Returns void, so unlike the setters of the other events here it cannot be chained.
     */
    public void setParkingLocation(ParkingLocation parkingLocation) {
        this.parkingLocation = parkingLocation;
    }

    public ParkingLocation getParkingLocation() {
        return parkingLocation;
    }


}
