/*
 * Runs onboarding as a stand-alone flow over steps 1 to 6. applyCurrentStep switches on the
 * current step: steps 1 and 4 start the child RegisterFlow or FinalizeFlow, passing any carrier
 * stored for that child; steps 2 and 5 advance at once; step 6 stops. Each child reports back
 * through onFlowFinished, which saves the child's carrier in this flow's data and then advances or
 * retreats. Step 3 is a UI step, driven through the UI and background event handlers. finish
 * disposes collected subscriptions and, for a successful stand-alone run, navigates away.
 */
package com.belbetia.belbetia_service.flow.flows.onboarding;

import android.app.Activity;
import android.os.Bundle;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.booking.activities.ParkingLocationActivity;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog;
import com.belbetia.belbetia_app.ui.flow.register.finalize.StartDialog;
import com.belbetia.belbetia_app.ui.home.activities.HomeActivity;
import com.belbetia.belbetia_service.flow.common.BaseFlow;
import com.belbetia.belbetia_service.flow.common.BaseFlowStep;
import com.belbetia.belbetia_service.flow.common.BaseStandAloneFlow;
import com.belbetia.belbetia_service.flow.common.FlowCarrier;
import com.belbetia.belbetia_service.flow.common.FlowStandAloneEvent;
import com.belbetia.belbetia_service.flow.flows.register.account.RegisterFlow;
import com.belbetia.belbetia_service.flow.flows.register.finalize.FinalizeFlow;
import com.belbetia.belbetia_service.flow.flows.register.finalize.steps.StartStep;

import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 This class represents the onboarding process, which consists of a register flow followed by a finalize flow.
 */
public class OnboardingFlow extends BaseStandAloneFlow {

    /**
     * Disposed and emptied in finish.
     */
    private List<Disposable> disposables;

    private RegisterFlow registerFlow;
    private FinalizeFlow finalizeFlow;

    @Retention(RetentionPolicy.SOURCE)
    public @interface OnboardingStep {}

    /**
     * Step numbers in run order; 2 and 5 pass straight through and 6 stops the flow.
     */
    public static final int STEP_REGISTER = 1;
    public static final int STEP_REGISTER_FINISHED = 2;
    public static final int STEP_REGISTER_CONTINUE = 3;

    public static final int STEP_FINALIZE = 4;
    public static final int STEP_FINALIZED_SUCCESS = 5;

    public static final int STEP_FINISHED = 6;

    /**
     * One child instance of each flow is created here and reused whenever its step is applied
     * again.
     */
    public OnboardingFlow(){
        disposables = new ArrayList<>();

        registerFlow =  new RegisterFlow();
        finalizeFlow = new FinalizeFlow();
    }

    @Override
    public OnboardingFlow start(FlowCarrier flowCarrier){
        super.start(flowCarrier);

        // go to first step
        goToNextStep();

        return this;
    }

    /**
     * Cancels the OnboardingFlow by isSuccess = false
     */
    @Override
    public OnboardingFlow cancel(){
        log();
        finish(false);

        return this;
    }

    /**
     * Stops the OnboardingFlow by calculating the isSuccess dependant on the current step
     */
    @Override
    public OnboardingFlow stop(){
        log();

        // Success only when stopped on STEP_FINISHED; for example, stopping on step 4 gives
        // finish(false).
        finish(getCarrier().getCurrentStep() == getFinishedStep());

        return this;
    }

    @Override
    public OnboardingFlow applyCurrentStep(){
        super.applyCurrentStep();

        // Step 3 has no case here; it is handled in onUiFlowStandAloneEvent, getDialog and
        // getStepClass.
        switch (getCurrentStep()){
            case STEP_REGISTER:
                setOverlayColor(R.color.white);

                registerFlow
                    .setDialogContainer(R.layout.base_onboarding_dialog_container)
                    .setFlowDependency(this)
                    .start(getStoredFlowCarrier(RegisterFlow.class));
                break;

            case STEP_REGISTER_FINISHED:
                setOverlayColor(R.color.primary_accent);
                // skip this step
                log(getCurrentStep());
                goToNextStep();
                break;

            case STEP_FINALIZE:
                setOverlayColor(R.color.white);
                finalizeFlow
                    .setDialogContainer(R.layout.base_onboarding_dialog_container)
                    .setFlowDependency(this)
                    .start(getStoredFlowCarrier(FinalizeFlow.class));
            break;

            case STEP_FINALIZED_SUCCESS:
                setOverlayColor(R.color.primary_accent);

                // skip this step

                log(getCurrentStep());
                goToNextStep();
            break;

            case STEP_FINISHED:
                // The current step is STEP_FINISHED here, so stop() finishes with success.
                stop();
                break;
        }

        return this;
    }

    @Override
    protected BaseStandAloneFlow onUiFlowStandAloneEvent(FlowStandAloneEvent event){
        super.onUiFlowStandAloneEvent(event);

        switch (event.getStepNumber()){
            case STEP_REGISTER_CONTINUE:
                // Builds or reuses the StartStep for step 3 and hands it to the UI.
                applyUiStep(getStoredOrNewStep(event.getStepNumber(), getStepClass(event.getStepNumber())));
            break;

            case STEP_FINISHED:
                log("Yeppee");
            break;
        }

        return this;
    }

