package com.belbetia.belbetia_app.model.payment.provider.instrument;

import com.belbetia.belbetia_app.model.BaseModel;

/**
 * The PayPal account behind a Braintree payment method; Gson fills it from the provider's
 * instrument.
 */
public class PayPal extends BaseModel {
    private String email;

    public PayPal(){}

    public String getEmail() {
        return email;
    }
}
