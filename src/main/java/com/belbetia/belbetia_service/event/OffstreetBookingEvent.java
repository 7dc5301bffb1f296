/*
 * Booking event for off-street bookings: it binds the base class's type parameter to itself, so
 * inherited setters return OffstreetBookingEvent, and it adds one OffstreetBooking payload.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;

public class OffstreetBookingEvent extends BaseBookingEvent<OffstreetBookingEvent> {
    private OffstreetBooking offstreetBooking;

    public OffstreetBookingEvent(@Type int type) {
        super(type);
    }

    public OffstreetBookingEvent(@Type int type, ApiError error) {
        super(type, error);
    }

    /**
     * Chains to the one-argument constructor, so the error and every other base field except the
     * type start unset.
     */
    public OffstreetBookingEvent(@Type int type, OffstreetBooking offstreetBooking) {
        this(type);
        this.offstreetBooking = offstreetBooking;
    }

    public OffstreetBooking getOffstreetBooking() {
        return offstreetBooking;
    }

    public OffstreetBookingEvent setOffstreetBooking(OffstreetBooking offstreetBooking) {
        this.offstreetBooking = offstreetBooking;
        return this;
    }
}
