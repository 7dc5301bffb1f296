/*
 * Holds the first and last names entered at step 3. The step is valid only when both are non-null
 * and non-empty. isEmpty does not trim, so a name made only of spaces passes. Both values go into
 * the register call in the flow.
 */
package com.belbetia.belbetia_service.flow.flows.register.account.steps;

import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public class SetInitialsStep extends BaseFlowStep {

    private String firstName;
    private String lastName;

    public SetInitialsStep(int stepNumber) {
        super(stepNumber);
    }

    @Override
    public boolean isValid() {
        return firstName != null && !firstName.isEmpty() &&
                lastName != null && !lastName.isEmpty();
    }

    public String getFirstName() {
        return firstName;
    }

    public SetInitialsStep setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public SetInitialsStep setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }
}
