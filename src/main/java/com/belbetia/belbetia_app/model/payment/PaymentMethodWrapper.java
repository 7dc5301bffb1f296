/*
 * Holds one payment choice that is either a PaymentMethod or a static PaymentItem, and the
 * PaymentMethod wins whenever both are set. getId, getAsPaymentItem, getType and toString all
 * branch on isStaticPaymentMethod or isNormalPaymentMethod. The setters return the wrapper so
 * calls can be chained.
 */
package com.belbetia.belbetia_app.model.payment;

import androidx.annotation.NonNull;

import com.belbetia.belbetia_app.model.payment.items.PaymentItem;

public class PaymentMethodWrapper {

    private PaymentMethod paymentMethod;
    private PaymentItem staticPaymentMethod;

    public PaymentMethodWrapper() {
    }

    public PaymentMethodWrapper(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public PaymentMethodWrapper(PaymentItem staticPaymentMethod) {
        this.staticPaymentMethod = staticPaymentMethod;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public PaymentMethodWrapper setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
        return this;
    }

    public PaymentItem getStaticPaymentMethod() {
        return staticPaymentMethod;
    }

    public PaymentMethodWrapper setStaticPaymentMethod(PaymentItem staticPaymentMethod) {
        this.staticPaymentMethod = staticPaymentMethod;
        return this;
    }

    public boolean isStaticPaymentMethod() {
        // Requires paymentMethod to be null, so a wrapper holding both counts as normal, not
        // static.
        return staticPaymentMethod != null && paymentMethod == null;
    }

    public boolean isNormalPaymentMethod() {
        return paymentMethod != null;
    }

    public String getId() {
        // Callers should check hasAnyMethod first: with neither field set, the static branch is
        // taken on a null item.
        return isNormalPaymentMethod() ? getPaymentMethod().getId() : getStaticPaymentMethod().getId();
    }

    public PaymentItem getAsPaymentItem() {
        // A PaymentMethod that is neither a credit card nor PayPal makes getAsItem return null, so
        // this can return null even when a method is set.
        return isStaticPaymentMethod() ? getStaticPaymentMethod()
                : getPaymentMethod() != null ? getPaymentMethod().getAsItem() : null;
    }

    public PaymentItem.ItemType getType() {
        // Depends on getAsPaymentItem returning an item, which an empty wrapper or a non-card,
        // non-PayPal method does not.
        return getAsPaymentItem().getItemType();
    }

    public boolean hasAnyMethod() {
        return isStaticPaymentMethod() || isNormalPaymentMethod();
    }

    @NonNull
    @Override
    public String toString() {
        if (isStaticPaymentMethod()) {
            return getStaticPaymentMethod().getItemType().toString();
        } else if (getPaymentMethod() != null) {
            return getPaymentMethod().toString();
        } else {
            return "Empty wrapper";
        }
    }
}
