/*
 * Reports a credit balance with its country and currency; the fields are set through chainable
 * setters, and hasCredits reads the balance to tell whether any credit remains.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_app.event.common.BaseEvent;

import java.math.BigDecimal;

public class CreditsStatusEvent extends BaseEvent {
    private BigDecimal creditsValue;

    private String country;

    private String currency;

    public CreditsStatusEvent(Object sender) {
        super(sender);
    }
    /**
     * True only for a non-null balance strictly above zero, so null, 0 and negative values all
     * give false; compareTo is used so 0.00 counts as zero just like 0.
     */
    public boolean hasCredits() {
        return creditsValue != null && creditsValue.compareTo(BigDecimal.ZERO) > 0 ? true : false;
    }

    public BigDecimal getCredits() {
        return creditsValue;
    }

    public CreditsStatusEvent setCredits(BigDecimal creditsValue) {
        this.creditsValue = creditsValue;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public CreditsStatusEvent setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public CreditsStatusEvent setCurrency(String currency) {
        this.currency = currency;
        return this;
    }
}
