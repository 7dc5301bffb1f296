/*
 * Contract for a step-based flow: start, cancel and stop, moving between steps, and reading its
 * carrier and step bounds. Each action method returns the flow with a type inferred at the call
 * site, so calls can be chained.
 */
package com.belbetia.belbetia_service.flow.common;

public interface FlowInterface {

    <T extends BaseFlow> T start(FlowCarrier flowCarrier);

    <T extends BaseFlow> T cancel();

    <T extends BaseFlow> T stop();

    <T extends BaseFlow> T applyCurrentStep();

    <T extends BaseFlow> T goToNextStep();

    <T extends BaseFlow> T goToPreviousStep();

    <T extends BaseFlow> T goToStep(int stepNumber);

    FlowCarrier getCarrier();

    int getFirstActionStep();

    int getFinishedStep();

    boolean isFlowActive();
}
