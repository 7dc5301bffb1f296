/*
 * Holds nothing beyond its BaseEvent sender, so its type alone is the signal.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class NewCreditCardEvent extends BaseEvent {
    public NewCreditCardEvent(Object sender) {
        super(sender);
    }
}
