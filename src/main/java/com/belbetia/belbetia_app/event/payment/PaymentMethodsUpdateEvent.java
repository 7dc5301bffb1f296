/*
 * Carries a list of PaymentMethodWrapper entries and a separately held selected entry, both set
 * through chainable setters.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodsUpdateEvent extends BaseEvent {

    /**
     * Starts as an empty ArrayList, so getPaymentMethods returns an empty list rather than null
     * unless setPaymentMethods is given null; the setter replaces the list reference instead of
     * copying it.
     */
    private List<PaymentMethodWrapper> paymentMethods = new ArrayList<>();
    private PaymentMethodWrapper selected;

    public PaymentMethodsUpdateEvent(Object sender) {
        super(sender);
    }

    public List<PaymentMethodWrapper> getPaymentMethods() {
        return paymentMethods;
    }

    public PaymentMethodsUpdateEvent setPaymentMethods(List<PaymentMethodWrapper> paymentMethods) {
        this.paymentMethods = paymentMethods;
        return this;
    }

    public PaymentMethodWrapper getSelected() {
        return selected;
    }

    public PaymentMethodsUpdateEvent setSelected(PaymentMethodWrapper selected) {
        this.selected = selected;
        return this;
    }
}
