/*
 * Answers a checkout and can optionally ask the receiver to start a static payment of a given
 * kind.
 */
package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BasePaymentEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This event is to broadcast checkout response.
 */
public class CheckoutResponseEvent extends BasePaymentEvent<CheckoutResponseEvent> {

    /**
     * Source-only marker for the PAYPAL_ONE_TIME and IDEAL codes below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StartStaticPayment {
    }

    public static final int PAYPAL_ONE_TIME = 0;
    public static final int IDEAL = 1;

    private Integer startStaticPayment;

    public CheckoutResponseEvent(Object source) {
        super(source);
    }


    public Integer getStartStaticPayment() {
        return startStaticPayment;
    }

    public CheckoutResponseEvent setStartStaticPayment(Integer startStaticPayment) {
        this.startStaticPayment = startStaticPayment;
        return this;
    }

    /**
     * Returns `true` if an static payment should start, else `false`.
     */
    public boolean shouldStartStaticPayment() {
        // True for any non-null code, including PAYPAL_ONE_TIME, which is 0; passing null to the
        // setter turns it off.
        return startStaticPayment != null;
    }
}
