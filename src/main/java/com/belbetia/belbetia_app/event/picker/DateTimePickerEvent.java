/*
 * Event that carries a picked Joda DateTime, a manager id and two flags as public mutable fields,
 * all set together by the single constructor.
 */
package com.belbetia.belbetia_app.event.picker;

import com.belbetia.belbetia_app.event.common.BaseEvent;

import org.joda.time.DateTime;

public class DateTimePickerEvent extends BaseEvent {

    public long managerId = 0;
    public boolean isStartTime = false;
    public boolean isAutoAdjusted = false;
    /**
     * Stored as given with no null check, so receivers may get null.
     */
    public DateTime dateTime;

    public DateTimePickerEvent(Object sender, long managerId, boolean isStartTime, boolean isAutoAdjusted, DateTime dateTime) {
        super(sender);
        this.managerId = managerId;
        this.isStartTime = isStartTime;
        this.isAutoAdjusted = isAutoAdjusted;
        this.dateTime = dateTime;
    }

}
