package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BaseEvent;

/**
 * This event is to broadcast the booking flow UI state.
 */
public class BookingFlowUiEvent extends BaseEvent {


    /**
     * This is false until setPayingEnabled is called.
     */
    private boolean payingEnabled;

    public BookingFlowUiEvent(Object source) {
        super(source);
    }


    /**
     * Returns `true` if paying is enabled, else `false`.
     */
    public boolean isPayingEnabled() {
        return payingEnabled;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public BookingFlowUiEvent setPayingEnabled(boolean payingEnabled) {
        this.payingEnabled = payingEnabled;
        return this;
    }
}
