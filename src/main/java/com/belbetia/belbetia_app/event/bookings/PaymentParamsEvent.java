/*
 * Adds nothing to BasePaymentEvent; all payment values come from the inherited members.
 */
package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BasePaymentEvent;

/**
 * Broadcasts payment parameters.
 */
public class PaymentParamsEvent extends BasePaymentEvent<PaymentParamsEvent> {

    public PaymentParamsEvent(Object source) {
        super(source);
    }

}
