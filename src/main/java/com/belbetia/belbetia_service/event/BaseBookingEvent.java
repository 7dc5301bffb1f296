/*
 * Shared base for booking lifecycle events: a type code from Types, an optional booking id, an
 * ApiError, a request carrier, a silent flag and an Android Bundle of extra data. The
 * self-referencing type parameter lets every fluent setter return the concrete subclass, so a
 * chain started on an OnstreetBookingEvent keeps that type. toString maps the type code to its
 * constant name, and the hasError and hasPassedData helpers guard against unset fields.
 */
package com.belbetia.belbetia_service.event;

import android.os.Bundle;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.bookings.transactions.BookingRequestCarrier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseBookingEvent<T extends BaseBookingEvent<T>> {
    // @info Types
    public static final class Types {
        public static final int REQUESTING_BOOKINGS = 0;
        public static final int BOOKINGS_LIST_UPDATED = 1;
        public static final int NEW_BOOKING_CREATED = 2;
        public static final int BOOKING_EXTENDED = 3;
        public static final int BOOKING_CANCELLED = 4;
        public static final int BOOKING_STOPPED = 5;
    }

    /**
     * This is a source-only marker with no value list, so it does not stop other ints from being
     * passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}


    private @Type int type;
    private String bookingId;
    private ApiError error;
    private BookingRequestCarrier bookingRequestCarrier;
    /**
     * Defaults to false; this class only stores it and leaves its meaning to the code that reads
     * it.
     */
    private boolean silent;
    private Bundle passedData;

    public BaseBookingEvent(@Type int type) {
        this.type = type;
    }

    /**
     * Pairs a type with an error; for example, BOOKING_CANCELLED plus an ApiError makes hasError()
     * return true.
     */
    public BaseBookingEvent(@Type int type, ApiError error) {
        this(type);
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public @Type int getType() {
        return type;
    }

    /**
     * The unchecked cast to T is correct only while each subclass names itself as T, as
     * OffstreetBookingEvent and OnstreetBookingEvent do.
     */
    public T setType(@Type int type) {
        this.type = type;
        return (T) this;
    }

    public String getBookingId() {
        return bookingId;
    }

    public T setBookingId(String bookingId) {
        this.bookingId = bookingId;
        return (T) this;
    }

    public ApiError getError() {
        return error;
    }

    public T setError(ApiError error) {
        this.error = error;
        return (T) this;
    }

    public BookingRequestCarrier getBookingRequestCarrier() {
        return bookingRequestCarrier;
    }

    public T setBookingRequestCarrier(BookingRequestCarrier bookingRequestCarrier) {
        this.bookingRequestCarrier = bookingRequestCarrier;
        return (T) this;
    }

    public boolean isSilent() {
        return silent;
    }

    public T setSilent(boolean silent) {
        this.silent = silent;
        return (T) this;
    }

    @Override
    public String toString() {
        switch (type) {
            case Types.REQUESTING_BOOKINGS:
                return "REQUESTING_BOOKINGS";
            case Types.BOOKINGS_LIST_UPDATED:
                return "BOOKINGS_LIST_UPDATED";
            case Types.NEW_BOOKING_CREATED:
                return "NEW_BOOKING_CREATED";
            case Types.BOOKING_EXTENDED:
                return "BOOKING_EXTENDED";
            case Types.BOOKING_CANCELLED:
                return "BOOKING_CANCELLED";
            case Types.BOOKING_STOPPED:
                return "BOOKING_STOPPED";
        }

        return "undefined";
    }

    public Bundle getPassedData() {
        return passedData;
    }

    public T setPassedData(Bundle passedData) {
        this.passedData = passedData;
        return (T) this;
    }

    public boolean hasPassedData() {
        return passedData != null;
    }

    /**
     * Short-circuits on a null bundle, so asking for any key before setPassedData returns false
     * instead of throwing.
     */
    public boolean hasPassedData(String key) {
        return hasPassedData() && passedData.containsKey(key);
    }
}
