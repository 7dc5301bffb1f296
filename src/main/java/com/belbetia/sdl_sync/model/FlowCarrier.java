/*
 * Mutable state for one step-driven booking dialogue: voice matches per step, search results, the
 * chosen location or booking, vehicle, phone, card, place predictions, time window, map bounds and
 * query, plus current, previous and next step numbers and a set of skippable steps. Voice matches
 * are filed under whatever currentStep holds when they are set, so callers move the step first and
 * then record input. Most setters return this for chaining. reset clears gathered data but keeps
 * the step numbers, the current command and the prediction list.
 */
package com.belbetia.sdl_sync.model;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.google_api.model.Prediction;
import com.belbetia.belbetia_app.model.bookings.transactions.BookingRequestCarrier;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.payment.items.CreditCardItem;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * This class is used to hold data/state for any ongoing booking flows.
 */

public class FlowCarrier {

    /** Matches from voice input, keyed by step */
    private Map<Integer, List<String>> voiceMatches = new HashMap<>();
    /** Booking request carrier used in the flow */
    private BookingRequestCarrier bookingRequestCarrier;
    /** Flow general fields for each step */
    private List<ParkingLocation> parkingLocations = new ArrayList<>();
    /**
     * Created empty and replaced only by reference, like parkingLocations, so it must never be set
     * to null or addBookings, clearBookings and reset will throw NullPointerException.
     */
    private List<OffstreetBooking> offstreetBookings = new ArrayList<>();
    private OffstreetBooking offstreetBooking;
    private ParkingLocation parkingLocation;
    private Vehicle vehicle;
    private Phone phone;
    private CreditCardItem creditCard;
    private List<Prediction> predictionList = new ArrayList<>();
    private Prediction currentPrediction;
    private DateTime start;
    private DateTime end;
    private LatLngBounds bounds;
    private String query;
    private int currentCommand;

    /**
     * -1 marks an unset step. None of the three is derived from the others here: the constructor
     * sets only currentStep and callers assign previous and next.
     */
    private int currentStep = -1, previousStep = -1, nextStep = -1;
    private boolean flowFinishedSuccessfully = false;

    /**
     * A HashSet, so duplicates collapse and membership checks in canSkipStep are constant time.
     */
    private HashSet<Integer> skipSteps = new HashSet<>();

    public FlowCarrier(int currentStep) {
        this.setCurrentStep(currentStep);
    }

    /////////////////////////////
    // Misc Getters / Setters  //
    ////////////////////////////

    public boolean isFlowFinishedSuccessfully() {
        return flowFinishedSuccessfully;
    }

    /**
     * reset is the only other place that puts this back to false.
     */
    public FlowCarrier setFlowFinishedSuccessfully(boolean flowFinishedSuccessfully) {
        this.flowFinishedSuccessfully = flowFinishedSuccessfully;
        return this;
    }

    /////////////////////////////
    // Flow Getters / Setters  //
    ////////////////////////////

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

    /**
     * Unlike most setters this returns void, so it cannot sit in a chain; setBounds and setQuery
     * behave the same way.
     */
    public void setCurrentCommand(int currentCommand) {
        this.currentCommand = currentCommand;
    }

    public int getCurrentCommand() {
        return currentCommand;
    }

    public BookingRequestCarrier getBookingRequestCarrier() {
        return bookingRequestCarrier;
    }

    public FlowCarrier setBookingRequestCarrier(BookingRequestCarrier bookingRequestCarrier) {
        this.bookingRequestCarrier = bookingRequestCarrier;
        return this;
    }

    public ParkingLocation getParkingLocation() {
        return parkingLocation;
    }

    public FlowCarrier setParkingLocation(ParkingLocation parkingLocation) {
        this.parkingLocation = parkingLocation;
        return this;
    }

    public OffstreetBooking getOffstreetBooking(){
        return offstreetBooking;
    }

    public FlowCarrier setOffstreetBooking(OffstreetBooking offstreetBooking){
        this.offstreetBooking = offstreetBooking;
        return this;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public FlowCarrier setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
        return this;
    }

    public Phone getPhone() {
        return phone;
    }

    public FlowCarrier setPhone(Phone phone) {
        this.phone = phone;
        return this;
    }

    public CreditCardItem getCreditCard() {
        return creditCard;
    }

    public FlowCarrier setCreditCard(CreditCardItem creditCard) {
        this.creditCard = creditCard;
        return this;
    }

    public List<ParkingLocation> getParkingLocations() {
        return parkingLocations;
    }

