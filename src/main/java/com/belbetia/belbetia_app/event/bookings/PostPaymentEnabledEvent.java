package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BaseEvent;

/**
 * This event is to broadcast post-payment enabled state.
 */
public class PostPaymentEnabledEvent extends BaseEvent {


    /**
     * This is a primitive, so it reads false until set.
     */
    private boolean isPostPaymentEnabled;

    public PostPaymentEnabledEvent(Object source) {
        super(source);
    }


    /**
     * Returns <code>true</code> if post payment is enabled.
     */
    public boolean isPostPaymentEnabled() {
        return isPostPaymentEnabled;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public PostPaymentEnabledEvent setPostPaymentEnabled(boolean isPostPaymentEnabled) {
        this.isPostPaymentEnabled = isPostPaymentEnabled;
        return this;
    }
}
