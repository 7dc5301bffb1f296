/*
 * Asks for a stop-booking confirmation, optionally naming the OnstreetBooking concerned.
 */
package com.belbetia.belbetia_app.event.home.onstreet;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;

public class StopBookingConfirmationAlertEvent extends BaseEvent {

    private OnstreetBooking onstreetBooking;

    /**
     * Leaves onstreetBooking null, so getOnstreetBooking returns null when this constructor is
     * used.
     */
    public StopBookingConfirmationAlertEvent(Object source) {
        super(source);
    }

    public StopBookingConfirmationAlertEvent(Object source, OnstreetBooking onstreetBooking) {
        super(source);
        this.onstreetBooking = onstreetBooking;
    }

    public OnstreetBooking getOnstreetBooking() {
        return onstreetBooking;
    }
}
