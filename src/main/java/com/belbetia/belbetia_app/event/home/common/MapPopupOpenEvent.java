/*
 * Announces an opened map popup, optionally carrying the ParkingLocation it shows. The location is
 * attached after construction.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;

public class MapPopupOpenEvent extends BaseEvent {
    private ParkingLocation parkingLocation;

    public MapPopupOpenEvent(Object source) {
        super(source);
    }

    public ParkingLocation getParkingLocation() {
        return parkingLocation;
    }

    /**
     * Returns this, so the event can be built and given its location in one chained expression.
     * Until this setter is called, getParkingLocation returns null.
     */
    public MapPopupOpenEvent setParkingLocation(ParkingLocation parkingLocation) {
        this.parkingLocation = parkingLocation;
        return this;
    }
}
