/*
 * Delivers a booking list refresh: the total count, an optional successful off-street booking, the
 * current and past booking lists, and whether bookings were requested at least once. All values
 * are fixed by the single constructor and exposed through getters only.
 */
package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.bookings.transactions.BaseBooking;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;

import java.util.ArrayList;
import java.util.List;

/**
 * This event updates booking list.
 */
public class UpdateBookingsEvent extends BaseEvent {


    private boolean hasRequestedOnce;
    private int totalBookingsCount = 0;
    private OffstreetBooking successOffstreetBooking;
    /**
     * These empty lists are replaced by the constructor arguments, so passing null makes the
     * getter return null.
     */
    private List<BaseBooking> currentBookings = new ArrayList<>();
    private List<BaseBooking> pastBookings = new ArrayList<>();

    public UpdateBookingsEvent(Object source, boolean hasRequestedOnce, int totalBookingsCount, OffstreetBooking successOffstreetBooking, List<BaseBooking> currentBookings, List<BaseBooking> pastBookings) {
        super(source);
        this.totalBookingsCount = totalBookingsCount;
        this.successOffstreetBooking = successOffstreetBooking;
        this.currentBookings = currentBookings;
        this.pastBookings = pastBookings;
        this.hasRequestedOnce = hasRequestedOnce;
    }

    public int getTotalBookingsCount() {
        return totalBookingsCount;
    }

    public OffstreetBooking getSuccessOffstreetBooking() {
        return successOffstreetBooking;
    }

    /**
     * Returns the list that was passed in, not a copy, so changes made by one receiver reach every
     * other holder.
     */
    public List<BaseBooking> getCurrentBookings() {
        return currentBookings;
    }

    public List<BaseBooking> getPastBookings() {
        return pastBookings;
    }

    public boolean hasBeenRequestedOnce() {
        return hasRequestedOnce;
    }
}
