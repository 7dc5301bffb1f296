/*
 * Base for a step-numbered flow whose position lives in a FlowCarrier. start copies incoming data
 * and moves to STEP_STARTED. The goTo methods work out the previous and next positions around
 * skipped steps and then call applyCurrentStep, which subclasses override to act on the step.
 * finish records the outcome, informs any dependency flow, emits a cloned carrier on the finished
 * observable that FlowService listens to, then resets and returns to STEP_NOT_STARTED. Step
 * objects can be stored in the carrier by number to keep data across steps.
 */
package com.belbetia.belbetia_service.flow.common;

import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.event.RxModel;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseFlow extends Base
        implements FlowInterface {

    /**
     * STEP_STARTED is the position start jumps to; STEP_NOT_STARTED marks an idle flow and is the
     * value isFlowActive tests against.
     */
    public static final int STEP_STARTED = 0;
    public static final int STEP_NOT_STARTED = -1;

    /**
     * Emits finish carriers; FlowService subscribes to it in its start method.
     */
    private RxModel<FlowCarrier> finishedEvent = new RxModel<>();
    private FlowCarrier flowCarrier;
    /**
     * Another flow whose onFlowFinished runs when this one finishes; that flow then emits its own
     * carrier, not this one's.
     */
    private BaseFlow flowDependency;
    //region getters

    public BaseFlow() {
        // New flows start idle, and the carrier records this concrete class as its creator, which
        // FlowService uses as its map key.
        this.flowCarrier = new FlowCarrier(getClass(), STEP_NOT_STARTED);
    }

    @Override
    public FlowCarrier getCarrier() {
        return flowCarrier;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
    // endregion

    public Observable<FlowCarrier> getFinishedObservable() {
        return finishedEvent.getObservable().subscribeOn(Schedulers.trampoline());
    }

    /*
        Will return the current instance (dependency stuff...)
     */
    @Override
    public BaseFlow start(FlowCarrier carrier) {
        log();

        // A running flow is stopped and reset first, so a restart begins from a reset carrier.
        if (isFlowActive()) {
            stop();
            reset();
        }

        // The carrier is null on a first run. Only its data is taken; the given carrier's step
        // fields and skips are ignored.
        if (carrier != null) {
            /*
                Copy the given carrier's data into ours
             */
            flowCarrier.setData(carrier.getData());
        }

        goToStep(BaseFlow.STEP_STARTED);

        return this;
    }

    /**
     * Example: at step 1 with step 3 skipped and getFinishedStep() returning 5, the new step is 2,
     * the one after is 4, and the previous step becomes 1.
     */
    @Override
    public BaseFlow goToNextStep() {
        int oldStep = getCarrier().getCurrentStep(),
                newStep = getNextStep(oldStep),
                oneMoreStep = getNextStep(newStep);

        getCarrier()
                .setCurrentStep(newStep)
                .setNextStep(oneMoreStep)
                .setPreviousStep(oldStep);

        log("%s <- %s -> %s",
                getCarrier().getPreviousStep(),
                getCarrier().getCurrentStep(),
                getCarrier().getNextStep());

        applyCurrentStep();

        return this;
    }

    /**
     * Uses the stored previous step rather than recomputing it, and the old current step becomes
     * next. Example: 1 <- 2 -> 3 becomes 0 <- 1 -> 2 when nothing is skipped.
     */
    @Override
    public BaseFlow goToPreviousStep() {
        int oldStep = getCarrier().getCurrentStep(),
                newStep = getCarrier().getPreviousStep(),
                oneLessStep = getPreviousStep(newStep);

        getCarrier()
                .setPreviousStep(oneLessStep)
                .setCurrentStep(newStep)
                .setNextStep(oldStep);

        log("%s <- %s -> %s",
                getCarrier().getPreviousStep(),
                getCarrier().getCurrentStep(),
                getCarrier().getNextStep());

        applyCurrentStep();

        return this;
    }

    /**
     * Can jump to any step, including STEP_NOT_STARTED as finish does; for -1 the computed
     * previous step stays -1 unless -1 is in the skip set.
     */
    @Override
    public BaseFlow goToStep(int step) {
        int nextStep = getNextStep(step),
                previousStep = getPreviousStep(step);

        getCarrier()
                .setPreviousStep(previousStep)
                .setCurrentStep(step)
                .setNextStep(nextStep);

        log("%s <- %s -> %s",
                getCarrier().getPreviousStep(),
                getCarrier().getCurrentStep(),
                getCarrier().getNextStep());

        applyCurrentStep();

        return this;
    }

    @Override
    public BaseFlow applyCurrentStep() {
        log(getCurrentStep());

        return this;
    }

    @Override
    public boolean isFlowActive() {
        return getCarrier().getCurrentStep() != STEP_NOT_STARTED;
    }

    public boolean hasFlowDependency() {
        return flowDependency != null;
    }

    public BaseFlow getFlowDependency() {
        return flowDependency;
    }

    public BaseFlow setFlowDependency(BaseFlow flowDependency) {
        this.flowDependency = flowDependency;

        return this;
    }

    //region skipping stuff

    public BaseFlow skip(int stepNumber) {
        log(stepNumber);

        getCarrier().addSkipStep(stepNumber);

        return this;
    }

    public BaseFlow clearSkips() {
        log();

        getCarrier().clearAllSkipSteps();

        return this;
    }

    public BaseFlow clearSkip(int stepNumber) {
        log();

        getCarrier().removeSkipStep(stepNumber);

        return this;
    }
    // endregion

    //region flow data stuff

    /*
        Will reset flow data
     */
    public BaseFlow reset() {
        log(getName());

        getCarrier().reset();

        return this;
    }

    /*
        Allows the user to get information from the flow data
     */
    public boolean hasStoredFlowStep(Integer key) {
        return getCarrier().hasStoredFlowStep(key);
    }

    public <T extends BaseFlowStep>T getStoredFlowStep(Integer key) {
        return getCarrier().getStoredFlowStep(key);
    }

    /*
        Allows to keep data across different flow steps
     */
    public <T extends BaseFlowStep> BaseFlow storeFlowStep(T step) {
        getCarrier().storeFlowStep(step);

        return this;
    }

    /**
     * Steps below 1, such as STEP_STARTED, are not action steps for isFirstActionStep or the
     * stand-alone finished-step range; subclasses can override this.
     */
    @Override
    public int getFirstActionStep() {
        return 1;
    }

    /**
     * Returns the stored step when one exists for this number; otherwise it builds one through a
     * constructor taking the step number. Any reflection failure is logged and gives null. The new
     * instance is not stored; storeFlowStep must be called to keep it.
     */
    public <T extends BaseFlowStep>T getStoredOrNewStep(int stepNumber, Class<T> stepClass) {
        // If we already have something stored, return it
        if (hasStoredFlowStep(stepNumber)) {
            return getStoredFlowStep(stepNumber);
        }

        try {
            return stepClass.getDeclaredConstructor(int.class).newInstance(stepNumber);
        } catch (Exception e) {
            log(e);
        }

        return null;
    }

    public boolean isFirstActionStep(int stepNumber) {
        return stepNumber == this.getFirstActionStep();
    }

    public boolean isFirstActionStep() {
        return isFirstActionStep(this.getCurrentStep());
    }

    //endregion

    public BaseFlow onFlowFinished(BaseFlow flow, boolean success) {
        // Runs on this flow when it finishes and on its dependency. It tries to give listeners a
        // separate copy of the carrier, which finish then resets; if cloneMe throws, the live
        // carrier is sent instead.
        log("%s: %s", flow.getName(), success);

        // Clone the carrier to avoid unsafe uses by whoever is going to react to the finish event
        FlowCarrier carrier;

        try {
            carrier = getCarrier().cloneMe();
        } catch (Exception e) {
            log(e);

            carrier = getCarrier();
        }

        if (carrier != null) {
            finishedEvent.notify(carrier);
        } else { log("FlowCarrier is null!"); }

        return this;
    }

    //region getters
    protected int getNextStep(int currentStep) {
        // Moves one step forward, then past any skipped steps, but never beyond getFinishedStep();
        // the finished step itself is returned even when it is marked skipped.
        if (currentStep < getFinishedStep()) {
            currentStep++;
        }

        // For steps we don't want to do, so we can put our forward navigation here once
        if (getCarrier().canSkipStep(currentStep)) {
            // Prevent going "out" of the flow
            while (getCarrier().canSkipStep(currentStep)
                    && currentStep < getFinishedStep()) {
                currentStep++;
            }
        }

        return currentStep;
    }

    /**
     * Moves back one step unless already at STEP_NOT_STARTED, then keeps moving back while steps
     * are marked skipped. Example: from 3 with 2 skipped, the result is 1.
     */
    protected int getPreviousStep(int currentStep) {
        if (currentStep > -1) {
            currentStep--;
        }

        // For steps we don't want to do, so we can put our backward navigation here once
        if (getCarrier().canSkipStep(currentStep)) {
            while (getCarrier().canSkipStep(currentStep)) {
                currentStep--;
            }
        }

        return currentStep;
    }

    //endregion
    protected int getCurrentStep() {
        return getCarrier().getCurrentStep();
    }

    /*
        Ends the flow, notifying the dependency and the finish listeners
     */
    protected BaseFlow finish(boolean success) {
        // Order matters: the dependency is told first, then this flow's own listeners. After that
        // the carrier is reset and goToStep(STEP_NOT_STARTED) runs applyCurrentStep once more with
        // -1, which makes isFlowActive false.
        log("%s : %s", getName(), success);

        // Keep this finish state in case we need to get it in case of failure for exemple
        getCarrier().setFlowFinishedSuccessfully(success);

        if (hasFlowDependency()) {
            flowDependency.onFlowFinished(this, success);
        }

        onFlowFinished(this, success);

        clearFlow();
        goToStep(STEP_NOT_STARTED);

        return this;
    }

    protected BaseFlow clearFlow() {
        log("clearFlow");

        reset();

        return this;
    }
}
