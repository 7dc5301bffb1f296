/*
 * Carries no data; it only marks a position in a SelectionPaymentItem list, distinct from the
 * payment and title entries.
 */
package com.belbetia.belbetia_app.model.payment.items;

import com.belbetia.belbetia_app.interfaces.SelectionPaymentItem;

public class PaymentItemDivider implements SelectionPaymentItem {
}
