/*
 * Step holding a single start flag, which both isValid and canStart report. The flag starts false,
 * so the step stays invalid until setStart(true) is called.
 */
package com.belbetia.belbetia_service.flow.flows.register.finalize.steps;

import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public class StartStep extends BaseFlowStep {

    private boolean start;

    public StartStep(int stepNumber) {
        super(stepNumber);
    }

    @Override
    public boolean isValid() {
        return start;
    }


    public boolean canStart () {
        return start;
    }


    public StartStep setStart (boolean start) {
        this.start = start;
        return this;
    }
}
