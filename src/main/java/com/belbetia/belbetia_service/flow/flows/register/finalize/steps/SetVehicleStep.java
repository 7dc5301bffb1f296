/*
 * Vehicle step holding a brand, a model and a licence plate. Only the plate decides validity, so a
 * step with no brand or model still counts as valid.
 */
package com.belbetia.belbetia_service.flow.flows.register.finalize.steps;

import com.belbetia.belbetia_service.flow.common.BaseFlowStep;

public class SetVehicleStep extends BaseFlowStep {

    private String brand;
    private String model;
    private String licencePlate;

    public SetVehicleStep (int stepNumber) {
        super (stepNumber);
    }

    /**
     * An empty plate fails like null: "" is invalid, while a single space is non-empty and passes.
     */
    @Override
    public boolean isValid () {
        return (licencePlate != null && !licencePlate.isEmpty ());
    }


    public String getBrand () {
        return brand;
    }


    public SetVehicleStep setBrand (String brand) {
        this.brand = brand;
        return this;
    }


    public String getModel () {
        return model;
    }


    public SetVehicleStep setModel (String model) {
        this.model = model;
        return this;
    }


    public String getLicencePlate () {
        return licencePlate;
    }


    public SetVehicleStep setLicencePlate (String licencePlate) {
        this.licencePlate = licencePlate;
        return this;
    }
}
