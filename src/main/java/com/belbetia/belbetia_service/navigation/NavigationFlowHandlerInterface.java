/*
 * Contract for a stepwise navigation flow: shared data map, step index, stepping, finishing,
 * cancelling.
 */
package com.belbetia.belbetia_service.navigation;

import java.util.Map;

public interface NavigationFlowHandlerInterface {

    Map<String, Object> getDataCarrier();

    int getCurrentStep();

    void toNextStep();

    void toPreviousStep();

    void finish();

    void cancel();

}
