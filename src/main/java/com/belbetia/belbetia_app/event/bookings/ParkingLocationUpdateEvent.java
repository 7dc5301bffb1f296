package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;

/**
 * This event is to broadcast transferring given parking location to UI, optionally with complete content loading.
 */
public class ParkingLocationUpdateEvent extends BaseEvent {


    private Group group;
    private ParkingLocation parkingLocation;
    /**
     * These are boxed so that each can be null when no distance or duration limit is given.
     */
    private Float distance;
    private Integer minDuration;
    private Integer maxDuration;
    /**
     * This defaults to false, so the full content is only loaded when asked for.
     */
    private boolean completeContent;

    public ParkingLocationUpdateEvent(Object source) {
        super(source);
    }

    public ParkingLocationUpdateEvent setParkingLocation(ParkingLocation parkingLocation) {
        this.parkingLocation = parkingLocation;
        return this;
    }

    public ParkingLocation getParkingLocation() {
        return parkingLocation;
    }

    /**
     * Returns the group if available, else returns `null`.
     */
    public Group getGroup() {
        return group;
    }

    public ParkingLocationUpdateEvent setGroup(Group group) {
        this.group = group;
        return this;
    }

    /**
     * Returns `true` if the content of the parking space should be completely loaded, else `false`.
     */
    public boolean loadCompleteContent() {
        return completeContent;
    }

    /**
     * The setter name differs from its getter, loadCompleteContent.
     */
    public ParkingLocationUpdateEvent setCompleteContentLoading(boolean completeContent) {
        this.completeContent = completeContent;
        return this;
    }

    /**
     * Returns the maximum duration, may be <code>null</code>.
     */
    public Integer getMaxDuration() {
        return maxDuration;
    }

    /**
     * The minimum and maximum are not checked against each other here.
     */
    public ParkingLocationUpdateEvent setMaxDuration(Integer maxDuration) {
        this.maxDuration = maxDuration;
        return this;
    }

    /**
     * Returns the minimum duration, may be <code>null</code>.
     */
    public Integer getMinDuration() {
        return minDuration;
    }

    public ParkingLocationUpdateEvent setMinDuration(Integer minDuration) {
        this.minDuration = minDuration;
        return this;
    }

    /**
     * Returns the distance, if any, else returns `null`.
     */
    public Float getDistance() {
        return distance;
    }

    public ParkingLocationUpdateEvent setDistance(Float distance) {
        this.distance = distance;
        return this;
    }
}
