/*
 * Adds nothing to BasePaymentEvent; it passes its own type as the generic parameter and forwards
 * the sender.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_app.event.common.BasePaymentEvent;

public class StartStaticPaymentEvent extends BasePaymentEvent<StartStaticPaymentEvent> {
    public StartStaticPaymentEvent(Object sender) {
        super(sender);
    }
}
