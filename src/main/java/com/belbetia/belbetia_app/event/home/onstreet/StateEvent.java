/*
 * Carries an int state code plus optional booking, zone and map target. The code is set in the
 * constructor, and the other values are attached through setters that return this for chaining.
 */
package com.belbetia.belbetia_app.event.home.onstreet;

import com.google.android.gms.maps.model.LatLng;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;
import com.belbetia.belbetia_app.model.onstreet.Zone;

public class StateEvent extends BaseEvent {
    private int state;
    private OnstreetBooking booking;
    private Zone zone;
    private LatLng target;

    public StateEvent(Object source, int state) {
        super(source);
        // Routes the constructor value through setState, so both paths assign the state the same
        // way.
        setState(state);
    }

    public int getState() {
        return state;
    }

    public StateEvent setState(int state) {
        this.state = state;
        return this;
    }

    public OnstreetBooking getBooking() {
        return booking;
    }

    /**
     * Returns this. Booking, zone and target stay null unless their setters are called.
     */
    public StateEvent setBooking(OnstreetBooking booking) {
        this.booking = booking;
        return this;
    }

    public Zone getZone() {
        return zone;
    }

    public StateEvent setZone(Zone zone) {
        this.zone = zone;
        return this;
    }

    public LatLng getTarget() {
        return target;
    }

    public StateEvent setTarget(LatLng target) {
        this.target = target;
        return this;
    }
}
