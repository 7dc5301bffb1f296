/*
 * Reports the result of obtaining a payment token, holding the PaymentToken or an ApiError plus an
 * int instrument code, each set through chainable setters.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.payment.PaymentToken;

public class PaymentTokenEvent extends BaseEvent {
    private ApiError apiError;
    private PaymentToken paymentToken;
    /**
     * Defaults to 0 when setInstrument is never called.
     */
    private int instrument;

    public PaymentTokenEvent(Object sender) {
        super(sender);
    }

    /**
     * A String argument selects this overload over the Object one at compile time; both hand the
     * sender to the BaseEvent constructor.
     */
    public PaymentTokenEvent(String sender) {
        super(sender);
    }
    public boolean hasError() {
        return apiError != null;
    }

    public ApiError getError() {
        return apiError;
    }

    public PaymentTokenEvent setError(ApiError apiError) {
        this.apiError = apiError;
        return this;
    }

    public PaymentToken getPaymentToken() {
        return paymentToken;
    }

    public PaymentTokenEvent setPaymentToken(PaymentToken paymentToken) {
        this.paymentToken = paymentToken;
        return this;
    }

    public int getInstrument() {
        return instrument;
    }

    public PaymentTokenEvent setInstrument(int instrument) {
        this.instrument = instrument;
        return this;
    }

}
