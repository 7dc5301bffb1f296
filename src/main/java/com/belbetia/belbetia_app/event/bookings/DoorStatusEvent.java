/*
 * Carries a door update: an optional numeric door state and an optional error, each with a
 * has-method; the static helper turns a state code into a readable label.
 */
package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.event.common.BaseEvent;

/**
 * Broadcast to update the door status.
 */
public class DoorStatusEvent extends BaseEvent {


    /**
     * Boxed so that null means no state was set; the int setter cannot clear it.
     */
    private Integer doorState;
    private ApiError error;

    public DoorStatusEvent(Object source) {
        super(source);
    }


    /**
     * Returns a constant for an door state.
     */
    public Integer getDoorState() {
        return doorState;
    }

    public DoorStatusEvent setDoorState(int doorState) {
        this.doorState = doorState;
        return this;
    }

    public boolean hasDoorState() {
        return doorState != null;
    }

    public boolean hasError() {
        return error != null;
    }

    public ApiError getError() {
        return error;
    }

    public DoorStatusEvent setError(ApiError error) {
        this.error = error;
        return this;
    }


    /**
     * Returns a human readable string for the door state.
     */
    public static String getDoorStateString(Integer doorState) {
        // Null and unknown codes both give <no state>.
        if (doorState == null)
            return "<no state>";

        // Codes 0 to 5 map to names, e.g. 4 gives IS_OPEN; unlike BarrierStatusEvent, 0 here is
        // NO_DOOR and 1 is DISABLED.
        switch (doorState) {
            case 0:
                return "NO_DOOR";
            case 1:
                return "DISABLED";
            case 2:
                return "STATE_ABOUT_TO_CHANGE";
            case 3:
                return "ACTIVE";
            case 4:
                return "IS_OPEN";
            case 5:
                return "ERROR";
        }
        return "<no state>";
    }
}
