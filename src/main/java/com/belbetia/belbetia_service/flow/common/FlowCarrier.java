/*
 * Holds the state of one flow run: where it is (current, previous and next step, each -1 until
 * set), which flow class created it, whether it finished successfully, the step numbers to skip,
 * and a string-keyed data map. The same data map holds both generic values and stored flow steps,
 * which are keyed by their step number as text, so a data key like "3" and step 3 share one slot.
 * Every setter returns this so calls can be chained. The class is Serializable, and cloneMe hands
 * the whole object to AppHelper.clone to get a copy.
 */
package com.belbetia.belbetia_service.flow.common;

import com.belbetia.belbetia_app.utils.AppHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class FlowCarrier implements Serializable {

    /**
     * -1 marks "no step yet"; the two-argument constructor sets only the current step, so previous
     * and next stay -1 until set.
     */
    private int currentStep = -1;
    private int previousStep = -1;
    private int nextStep = -1;
    private Class<? extends BaseFlow> creatorFlowClass;
    private boolean flowFinishedSuccessfully = false;
    /**
     * A set, so adding the same step number twice keeps one entry.
     */
    private HashSet<Integer> skipSteps = new HashSet<>();

    // generic
    private Map<String, Object> data = new HashMap<>();

    public FlowCarrier()
    {
    }

    public FlowCarrier(Class<? extends BaseFlow> creatorFlow, int currentStep)
    {
        setCreatorFlowClass(creatorFlow);
        setCurrentStep(currentStep);
    }

    public boolean isFlowFinishedSuccessfully() {
        return flowFinishedSuccessfully;
    }

    public FlowCarrier setFlowFinishedSuccessfully(boolean flowFinishedSuccessfully) {
        this.flowFinishedSuccessfully = flowFinishedSuccessfully;
        return this;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public FlowCarrier setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        return this;
    }

    public int getNextStep() {
        return nextStep;
    }

    public FlowCarrier setNextStep(int nextStep) {
        this.nextStep = nextStep;
        return this;
    }

    public int getPreviousStep() {
        return previousStep;
    }

    public FlowCarrier setPreviousStep(int previousStep) {
        this.previousStep = previousStep;
        return this;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Returns null both when the key is absent and when it is mapped to null, so callers cannot
     * tell those apart without hasData.
     */
    public Object getData(String key) {
        if (data.containsKey(key))
            return data.get(key);
        else
            return null;
    }

    public boolean hasData(String key){
        // The isEmpty test only short-cuts; the result is the same as containsKey alone.
        return !data.isEmpty() && data.containsKey(key);
    }

    public FlowCarrier setData(String key, Object value) {
        data.put(key, value);

        return this;
    }

    public FlowCarrier setData(Map<String, Object> data) {
        // Keeps the given map itself, so later setData(key, value) and reset write into the
        // caller's map; a null map makes those later calls throw NullPointerException.
        this.data = data;
        return this;
    }

    public HashSet<Integer> getSkipSteps() {
        return skipSteps;
    }

    public FlowCarrier setSkipSteps(HashSet<Integer> skipSteps) {
        this.skipSteps = skipSteps;
        return this;
    }

    public FlowCarrier addSkipStep(int stepNumber)
    {
        // Adding a number already in the set leaves it unchanged.
        if (!skipSteps.contains(stepNumber))
            skipSteps.add(stepNumber);

        return this;
    }

    public FlowCarrier removeSkipStep(int stepNumber)
    {
        if (skipSteps.contains(stepNumber))
            skipSteps.remove(stepNumber);

        return this;
    }

    public boolean canSkipStep(int stepNumber)
    {
        return skipSteps.contains(stepNumber);
    }

    public FlowCarrier clearAllSkipSteps()
    {
        skipSteps.clear();

        return this;
    }

    /**
     * Clears skip steps, the success flag and all data, including stored flow steps, but keeps the
     * step positions and the creator class.
     */
    public FlowCarrier reset(){
        skipSteps.clear();
        flowFinishedSuccessfully = false;
        data.clear();

        return this;
    }

    public boolean isCreatorFlow(Class<? extends BaseFlow> flowClass)
    {
        // Returns false while no creator class is set; a null argument throws
        // NullPointerException.
        return flowClass.equals(creatorFlowClass);
    }

    public Class<? extends BaseFlow> getCreatorFlowClass() {
        return creatorFlowClass;
    }

    public FlowCarrier setCreatorFlowClass(Class<? extends BaseFlow> creatorFlowClass) {
        this.creatorFlowClass = creatorFlowClass;
        return this;
    }

    // flow steps are stored in the data map, keyed by their step number
    public boolean hasStoredFlowStep(Integer stepNumber){
        // Step 3 is looked up under the key "3".
        return hasData(stepNumber.toString());
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseFlowStep> T getStoredFlowStep(Integer stepNumber){
        // The cast is unchecked, so asking for the wrong step type fails with ClassCastException
        // where the caller assigns the result.
        return hasStoredFlowStep(stepNumber) ? (T)getData(stepNumber.toString()) : null;
    }

    public FlowCarrier storeFlowStep(BaseFlowStep baseFlowStep){
        // Replaces any step already stored under the same number.
        setData(Integer.toString(baseFlowStep.getStepNumber()), baseFlowStep);

        return this;
    }

    /*
        Clones the flowCarrier.
     */
    public FlowCarrier cloneMe(){

        return AppHelper.clone(this);
    }
}
