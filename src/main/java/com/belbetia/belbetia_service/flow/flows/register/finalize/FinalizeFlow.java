/*
 * Runs a stand-alone, multi-step flow that collects a phone number, a vehicle and payment details,
 * each step backed by its own step class and dialog. start hands the carrier to the base flow and
 * moves straight to the next step. Background events then go to the UI, move back on cancellation,
 * or store a valid or skipped step and advance. Reaching STEP_FINISHED stops the flow, and stop
 * reports success only when the carrier sits on the finished step.
 */
package com.belbetia.belbetia_service.flow.flows.register.finalize;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.ui.payment.views.AddCreditCardDialog;
import com.belbetia.belbetia_app.ui.user.views.AddPhoneNumberDialog;
import com.belbetia.belbetia_app.ui.user.views.AddVehicleDialog;
import com.belbetia.belbetia_service.flow.common.BaseFlowStep;
import com.belbetia.belbetia_service.flow.common.BaseStandAloneFlow;
import com.belbetia.belbetia_service.flow.common.FlowCarrier;
import com.belbetia.belbetia_service.flow.common.FlowStandAloneEvent;
import com.belbetia.belbetia_service.flow.flows.register.finalize.steps.SetPaymentMethodStep;
import com.belbetia.belbetia_service.flow.flows.register.finalize.steps.SetPhoneNumberStep;
import com.belbetia.belbetia_service.flow.flows.register.finalize.steps.SetVehicleStep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FinalizeFlow extends BaseStandAloneFlow {

    /**
     * Steps 1 to 3 are the action steps, each with a dialog and a step class. Step 4 only marks
     * completion and is what getFinishedStep returns.
     */
    public static final int STEP_PHONE_NUMBER = 1;
    public static final int STEP_VEHICLE = 2;
    public static final int STEP_PAYMENT_DETAILS = 3;
    public static final int STEP_FINISHED = 4;


    /**
     * Source-retention marker for int parameters holding one of these step numbers; with no
     * elements it documents the parameter but does not restrict its values.
     */
    @Retention (RetentionPolicy.SOURCE)
    public @interface PostPaymentStep {}


    @Override
    public FinalizeFlow start (FlowCarrier carrier) {
        super.start (carrier);
        goToNextStep ();
        return this;
    }


    @Override
    public FinalizeFlow cancel () {
        log ();
        finish (false);
        return this;
    }


    /**
     * Success is decided by the carrier's current step: stopping on step 4 finishes with true,
     * while stopping from any earlier step finishes with false, like cancel.
     */
    @Override
    public FinalizeFlow stop () {
        log ();
        finish (getCarrier ().getCurrentStep () == getFinishedStep ());
        return this;
    }


    /**
     * Landing on STEP_FINISHED after the base flow applies the step ends the flow at once, with no
     * further event needed.
     */
    @Override
    public FinalizeFlow applyCurrentStep () {
        super.applyCurrentStep ();
        if (getCurrentStep () == STEP_FINISHED) {
            stop ();
        }
        return this;
    }

    /**
     * For steps 1 to 3, this sets a white overlay and then applies the stored step instance for
     * that number, or a new one of the class from getStepClass. Step 4 only logs, and other
     * numbers are ignored.
     */
    @Override
    protected FinalizeFlow onUiFlowStandAloneEvent (FlowStandAloneEvent event) {
        log (event.getStepNumber ());
        switch (event.getStepNumber ()) {
            case STEP_PHONE_NUMBER:
            case STEP_VEHICLE:
            case STEP_PAYMENT_DETAILS:
                setOverlayColor (R.color.white);
                applyUiStep (getStoredOrNewStep (event.getStepNumber (), getStepClass (event.getStepNumber ())), true);
                break;
            case STEP_FINISHED:
                log ("Yeppee");
                break;
        }
        return this;
    }


    @Override
    protected FinalizeFlow onBackgroundFlowStandAloneEvent (FlowStandAloneEvent event) {
        super.onBackgroundFlowStandAloneEvent (event);
        // Cancelling the first action step ends the whole flow unsuccessfully; cancelling any
        // later step returns to the previous one instead.
        if (event.isCancelled ()) {
            if (isFirstActionStep (event.getStepNumber ())) {
                finish (false);
            }
            else {
                log ("Step cancelled: %s", event.getStepNumber ());
                goToPreviousStep ();
            }
        }
        else if (event.getFlowEventDirection () == 0
                && event.getStepNumber () >= getFirstActionStep ()
                && event.getStepNumber () < getFinishedStep ()) {
            notifyUi (event);
        }
        else if (event.getFlowEventDirection () == 0) {
            if (event.getStepNumber () == STEP_FINISHED) {
                log ("Yeppee");
                stop ();
            }
        }
        else if (event.getFlowEventDirection () == 2) {
            switch (event.getStepNumber ()) {
                case STEP_PHONE_NUMBER:
                case STEP_VEHICLE:
                case STEP_PAYMENT_DETAILS:
                    BaseFlowStep step = event.getStep ();
                    // A valid or skipped step is stored and marked skipped before advancing. For
                    // example, a phone step with an accepted number is stored, skip(1) runs, and
                    // the flow moves on. An invalid step is re-applied, so the flow stays on the
                    // same step.
                    if (step.isValid () || step.isSkipped ()) {
                        storeFlowStep (event.getStep ());
                        skip (event.getStep ().getStepNumber ());
                        log ("Next step: %s", getNextStep (event.getStep ().getStepNumber ()));
                        goToNextStep ();
                    } else {
                        applyCurrentStep ();
                    }
                    break;
            }
        }
        return this;
    }


    /**
     * Returns null for any number outside 1 to 3, including step 4, so callers must handle a
     * missing dialog.
     */
    @Override
    public BaseAddDialog getDialog (BaseFlowStep step) {
        switch (step.getStepNumber ()) {
            case STEP_PHONE_NUMBER:
                return new AddPhoneNumberDialog (getContext ());
            case STEP_VEHICLE:
                return new AddVehicleDialog (getContext ());
            case STEP_PAYMENT_DETAILS:
                return new AddCreditCardDialog (getContext ());
        }
        return null;
    }


    /**
     * Uses the same step-number mapping as getDialog and returns null for unknown numbers.
     */
    @Override
    public Class<? extends BaseFlowStep> getStepClass (@PostPaymentStep int stepNumber) {
        switch (stepNumber) {
            case STEP_PHONE_NUMBER:
                return SetPhoneNumberStep.class;
            case STEP_VEHICLE:
                return SetVehicleStep.class;
            case STEP_PAYMENT_DETAILS:
                return SetPaymentMethodStep.class;
        }
        return null;
    }


    @Override
    protected FinalizeFlow finish (boolean finished) {
        super.finish (finished);
        return this;
    }


    @Override
    public int getFinishedStep () {
        return STEP_FINISHED;
    }
}
