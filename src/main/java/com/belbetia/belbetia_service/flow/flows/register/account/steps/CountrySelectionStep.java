/*
 * Holds the country chosen at step 2; it is valid when the name is non-null and non-empty.
 * getCountryCode converts it through StringUtils only when valid and otherwise returns null, which
 * callers pass on to the user service.
 */
package com.belbetia.belbetia_service.flow.flows.register.account.steps;

import com.belbetia.belbetia_app.utils.StringUtils;
import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public class CountrySelectionStep extends BaseFlowStep {

    private String country;

    public CountrySelectionStep(int stepNumber) {
        super(stepNumber);
    }

    @Override
    public boolean isValid() {
        return country != null && !country.isEmpty();
    }

    public String getCountry() {
        return country;
    }

    public CountrySelectionStep setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getCountryCode() {
        return isValid() ? StringUtils.getCountryCode(country) : null;
    }
}
