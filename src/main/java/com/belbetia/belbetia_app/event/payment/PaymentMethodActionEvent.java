/*
 * Carries an action code about a PaymentMethodWrapper item, passing the code and the wrapper class
 * to ItemActionEvent, plus a flag for whether the method should become primary.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_app.event.common.ItemActionEvent;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;

public class PaymentMethodActionEvent extends ItemActionEvent<PaymentMethodWrapper> {

    /**
     * False unless setAsPrimary(true) is called.
     */
    private boolean asPrimary;
    public PaymentMethodActionEvent(Object sender, int action) {
        super(sender, action, PaymentMethodWrapper.class);
    }

    public boolean useAsPrimary() {
        return asPrimary;
    }

    public PaymentMethodActionEvent setAsPrimary(boolean asPrimary) {
        this.asPrimary = asPrimary;
        return this;
    }
}
