/*
 * Holds no fields beyond the sender kept by BaseEvent, so only its type carries meaning.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class RequestSelectedPaymentMethodEvent extends BaseEvent {
    public RequestSelectedPaymentMethodEvent(Object sender) {
        super(sender);
    }
}
