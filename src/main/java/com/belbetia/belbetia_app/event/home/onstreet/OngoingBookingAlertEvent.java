package com.belbetia.belbetia_app.event.home.onstreet;

import com.belbetia.belbetia_app.event.common.BaseEvent;

/**
 * Signal-only event with no payload beyond its source.
 */
public class OngoingBookingAlertEvent extends BaseEvent {
    public OngoingBookingAlertEvent(Object source) {
        super(source);
    }
}
