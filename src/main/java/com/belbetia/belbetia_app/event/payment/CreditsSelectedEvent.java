/*
 * Carries a selected credit amount and a parking fee as BigDecimal values, filled after
 * construction through setters that return the event so calls can be chained.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_app.event.common.BaseEvent;

import java.math.BigDecimal;

public class CreditsSelectedEvent extends BaseEvent {
    private BigDecimal selected;
    private BigDecimal parkingFee;
    /**
     * Both amounts start null, so either getter returns null unless its setter was called.
     */
    public CreditsSelectedEvent(Object sender) {
        super(sender);
    }

    public BigDecimal getSelected() {
        return selected;
    }

    public CreditsSelectedEvent setSelected(BigDecimal selected) {
        this.selected = selected;
        return this;
    }

    public BigDecimal getParkingFee() {
        return parkingFee;
    }

    public CreditsSelectedEvent setParkingFee(BigDecimal parkingFee) {
        this.parkingFee = parkingFee;
        return this;
    }
}
