/*
 * Tracks a sign-up flow as an int step and a string-keyed data map. The step starts at NOT_STARTED
 * and is meant to hold one of the constants START through FINISHED. Callers read and write the map
 * through getDataCarrier.
 */
package com.belbetia.belbetia_service.navigation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class SignUpFlowHandler implements NavigationFlowHandlerInterface {
    public static final int NOT_STARTED = 0;
    public static final int START = 1;
    public static final int COUNTRY_SELECTION = 2;
    public static final int NAMES = 3;
    public static final int EMAIL = 4;
    public static final int PASSWORD = 5;
    public static final int FINISHED = 6;

    private @FlowStep int currentStep = NOT_STARTED;
    private Map<String, Object> data;

    /**
     * With SOURCE retention the annotation is dropped at compile time, so it only marks which ints
     * hold step constants and enforces no range at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlowStep {}

    public SignUpFlowHandler() {
        this.data = new HashMap<>();
    }

    @Override
    public @FlowStep int getCurrentStep() {
        return currentStep;
    }

    @Override
    public Map<String, Object> getDataCarrier() {
        // Returns the field itself rather than a copy, so every caller shares and mutates the same
        // map.
        return this.data;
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
