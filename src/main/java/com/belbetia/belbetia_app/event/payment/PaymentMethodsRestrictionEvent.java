/*
 * Describes which payment options may be offered: a list of restricted method names plus one
 * Boolean flag each for credit cards, PayPal, one-time PayPal, iDEAL and post-payment, filled
 * through chainable setters.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_app.event.common.BaseEvent;

import java.util.List;

public class PaymentMethodsRestrictionEvent extends BaseEvent {

    /**
     * Null until setRestrictedMethods is called; the setter stores the given list reference as is
     * rather than copying it.
     */
    private List<String> restrictedMethods = null;

    /**
     * These boxed Booleans stay null until their setter runs, so a getter can return null and
     * unboxing that into a boolean throws NullPointerException; the setters take a primitive
     * boolean and so can never put null back.
     */
    private Boolean allowCreditCards;
    private Boolean allowPayPal;
    private Boolean allowPayPalOneTime;
    private Boolean allowIdeal;
    private Boolean allowPostPayment;

    public PaymentMethodsRestrictionEvent(Object sender) {
        super(sender);
    }

    public List<String> getRestrictedMethods() {
        return restrictedMethods;
    }

    public PaymentMethodsRestrictionEvent setRestrictedMethods(List<String> restrictedMethods) {
        this.restrictedMethods = restrictedMethods;
        return this;
    }

    public Boolean useCreditCards() {
        return allowCreditCards;
    }

    public PaymentMethodsRestrictionEvent setUseCreditCards(boolean allow) {
        allowCreditCards = allow;
        return this;
    }

    public Boolean usePayPal() {
        return allowPayPal;
    }

    public PaymentMethodsRestrictionEvent setUsePayPal(boolean allow) {
        allowPayPal = allow;
        return this;
    }

    public Boolean usePayPaPalOneTime() {
        return allowPayPalOneTime;
    }

    public PaymentMethodsRestrictionEvent setUsePayPalOnetime(boolean allow) {
        allowPayPalOneTime = allow;
        return this;
    }

    public Boolean useIdeal() {
        return allowIdeal;
    }

    public Boolean usePostPaymentFeature() {
        return allowPostPayment;
    }

    public PaymentMethodsRestrictionEvent setUseIdeal(boolean allow) {
        allowIdeal = allow;
        return this;
    }

    public PaymentMethodsRestrictionEvent setUsePostPaymentFeature(boolean allow) {
        allowPostPayment = allow;
        return this;
    }
}
