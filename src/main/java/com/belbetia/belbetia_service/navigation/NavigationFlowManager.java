/*
 * Tracks at most one navigation flow at a time, as an int id plus the handler created for it.
 * startFlow cancels the current handler when a flow is recorded, swaps in a new handler for the
 * given id (null for NONE) and records the id. hasOnGoingFlow and getCurrentFlowId read that id.
 */
package com.belbetia.belbetia_service.navigation;

import android.app.Activity;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NavigationFlowManager {

    /**
     * Lint checks that annotated ints are one of the four constants; SOURCE retention keeps the
     * annotation out of the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NONE, RESERVE_PARKING_SPACE, EXTEND_BOOKING, SIGN_UP})
    public @interface NavigationFlow {
    }

    public static final int NONE = 0;
    public static final int RESERVE_PARKING_SPACE = 1;
    public static final int EXTEND_BOOKING = 2;
    public static final int SIGN_UP = 3;

    /**
     * Defaults to 0, which equals NONE, so no flow is ongoing until startFlow runs.
     */
    private int currentFlow;
    private NavigationFlowHandlerInterface currentFlowHandler;

    public NavigationFlowManager() {

    }

    public int getCurrentFlowId() {
        return currentFlow;
    }

    public void startFlow(@NavigationFlow int navFlow, Activity activity) {
        if (getCurrentFlowId() != NONE) {
            currentFlowHandler.cancel();
        }
        switch (navFlow) {
            case NONE:
                currentFlowHandler = null;
                break;
            case RESERVE_PARKING_SPACE:
                currentFlowHandler = new ReserveParkingSpaceFlowHandler();
                break;
            case EXTEND_BOOKING:
                currentFlowHandler = new ExtendBookingFlowHandler();
                break;
            case SIGN_UP:
                currentFlowHandler = new SignUpFlowHandler();
                break;
            default:
                break;
        }
        this.currentFlow = navFlow;
    }

    public boolean hasOnGoingFlow() {
        return currentFlow != NONE;
    }

    public NavigationFlowHandlerInterface getCurrentFlowHandler() {
        return currentFlowHandler;
    }

    /**
     * Cancels the handler only; currentFlow keeps its id, unlike in cancelAllFlows.
     */
    public void cancelCurrentFlow() {
        if (currentFlowHandler != null) {
            currentFlowHandler.cancel();
        }
    }

    public void cancelAllFlows() {
        if (currentFlow != NONE) {
            currentFlowHandler.cancel();
        }
        currentFlow = NONE;
    }
}
