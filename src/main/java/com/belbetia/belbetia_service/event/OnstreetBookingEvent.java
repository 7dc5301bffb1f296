/*
 * Booking event for on-street bookings: it binds the base type parameter to itself, so inherited
 * setters return OnstreetBookingEvent, and it adds one OnstreetBooking payload.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;

public class OnstreetBookingEvent extends BaseBookingEvent<OnstreetBookingEvent> {
    private OnstreetBooking onstreetBooking;

    public OnstreetBookingEvent(@Type int type) {
        super(type);
    }

    public OnstreetBookingEvent(@Type int type, ApiError error) {
        super(type, error);
    }

    /**
     * Chains to the one-argument constructor, so the error and every other base field except the
     * type start unset.
     */
    public OnstreetBookingEvent(@Type int type, OnstreetBooking onstreetBooking) {
        this(type);
        this.onstreetBooking = onstreetBooking;
    }

    public OnstreetBooking getOnstreetBooking() {
        return onstreetBooking;
    }

    public OnstreetBookingEvent setOnstreetBooking(OnstreetBooking onstreetBooking) {
        this.onstreetBooking = onstreetBooking;
        return this;
    }
}
