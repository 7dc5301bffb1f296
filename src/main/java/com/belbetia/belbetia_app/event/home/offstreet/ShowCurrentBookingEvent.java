/*
 * Carries an OffstreetBooking with its source. The booking is stored once in the constructor and
 * returned unchanged.
 */
package com.belbetia.belbetia_app.event.home.offstreet;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;

public class ShowCurrentBookingEvent extends BaseEvent {
    private OffstreetBooking offstreetBooking;

    public ShowCurrentBookingEvent(Object source, OffstreetBooking offstreetBooking) {
        super(source);
        this.offstreetBooking = offstreetBooking;
    }

    public OffstreetBooking getOffstreetBooking() {
        return offstreetBooking;
    }
}
