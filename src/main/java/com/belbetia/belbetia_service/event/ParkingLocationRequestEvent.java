/*
 * Asks for parking-location work, with the type constant choosing sort, reset or find-one. Every
 * constructor goes through the two-argument one, which hands the sender to BaseEvent; the others
 * then store a location id or a sort option.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ParkingLocationRequestEvent extends BaseEvent {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
    public static final int SORT = 0;
    public static final int RESET = 1;
    public static final int FIND_ONE = 2;

    private int type;
    private int sortOption;
    private String locationId;

    /**
     * Only the id is kept, read at construction, so a null location throws here and later changes
     * to the location are not seen.
     */
    public ParkingLocationRequestEvent(Object sender, @Type int type, ParkingLocation location) {
        this(sender, type);
        this.locationId = location.getId();
    }

    /**
     * Fields not set by the chosen constructor stay at their defaults: sortOption 0, locationId
     * null.
     */
    public ParkingLocationRequestEvent(Object sender, @Type int type, int sortOption) {
        this(sender, type);
        this.sortOption = sortOption;
    }

    public ParkingLocationRequestEvent(Object sender, @Type int type) {
        super(sender);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getLocationId() {
        return locationId;
    }

    public ParkingLocationRequestEvent setLocationId(String locationId) {
        this.locationId = locationId;
        return this;
    }

    public int getSortOption() {
        return sortOption;
    }


}
