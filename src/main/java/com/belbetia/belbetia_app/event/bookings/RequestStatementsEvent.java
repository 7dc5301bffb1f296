package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BaseEvent;

/**
 * This event is to request statements.
 */
public class RequestStatementsEvent extends BaseEvent {


    /**
     * Carries only its source; posting the event is itself the request.
     */
    public RequestStatementsEvent(Object source) {
        super(source);
    }
}
