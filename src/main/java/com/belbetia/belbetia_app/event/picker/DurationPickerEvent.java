/*
 * Event that carries a selected duration as a long, given either at construction or later through
 * the setter; this code does not fix the unit.
 */
package com.belbetia.belbetia_app.event.picker;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class DurationPickerEvent extends BaseEvent {

    /**
     * Stays 0 with the sender-only or string constructors until setSelectedDuration is called.
     */
    private long selectedDuration;

    public DurationPickerEvent(Object sender) {
        super(sender);
    }

    public DurationPickerEvent(String stringEvent) {
        super(stringEvent);
    }

    public DurationPickerEvent(Object sender, long selectedDuration) {
        super(sender);
        this.selectedDuration = selectedDuration;
    }

    public void setSelectedDuration(long selectedDuration) {
        this.selectedDuration = selectedDuration;
    }

    public long getSelectedDuration() {
        return selectedDuration;
    }
}
