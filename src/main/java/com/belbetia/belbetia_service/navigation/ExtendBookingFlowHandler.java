/*
 * Fills the flow-handler contract for the extend-booking flow with fixed results: a null data
 * carrier, step 0, and step, finish and cancel calls that do nothing.
 */
package com.belbetia.belbetia_service.navigation;

import java.util.Map;

public class ExtendBookingFlowHandler implements NavigationFlowHandlerInterface {
    @Override
    public Map<String, Object> getDataCarrier() {
        return null;
    }

    @Override
    public int getCurrentStep() {
        return 0;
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
