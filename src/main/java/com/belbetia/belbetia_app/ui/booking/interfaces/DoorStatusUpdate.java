package com.belbetia.belbetia_app.ui.booking.interfaces;

import com.belbetia.belbetia_app.ui.barrier.interfaces.OnScanListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DoorStatusUpdate extends OnScanListener {

    /**
     * These constants are the values passed to onDoorStateChange.
     */
    int NO_DOOR = 0;
    int DISABLED = 1;
    int STATE_ABOUT_TO_CHANGE = 2;
    int ACTIVE = 3;
    int IS_OPEN = 4;
    int ERROR = 5;

    /**
     * Source retention only: the annotation documents the allowed int values and has no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DoorState {

    }

    /**
     * Invoked when the door state changes.
     * The state is one of the {@link DoorState} values:
     * NO_DOOR, DISABLED, STATE_ABOUT_TO_CHANGE, ACTIVE, IS_OPEN, ERROR.
     */
    void onDoorStateChange(@DoorState int doorState);
}