    @Override
    protected BaseStandAloneFlow onBackgroundFlowStandAloneEvent(FlowStandAloneEvent event){
        super.onBackgroundFlowStandAloneEvent(event);

        if (event.isCancelled()){
            // cancelled on the first action step: abort the flow
            if (isFirstActionStep(event.getStepNumber()))
                finish(false);

            // otherwise go back one step
            else {
                log("Step cancelled: %s", event.getStepNumber());

                goToPreviousStep();
            }

            return this;
        }

        // ui button was pressed?
        if (shouldNotifyUi(event))
            notifyUi(event);

        // step was applied through code?
        else if (event.getFlowEventDirection() == FlowStandAloneEvent.INITIAL) {

            // Only STEP_FINISHED is handled; other INITIAL steps outside the UI range are ignored.
            switch (event.getStepNumber()){

                case STEP_FINISHED:
                    log("Yeppee");
                    stop();
                    break;
            }
        }

        // data from ui
        else if (event.getFlowEventDirection() == FlowStandAloneEvent.DIRECTION_BACKGROUND) {

            switch (event.getStepNumber()){
                case STEP_REGISTER_CONTINUE:

                    // A background event for step 3 must carry a step object, or this call throws
                    // NullPointerException.
                    if (event.getStep().isValid()) {
                        // store the step in the flowCarrier
                        storeFlowStep(event.getStep());

                        int nextStep = getNextStep(event.getStep().getStepNumber());
                        log("Next step: %s", nextStep);

                        // For example, if the next step is 4, the flow advances; if it is
                        // STEP_FINISHED, the flow stays on step 3.
                        if (nextStep != OnboardingFlow.STEP_FINISHED)
                            goToNextStep();
                    }

                    // skip the rest of the flow
                    else {
                        // An invalid step marks steps 3, 4 and 5 as skipped without moving the
                        // flow.
                        skip(OnboardingFlow.STEP_REGISTER_CONTINUE);
                        skip(OnboardingFlow.STEP_FINALIZE);
                        skip(OnboardingFlow.STEP_FINALIZED_SUCCESS);
                    }

                    break;
            }
        }

        return this;
    }

    @Override
    public OnboardingFlow onFlowFinished(BaseFlow baseFlow, boolean isSuccess){
        log("%s: %s", baseFlow.getName(), isSuccess);

        // Saved before the branches, so it happens for every finished flow, including this one.
        getCarrier().setData(baseFlow.getName(), baseFlow.getCarrier());

        boolean isRegisterFlow = baseFlow instanceof RegisterFlow;

        // end this flow with the aggregated result (aggregated from the child flows)
        if (baseFlow instanceof OnboardingFlow) {
            super.onFlowFinished(baseFlow, isSuccess);

            return this;
        }

        if (isSuccess){
            if (isRegisterFlow)
                skip(OnboardingFlow.STEP_REGISTER);

            goToNextStep();
        }

        // Fails
        else {
            // free back pass for register flow add dialog
            if (!isRegisterFlow && getPreviousStep(getCurrentStep()) > 0)
                goToPreviousStep();

            else
                cancel();
        }

        return this;
    }

    @Override
    /**
     * Returns the matching dialog for the given flow step
     */
    public BaseAddDialog getDialog(BaseFlowStep flowStep) {
        log(flowStep);
        switch (flowStep.getStepNumber()){

            // Start Dialog
            case STEP_REGISTER_CONTINUE:
                return new StartDialog(getContext());
        }

        return null;
    }

    /**
     * Link the right flow step class to the flow step number
     */
    @Override
    public Class<? extends BaseFlowStep> getStepClass(int stepNumber){
        log(stepNumber);

        // Step 3 is the only step mapped to a class; every other number gives null.
        switch (stepNumber){

            // Register continue page
            case STEP_REGISTER_CONTINUE:
                return StartStep.class;
        }

        return null;
    }

    @Override
    public int getFinishedStep() {
        return STEP_FINISHED;
    }

    @Override
    protected OnboardingFlow finish(boolean isSuccess){
        // Read before super.finish runs, so navigation uses the dependency state from before the
        // base class finishes.
        boolean isStandAlone = !hasFlowDependency();

        super.finish(isSuccess);
        log(isSuccess);

        //  clean up
        log("disposing %s disposables", disposables.size());
        for (Disposable disposable : disposables){
            // Subscriptions already disposed are skipped.
            if (!disposable.isDisposed())
                disposable.dispose();
        }

        disposables.clear();

        // stand alone flow? always navigate to something
        if (isSuccess && isStandAlone)
            navigateForward();

        return this;
    }

// helper
    private boolean shouldNotifyUi(FlowStandAloneEvent event){
        return event.getFlowEventDirection() == FlowStandAloneEvent.INITIAL
                &&  event.getStepNumber() >= getFirstActionStep()
                &&  event.getStepNumber() < getFinishedStep();
    }

    private FlowCarrier getStoredFlowCarrier(Class<? extends BaseFlow> baseFlowClass){
        // Returns null when no carrier is stored under the flow's simple class name.
        return getCarrier().hasData(baseFlowClass.getSimpleName()) ? (FlowCarrier) getCarrier().getData(baseFlowClass.getSimpleName()) : null;
    }

    private void navigateForward(){
        log();
        ParkingLocation location = null;

        // The context must be an Activity, or the cast throws; an intent without extras leaves
        // location null.
        Bundle extras = ((Activity) getContext()).getIntent().getExtras();
        if (extras != null)
            location = (ParkingLocation) extras.getParcelable("parking_space_location");

        // navigate to the parking space location if one was passed
        if (location != null)
            getNavigationService().navigateTo(ParkingLocationActivity.class, location);

        // otherwise clear the stack and navigate to home activity
        else
            getNavigationService().clearStackFromSpecificPosition(HomeActivity.class);
    }
}
