/*
 * Phone-number step holding the raw entered string. It is valid only for a non-null number that
 * PhoneValidator accepts; the null check comes first, so the validator never receives null.
 */
package com.belbetia.belbetia_service.flow.flows.register.finalize.steps;

import com.belbetia.belbetia_app.utils.PhoneValidator;
import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public class SetPhoneNumberStep extends BaseFlowStep {

    private String phoneNumber;

    public SetPhoneNumberStep (int stepNumber) {
        super (stepNumber);
    }

    @Override
    public boolean isValid () {
        return phoneNumber != null && PhoneValidator.validate (phoneNumber);
    }


    public String getPhoneNumber () {
        return phoneNumber;
    }


    public SetPhoneNumberStep setPhoneNumber (String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }
}
