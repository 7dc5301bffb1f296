/*
 * Carries the PaymentMethod chosen by the sender; it stays null until setSelected is called, and
 * that setter returns the event for chaining.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;

public class PaymentMethodSelectedEvent extends BaseEvent {

    private PaymentMethod selected;
    public PaymentMethodSelectedEvent(Object sender) {
        super(sender);
    }

    public PaymentMethod getSelected() {
        return selected;
    }

    public PaymentMethodSelectedEvent setSelected(PaymentMethod selected) {
        this.selected = selected;
        return this;
    }
}
