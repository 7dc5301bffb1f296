/*
 * Broadcasts one parking location together with whether post payment is enabled, optional start
 * and end times as Joda DateTime values, and an optional error; setters return the event for
 * chaining, and hasError tells whether an error was attached.
 */
package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;

import org.joda.time.DateTime;

/**
 * This event is to broadcast a single parking location.
 */
public class SingleLocationEvent extends BaseEvent {


    private ParkingLocation parkingLocation;
    /**
     * A primitive, so it is false unless it is set.
     */
    private boolean postPaymentEnabled;
    /**
     * Both times may stay null, and nothing here checks that start comes before end.
     */
    private DateTime start;
    private DateTime end;
    private ApiError error;


    public SingleLocationEvent(Object source) {
        super(source);
    }

    public ParkingLocation getParkingLocation() {
        return parkingLocation;
    }

    public SingleLocationEvent setParkingLocation(ParkingLocation parkingLocation) {
        this.parkingLocation = parkingLocation;
        return this;
    }

    /**
     * Indicates whether post payment is enabled or not.
     */
    public boolean isPostPaymentEnabled() {
        return postPaymentEnabled;
    }

    public SingleLocationEvent setPostPaymentEnabled(boolean postPaymentEnabled) {
        this.postPaymentEnabled = postPaymentEnabled;
        return this;
    }

    public DateTime getStart() {
        return start;
    }

    public SingleLocationEvent setStart(DateTime start) {
        this.start = start;
        return this;
    }


    public DateTime getEnd() {
        return end;
    }

    public SingleLocationEvent setEnd(DateTime end) {
        this.end = end;
        return this;
    }

    /**
     * Only null is tested, so any attached ApiError counts as an error.
     */
    public boolean hasError() {
        return error != null;
    }

    public ApiError getError() {
        return error;
    }

    /**
     * Passing null clears the error.
     */
    public SingleLocationEvent setError(ApiError error) {
        this.error = error;
        return this;
    }
}
