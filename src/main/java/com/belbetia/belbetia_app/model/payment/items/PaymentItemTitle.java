/*
 * A non-payment entry in a SelectionPaymentItem list that carries just a heading string, set once
 * in the constructor and exposed read-only.
 */
package com.belbetia.belbetia_app.model.payment.items;

import com.belbetia.belbetia_app.interfaces.SelectionPaymentItem;

public class PaymentItemTitle implements SelectionPaymentItem {
    private String title;

    public PaymentItemTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
