/*
 * Reports the outcome of creating a payment method, holding either the created PaymentMethod or an
 * ApiError, both set through chainable setters after construction.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;

public class PaymentMethodCreatedEvent extends BaseEvent {

    private ApiError error;
    private PaymentMethod method;

    public PaymentMethodCreatedEvent(Object sender) {
        super(sender);
    }

    public PaymentMethod getMethod() {
        return method;
    }

    public PaymentMethodCreatedEvent setMethod(PaymentMethod method) {
        this.method = method;
        return this;
    }

    /**
     * Only the error field is checked, so test this before calling getMethod, which stays null
     * unless setMethod was called.
     */
    public boolean hasError() {
        return error != null;
    }

    public ApiError getError() {
        return error;
    }

    public PaymentMethodCreatedEvent setError(ApiError error) {
        this.error = error;
        return this;
    }
}
