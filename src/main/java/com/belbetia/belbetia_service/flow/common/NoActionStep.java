/*
 * A flow step with no input to check, so isValid always returns true.
 */
package com.belbetia.belbetia_service.flow.common;

public class NoActionStep extends BaseFlowStep {

    public NoActionStep(int stepNumber) {
        super(stepNumber);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
