package com.belbetia.belbetia_app.event.picker;

import org.joda.time.DateTime;

/**
 * The time range shown by the picker changed. Does not extend BaseEvent: it carries no sender,
 * only the new start and end.
 */
public class VisibleTimePickerUpdateEvent {
    private DateTime start;
    private DateTime end;

    public VisibleTimePickerUpdateEvent(DateTime start, DateTime end) {
        this.start = start;
        this.end = end;
    }

    public DateTime getStart() {
        return start;
    }

    public DateTime getEnd() {
        return end;
    }
}
