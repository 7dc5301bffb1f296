/*
 * Requests a change of on-street state, carrying the zone, payment method, licence plate, phone
 * and duration that the request needs. The three constructors fill more or fewer of these fields.
 * Void setters let a holder fill in or replace any field afterwards.
 */
package com.belbetia.belbetia_app.event.home.onstreet;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.onstreet.Zone;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;

public class StateChangeRequestEvent extends BaseEvent {
    private Zone zone;
    private PaymentMethod paymentMethod;
    private String licensePlate;
    private String phone;
    /**
     * This field stays 0 unless the six-argument constructor or setDurationInMinutes sets it. The
     * shorter constructors therefore leave a duration of 0 minutes.
     */
    private long durationInMinutes;

    /**
     * Only the source is set. The object fields stay null until their setters run.
     */
    public StateChangeRequestEvent(Object source) {
        super(source);
    }

    public StateChangeRequestEvent(Object source, Zone zone, PaymentMethod paymentMethod, String licensePlate, String phone) {
        super(source);
        this.zone = zone;
        this.paymentMethod = paymentMethod;
        this.licensePlate = licensePlate;
        this.phone = phone;
    }

    /**
     * Repeats the five-argument assignments instead of delegating to that constructor, so a new
     * field must be added to both.
     */
    public StateChangeRequestEvent(Object source, Zone zone, PaymentMethod paymentMethod, String licensePlate, String phone, long durationInMinutes) {
        super(source);
        this.zone = zone;
        this.paymentMethod = paymentMethod;
        this.licensePlate = licensePlate;
        this.phone = phone;
        this.durationInMinutes = durationInMinutes;
    }

    /**
     * These setters return void, unlike StateEvent's, so calls cannot be chained.
     */
    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public Zone getZone() {
        return this.zone;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getDurationInMinutes() {
        return durationInMinutes;
    }

    public void setDurationInMinutes(long durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }
}
