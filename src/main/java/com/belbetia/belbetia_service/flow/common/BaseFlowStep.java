/*
 * A serializable unit of flow data with a fixed step number, a skipped flag and a validity test
 * that each subclass defines.
 */
package com.belbetia.belbetia_service.flow.common;

import java.io.Serializable;

public abstract class BaseFlowStep implements Serializable {
    private int stepNumber;
    private boolean skipped;

    /**
     * BaseFlow.getStoredOrNewStep needs subclasses to declare a constructor taking only this int.
     */
    public BaseFlowStep (int step) {
        stepNumber = step;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public BaseFlowStep setSkipped(boolean skipped) {
        this.skipped = skipped;

        return this;
    }

    public abstract boolean isValid();
}
