/*
 * Requests checkout with an amount of credits, overriding the credit accessors of
 * BasePaymentEvent, which is parameterized with this class so that the setter can return it for
 * chaining.
 */
package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BasePaymentEvent;

import java.math.BigDecimal;

/**
 * This event is to request checkout.
 */
public class CheckoutRequestEvent extends BasePaymentEvent<CheckoutRequestEvent> {


    private BigDecimal credits;

    public CheckoutRequestEvent(Object source) {
        super(source);
    }

    @Override
    public BigDecimal getCredits() {
        return credits;
    }

    @Override
    public CheckoutRequestEvent setCredits(BigDecimal credits) {
        this.credits = credits;
        return this;
    }
}
