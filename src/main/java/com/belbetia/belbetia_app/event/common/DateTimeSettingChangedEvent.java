/*
 * Immutable carrier of bookable range and duration limits, with an optional Group, for a change in
 * date-time settings; it does not extend BaseEvent.
 */
package com.belbetia.belbetia_app.event.common;

import com.belbetia.belbetia_app.model.offstreet.Group;

public class DateTimeSettingChangedEvent {
    /**
     * Boxed Integer, so each limit can be null. Nothing checks that start precedes end or that min
     * is at most max, and unboxing a null value throws.
     */
    private Integer         bookableRangeStart;
    private Integer         bookableRangeEnd;
    private Integer         bookableDurationMin;
    private Integer         bookableDurationMax;
    private Group parkingSpace;

    public DateTimeSettingChangedEvent(Integer bookableRangeStart, Integer bookableRangeEnd, Integer bookableDurationMin, Integer bookableDurationMax) {
        this.bookableRangeStart = bookableRangeStart;
        this.bookableRangeEnd = bookableRangeEnd;
        this.bookableDurationMin = bookableDurationMin;
        this.bookableDurationMax = bookableDurationMax;
    }

    /**
     * Delegates to the four-argument form and then adds the group; with the shorter form,
     * getParkingSpace returns null.
     */
    public DateTimeSettingChangedEvent(Integer bookableRangeStart, Integer bookableRangeEnd, Integer bookableDurationMin, Integer bookableDurationMax, Group parkingSpace){
        this(bookableRangeStart, bookableRangeEnd, bookableDurationMin, bookableDurationMax);
        this.parkingSpace = parkingSpace;
    }

    public Integer getBookableRangeStart() {
        return bookableRangeStart;
    }

    public Integer getBookableRangeEnd() {
        return bookableRangeEnd;
    }

    public Integer getBookableDurationMin() {
        return bookableDurationMin;
    }

    public Integer getBookableDurationMax() {
        return bookableDurationMax;
    }

    public Group getParkingSpace() {
        return parkingSpace;
    }
}
