/*
 * Event type for this flow that passes either a bare step number or a full step object, together
 * with its source, straight to BaseFlowEvent.
 */
package com.belbetia.belbetia_service.flow.flows.register.finalize;

import com.belbetia.belbetia_service.flow.common.BaseFlowEvent;
import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public class FinalizeFlowEvent extends BaseFlowEvent {

    public FinalizeFlowEvent (Object source, int stepNumber) {
        super (source, stepNumber);
    }

    public FinalizeFlowEvent (Object source, BaseFlowStep step) {
        super (source, step);
    }
}
