/*
 * Holds the password and its confirmation from step 5. It is valid when the password is non-empty
 * and the confirmation equals it exactly; for example "abc" and "abc " fail, and a null
 * confirmation fails too. Only the password is sent on to the register call.
 */
package com.belbetia.belbetia_service.flow.flows.register.account.steps;

import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public class SetPasswordStep extends BaseFlowStep {

    private String password;
    private String confirmation;

    public SetPasswordStep(int stepNumber) {
        super(stepNumber);
    }

    @Override
    public boolean isValid() {
        return password != null && !password.isEmpty() &&
                confirmation != null && confirmation.equals(password);
    }

    public String getPassword() {
        return password;
    }

    public SetPasswordStep setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getConfirmation() {
        return confirmation;
    }

    public SetPasswordStep setConfirmation(String confirmation) {
        this.confirmation = confirmation;
        return this;
    }
}
