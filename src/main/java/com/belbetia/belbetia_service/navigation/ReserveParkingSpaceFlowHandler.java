/*
 * Implements the navigation flow handler with a fixed current step of 0 and a null data carrier;
 * its step, finish and cancel methods take no action.
 */
package com.belbetia.belbetia_service.navigation;

import java.util.Map;

public class ReserveParkingSpaceFlowHandler implements NavigationFlowHandlerInterface {
    @Override
    public int getCurrentStep() {
        return 0;
    }

    @Override
    public Map<String, Object> getDataCarrier() {
        return null;
    }

    @Override
    public void toNextStep() {

    }

    @Override
    public void toPreviousStep() {

    }

    @Override
    public void finish() {

    }

    @Override
    public void cancel() {

    }
}
