/*
 * Payment-details step holding the chosen payment method. It becomes valid as soon as any method
 * is set, and setting null makes it invalid again.
 */
package com.belbetia.belbetia_service.flow.flows.register.finalize.steps;

import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public class SetPaymentMethodStep extends BaseFlowStep {

    private PaymentMethod card;

    public SetPaymentMethodStep (int stepNumber) {
        super (stepNumber);
    }

    @Override
    public boolean isValid () {
        return card != null;
    }


    public SetPaymentMethodStep setCreditCard (PaymentMethod card) {
        this.card = card;
        return this;
    }

    public PaymentMethod getCard () {
        return card;
    }
}
