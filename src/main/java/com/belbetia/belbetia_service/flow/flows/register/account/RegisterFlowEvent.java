/*
 * Event type for this flow, built from a sender plus either a bare step number or a step object,
 * both handed unchanged to BaseFlowEvent.
 */
package com.belbetia.belbetia_service.flow.flows.register.account;

import com.belbetia.belbetia_service.flow.common.BaseFlowEvent;
import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public class RegisterFlowEvent extends BaseFlowEvent {
    public RegisterFlowEvent(Object sender, int stepNumber) {
        super(sender, stepNumber);
    }

    public RegisterFlowEvent(Object sender, BaseFlowStep step) {
        super(sender, step);
    }
}
