/*
 * Reports the outcome of deleting a payment method, holding either the affected PaymentMethod or
 * an ApiError, both set through chainable setters after construction.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;

public class PaymentMethodDeletedEvent extends BaseEvent {

    private ApiError error;
    private PaymentMethod method;

    public PaymentMethodDeletedEvent(Object sender) {
        super(sender);
    }

    public PaymentMethod getMethod() {
        return method;
    }

    public PaymentMethodDeletedEvent setMethod(PaymentMethod method) {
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

    public PaymentMethodDeletedEvent setError(ApiError error) {
        this.error = error;
        return this;
    }
}
