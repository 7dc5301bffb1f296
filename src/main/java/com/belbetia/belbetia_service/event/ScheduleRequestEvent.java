/*
 * Holds a scheduling request: the constructor passes an id and code to BaseRequestEvent, and
 * chained setters that return this add the booking, its lifecycle state and alarm details. Every
 * field declared here is a reference type, so any field not set reads as null.
 */
package com.belbetia.belbetia_service.event;

import android.app.PendingIntent;

import com.belbetia.belbetia_app.model.bookings.transactions.BaseBooking;

import java.util.Calendar;

public class ScheduleRequestEvent extends BaseRequestEvent {

    /**
     * Boxed so that null can mean no state was given; the setter takes a plain int and autoboxes
     * it.
     */
    private Integer lifecycleState;
    private BaseBooking booking;
    private String bookingId;
    private String id;

    private String alarmId;
    private Long wakeUpMillis;
    private PendingIntent alarmIntent;

    /**
     * Nothing here keeps wakeUpMillis and timeToWakeUp in step; each is set and read on its own.
     */
    private Calendar timeToWakeUp;

    /**
     * The Integer id given here goes to the superclass and is separate from the String id field
     * that setId sets.
     */
    public ScheduleRequestEvent(Integer id, Integer code) {
        super(id, code);
    }

    public Integer getLifecycleState() {
        return lifecycleState;
    }

    public ScheduleRequestEvent setLifecycleState(int lifecycleState) {
        this.lifecycleState = lifecycleState;
        return this;
    }

    public BaseBooking getBooking() {
        return booking;
    }

    public ScheduleRequestEvent setBooking(BaseBooking booking) {
        this.booking = booking;
        return this;
    }

    public String getBookingId() {
        return bookingId;
    }

    public ScheduleRequestEvent setBookingId(String bookingId) {
        this.bookingId = bookingId;
        return this;
    }

    public String getId() {
        return id;
    }

    public ScheduleRequestEvent setId(String id) {
        this.id = id;
        return this;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public ScheduleRequestEvent setAlarmId(String alarmId) {
        this.alarmId = alarmId;
        return this;
    }

    public Long getWakeUpMillis() {
        return wakeUpMillis;
    }

    public ScheduleRequestEvent setWakeUpMillis(Long wakeUpMillis) {
        this.wakeUpMillis = wakeUpMillis;
        return this;
    }

    public PendingIntent getAlarmIntent() {
        return alarmIntent;
    }

    public ScheduleRequestEvent setAlarmIntent(PendingIntent alarmIntent) {
        this.alarmIntent = alarmIntent;
        return this;
    }

    public Calendar getTimeToWakeUp() {
        return timeToWakeUp;
    }

    public ScheduleRequestEvent setTimeToWakeUp(Calendar timeToWakeUp) {
        this.timeToWakeUp = timeToWakeUp;
        return this;
    }
}
