package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BaseEvent;

/**
 * This event is to broadcast request for booking update.
 */
public class RequestBookingsEvent extends BaseEvent {


    /**
     * Carries only its source; posting the event is itself the request.
     */
    public RequestBookingsEvent(Object source) {
        super(source);
    }
}