    /**
     * Stores the given list itself, not a copy; addSpaceLocations, clearSpaceLocations and reset
     * then modify the caller's list.
     */
    public FlowCarrier setParkingLocations(List<ParkingLocation> parkingLocations) {
        this.parkingLocations = parkingLocations;
        return this;
    }

    /**
     * Appends to the existing results instead of replacing them, so repeated searches accumulate
     * until clearSpaceLocations or reset.
     */
    public FlowCarrier addSpaceLocations(List<ParkingLocation> parkingLocations) {
        this.parkingLocations.addAll(parkingLocations);
        return this;
    }

    public FlowCarrier clearSpaceLocations() {
        this.parkingLocations.clear();
        return this;
    }

    public List<OffstreetBooking> getOffstreetBookings() {
        return offstreetBookings;
    }

    public FlowCarrier setOffstreetBookings(List<OffstreetBooking> offstreetBookings) {
        this.offstreetBookings = offstreetBookings;
        return this;
    }

    public FlowCarrier addBookings(List<OffstreetBooking> bookings){
        this.offstreetBookings.addAll(bookings);
        return this;
    }

    public FlowCarrier clearBookings(){
        this.offstreetBookings.clear();
        return this;
    }

    /**
     * Returns a fresh ArrayList: empty when the step has no entry or its entry is null, and
     * editing it never changes the stored matches. Example: after setVoiceMatches while step 3 is
     * current, getVoiceMatches(3) gives those strings and getVoiceMatches(4) gives an empty list.
     */
    public List<String> getVoiceMatches(int step) {
        List<String> matches = new ArrayList<>();
        if (this.voiceMatches.containsKey(step) && this.voiceMatches.get(step) != null)
            matches.addAll(this.voiceMatches.get(step));
        return matches;
    }

    public List<String> getVoiceMatches() {
        return getVoiceMatches(this.getCurrentStep());
    }

    /**
     * True only when the current step has at least one stored match; a stored empty or null list
     * counts as none.
     */
    public boolean hasVoiceMatches() {
        return !getVoiceMatches(this.getCurrentStep()).isEmpty();
    }

    /**
     * Filed under the current step, replacing any earlier matches for that step; a null list is
     * accepted and reads back as empty.
     */
    public FlowCarrier setVoiceMatches(List<String> voiceMatches) {
        this.voiceMatches.put(currentStep, voiceMatches);
        return this;
    }

    public List<Prediction> getPredictionList() {
        return predictionList;
    }

    public FlowCarrier setPredictionList(List<Prediction> predictionList) {
        this.predictionList = predictionList;
        return this;
    }

    public Prediction getCurrentPrediction() {
        return currentPrediction;
    }

    public FlowCarrier setCurrentPrediction(Prediction currentPrediction) {
        this.currentPrediction = currentPrediction;
        return this;
    }

    public DateTime getStart() {
        return start;
    }

    public FlowCarrier setStart(DateTime start) {
        this.start = start;
        return this;
    }

    public DateTime getEnd() {
        return end;
    }

    public FlowCarrier setEnd(DateTime end) {
        this.end = end;
        return this;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Returns the live set, so changes made by the caller affect canSkipStep directly.
     */
    public HashSet<Integer> getSkipSteps() {
        return skipSteps;
    }

    public FlowCarrier setSkipSteps(HashSet<Integer> skipSteps) {
        this.skipSteps = skipSteps;
        return this;
    }

    /**
     * Adding a step that is already present leaves the set unchanged.
     */
    public FlowCarrier addSkipStep(int step) {
        if (!skipSteps.contains(step))
            skipSteps.add(step);
        return this;
    }

    public boolean canSkipStep(int step) {
        return skipSteps.contains(step);
    }

    public FlowCarrier clearAllSkipSteps() {
        skipSteps.clear();
        return this;
    }

    /**
     * Clears collections in place, so lists handed in through the setters are emptied too.
     * currentStep, previousStep, nextStep, currentCommand and predictionList keep their values.
     * Example: a carrier at step 2 with skips {1} is still at step 2 afterwards, with no skips.
     */
    public FlowCarrier reset() {
        skipSteps.clear();
        parkingLocations.clear();
        offstreetBookings.clear();
        voiceMatches.clear();
        parkingLocation = null;
        offstreetBooking = null;
        phone = null;
        vehicle = null;
        creditCard = null;
        bookingRequestCarrier = null;
        flowFinishedSuccessfully = false;
        start = null;
        end = null;
        bounds = null;
        currentPrediction = null;
        query = null;
        return this;
    }
}
