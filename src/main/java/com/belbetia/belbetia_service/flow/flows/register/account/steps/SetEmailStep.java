/*
 * Holds the email entered at step 4; it is valid when the email is non-null and non-empty, and no
 * format check is made here.
 */
package com.belbetia.belbetia_service.flow.flows.register.account.steps;

import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public class SetEmailStep extends BaseFlowStep {

    private String email;

    public SetEmailStep(int stepNumber) {
        super(stepNumber);
    }

    @Override
    public boolean isValid() {
        return email != null && !email.isEmpty();
    }

    public String getEmail() {
        return email;
    }

    public SetEmailStep setEmail(String email) {
        this.email = email;
        return this;
    }
}
