/*
 * A base event holding a step number, an optional step object, a string-keyed data map and a
 * cancelled flag. Its setters return the event so calls can be chained.
 */
package com.belbetia.belbetia_service.flow.common;

import com.belbetia.belbetia_app.event.common.BaseEvent;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFlowEvent extends BaseEvent {
    private boolean cancelled;
    private int stepNumber;
    private BaseFlowStep step;
    private Map<String, Object> data = new HashMap<>();

    public BaseFlowEvent (Object sender, int stepNumber) {
        super(sender);

        this.stepNumber = stepNumber;
    }

    /**
     * Takes the number from the step, so a null step leaves stepNumber at 0.
     */
    public BaseFlowEvent (Object sender, BaseFlowStep step) {
        super(sender);

        setStep(step);
    }

    //region step stuff
    public boolean hasFlowStep() {
        return getStep() != null;
    }

    public int getStepNumber() {
        return this.stepNumber;
    }

    public BaseFlowEvent setStepNumber(int stepNumber) {
        this.stepNumber = stepNumber;

        return this;
    }

    public BaseFlowStep getStep() {
        return step;
    }

    /**
     * A null step keeps the previous number, so the two fields can disagree after setStep(null).
     */
    public BaseFlowEvent setStep(BaseFlowStep step) {
        this.step = step;

        if (step != null) {
            this.stepNumber = step.getStepNumber();
        }

        return this;
    }
    //endregion

    public boolean isCancelled() {
        return cancelled;
    }

    public BaseFlowEvent setCancelled(boolean cancelled) {
        this.cancelled = cancelled;

        return this;
    }

    //region data stuff
    public Object getData(String key) {
        // Returns null both for a missing key and for a key mapped to null; hasData tells the two
        // apart.
        return data.containsKey(key) ? data.get(key) : null;
    }

    /**
     * Returns the live map, so changes made through it alter this event.
     */
    public Map<String, Object> getData () {
        return data;
    }

    public boolean hasData (String key) {
        return data.containsKey(key);
    }

    public BaseFlowEvent setData (String key, Object value) {
        data.put(key, value);

        return this;
    }

    /**
     * Keeps the given map itself rather than a copy, so later changes by the caller show up in
     * this event.
     */
    public BaseFlowEvent setData (Map<String, Object> data) {
        this.data = data;

        return this;
    }
    //endregion
}
