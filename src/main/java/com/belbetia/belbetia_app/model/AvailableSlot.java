/*
 * Model of an offered slot: start and end strings, currency, price and minutes, plus a mutable
 * default-selection flag. getPriceDecimal converts the raw integer price to a BigDecimal through
 * PaymentHelper.
 */
package com.belbetia.belbetia_app.model;

import com.belbetia.belbetia_app.utils.PaymentHelper;

import java.math.BigDecimal;

public class AvailableSlot {
    /**
     * No constructor or setter in this class assigns these fields, so their values must be written
     * from outside the class.
     */
    private String date_start;
    private String date_end;
    private String currency;
    /**
     * Boxed, so it can be null; getPriceDecimal passes it to PaymentHelper unchanged.
     */
    private Integer price;
    private int minutes;
    private boolean defaultSelection;

    public String getDateStart() {
        return date_start;
    }

    public String getDateEnd () {
        return date_end;
    }

    public String getCurrency () {
        return currency;
    }

    public Integer getPrice() { return price; }

    public BigDecimal getPriceDecimal() {
        return PaymentHelper.getExponentValue(price);
    }

    public int getMinutes() { return minutes; }

    @Override
    public String toString() {
        return String.format("min: %s, price: %s", minutes, price);
    }

    public boolean isDefaultSelection() {
        return defaultSelection;
    }

    /**
     * Returns this so calls can be chained.
     */
    public AvailableSlot setDefaultSelection(boolean defaultSelection) {
        this.defaultSelection = defaultSelection;
        return this;
    }
}
