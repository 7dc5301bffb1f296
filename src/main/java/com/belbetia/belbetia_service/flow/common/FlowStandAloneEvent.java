/*
 * Event passed between a stand-alone flow and the code that handles its steps. It records a
 * direction, a step given either as a number or as a step object, a cancelled flag, and a
 * string-keyed data map. Setters return this for chaining.
 */
package com.belbetia.belbetia_service.flow.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Event exchanged between a stand alone flow and its UI/background handling
 */
public class FlowStandAloneEvent {
    /**
     * INITIAL is used by OnboardingFlow for steps applied through code, and DIRECTION_BACKGROUND
     * for data coming back from the UI.
     */
    public static final int INITIAL = 0;
    public static final int DIRECTION_UI = 1;
    public static final int DIRECTION_BACKGROUND = 2;


    /**
     * Kept only in source and declares no list of allowed values, so it marks direction parameters
     * without checking them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlowEventDirection{}

    private int flowEventDirection;

    // data
    private Map<String, Object> data = new HashMap<>();

    // can be used to cancel the flow or this step
    private boolean cancelled;

    // either the stepNumber or the step
    private int stepNumber;
    /**
     * setStep copies the step's number into stepNumber, but setStepNumber leaves any earlier step
     * object in place.
     */
    private BaseFlowStep step;

    public FlowStandAloneEvent(@FlowEventDirection int direction, int stepNumber){
        setFlowEventDirection(direction);
        setStepNumber(stepNumber);
    }

    public FlowStandAloneEvent(@FlowEventDirection int direction, BaseFlowStep step){
        setFlowEventDirection(direction);
        setStep(step);
    }

    @FlowEventDirection
    public int getFlowEventDirection() {
        return flowEventDirection;
    }

    public FlowStandAloneEvent setFlowEventDirection(@FlowEventDirection int flowEventDirection) {
        this.flowEventDirection = flowEventDirection;
        return this;
    }

    public boolean hasFlowStep()
    {
        return getStep() != null;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public FlowStandAloneEvent setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;
        return this;
    }

    public BaseFlowStep getStep() {
        return step;
    }

    public FlowStandAloneEvent setStep(BaseFlowStep step) {
        this.step = step;
        // A null step keeps the previous stepNumber.
        if (step != null)
            stepNumber = step.getStepNumber();

        return this;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public FlowStandAloneEvent setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        return this;
    }

    /**
     * Returns null both for a missing key and for a key mapped to null.
     */
    public Object getData(String key) {
        if (data.containsKey(key))
            return data.get(key);
        else
            return null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public boolean hasData(String key){
        return data.containsKey(key);
    }

    public FlowStandAloneEvent setData(String key, Object data) {
        this.data.put(key, data);
        return this;
    }

    public FlowStandAloneEvent setData(Map<String, Object> data) {
        // Keeps the given map itself rather than copying it.
        this.data = data;
        return this;
    }
}
