/*
 * Holds the gender text chosen at step 6; it is valid when non-null and non-empty, and the flow
 * passes it unchanged to the register call.
 */
package com.belbetia.belbetia_service.flow.flows.register.account.steps;

import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public class SetGenderStep extends BaseFlowStep {

    private String gender;

    public SetGenderStep(int stepNumber) {
        super(stepNumber);
    }

    @Override
    public boolean isValid() {
        return gender != null && !gender.isEmpty();
    }

    public String getGender() {
        return gender;
    }

    public SetGenderStep setGender(String gender) {
        this.gender = gender;
        return this;
    }
}
