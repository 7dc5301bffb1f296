/*
 * Coordinates the in-car flows (main, booking and bookings list) for an SDL service. It creates
 * each flow lazily on first request, caches one instance per Flow constant and passes the manager
 * itself to each flow. startFlow asks the service whether usage is possible, stops and resets a
 * flow that is still running, then attaches a shared finished listener and starts the flow with an
 * optional carrier. When MAIN or BOOKINGS finishes without being canceled, every cached flow is
 * reset. The manager also stores selections (booking request, booking, parking spaces, vehicle,
 * phone, card) and forwards UI, speech and string lookups to the SdlService.
 */
package com.belbetia.sdl_sync.flow;

import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.bookings.transactions.BookingRequestCarrier;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.payment.items.CreditCardItem;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_service.Base;
import com.belbetia.belbetia_service.event.GlobalSearchEvent;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.sdl_sync.model.FlowCarrier;
import com.belbetia.sdl_sync.service.SdlBaseService;
import com.belbetia.sdl_sync.service.SdlService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class FlowManager extends Base {

    /**
     * Selection state that this class only touches through the getters and setters below.
     */
    private BookingRequestCarrier bookingRequestCarrier;
    private OffstreetBooking offstreetBooking;
    private Group parkingSpace;
    /**
     * Starts as an empty list, so getParkingSpaces returns non-null until a caller sets null.
     */
    private List<Group> parkingSpaces = new ArrayList<>();
    private Vehicle vehicle;
    private Phone phone;
    private CreditCardItem creditCard;
    /**
     * Public, and also returned by getSdlService; every delegating method below reaches the
     * service through that getter.
     */
    public SdlService sdlService;
    /**
     * Cache of one flow per Flow constant, filled lazily by getFlow and emptied by cancelAllFlows.
     */
    private Map<BaseFlow.Flow, BaseFlow> flows = new HashMap<>();
    /**
     * One listener shared by every flow this manager starts; it routes finishes to onFlowFinished,
     * and startFlow removes it by identity before stopping a running flow.
     */
    private FinishedListener finishedListener = new FinishedListener();



    public FlowManager(SdlService sdlBaseService) {
        this.sdlService = sdlBaseService;
    }

    /**
     * Starts the flow with no carrier; the null is passed through unchanged to the flow's start.
     */
    public void startFlow(BaseFlow.Flow flow) {

        startFlow(flow, null);
    }

    /**
     * Restarting a flow that is still active stops and resets the same cached instance rather than
     * building a new one.
     */
    public void startFlow(BaseFlow.Flow flow, FlowCarrier carrier) {

        log("startFlow :: %s", flow.name());

        // Check if usage is even possible
        if (!getSdlService().checkForUsagePossibility(true)) {
            // No flow is created or changed when the service reports that usage is not possible.
            log("startFlow :: Could not start flow %s because usage not possible", flow);
            return;
        }

        // Get concerning flow
        BaseFlow baseFlow = getFlow(flow);

        // If Flow is still active, cancel and reset flow
        if (baseFlow.isFlowActive()) {
            // The shared listener is detached before stop, so any finish report the stop produces
            // does not reach onFlowFinished and cannot reset all flows during the restart.
            baseFlow.removeFlowFinishedListener(finishedListener).stop();
            baseFlow.reset();
        }

        // Start flow
        switch (flow) {
            // Each case fetches the same cached instance as baseFlow and attaches the shared
            // listener, which was removed above if the flow was running.
            case MAIN:
                getMainFlow()
                        .attachFlowFinishedListener(finishedListener)
                        .start(carrier);
                break;
            case BOOKING:
                getBookingFlow()
                        .attachFlowFinishedListener(finishedListener)
                        .start(carrier);
                break;
            case BOOKINGS:
                getBookingListFlow()
                        .attachFlowFinishedListener(finishedListener)
                        .start(carrier);
                break;
        }
    }

    /**
     * Only acts on flows already created; for a flow not yet in the map, the listener is ignored
     * and no flow is built.
     */
    public void attachFlowFinishedListener(BaseFlow.Flow flow, BaseFlow.FlowFinishedListener finishedListener) {

        if (flows.containsKey(flow)) {
            getFlow(flow).attachFlowFinishedListener(finishedListener);
        }

    }

    /**
     * Like attach, this is a no-op for flows that have not been created yet.
     */
    public void removeFlowFinishedListener(BaseFlow.Flow flow, BaseFlow.FlowFinishedListener finishedListener) {

        if (flows.containsKey(flow)) {
            getFlow(flow).removeFlowFinishedListener(finishedListener);
        }
    }


    public void searchParkingSpaces(GlobalSearchEvent globalSearchEvent, SdlBaseService.ParkingSpacesListCallback listCallback) {

        log("searchParkingSpaces :: req: %s", globalSearchEvent.getRequestId());
        getSdlService().searchParkingSpaces(globalSearchEvent, listCallback);
    }

    /**
     * Cancels each cached flow that is active, then clears the service's listeners and the cache.
     * The next getFlow call for any constant builds a new instance, so listeners attached to the
     * old instances go with them.
     */
    public void cancelAllFlows() {

        log("cancelAllFlows");

        // Cancel all Flows and stop them
        for (BaseFlow flow : flows.values()) cancelFlow(flow);

        // remove all callback listeners
        getSdlService().clearListeners();

        // clear Flow map
        flows.clear();
    }

    public void cancelAllFlowsAndGoToMainScreen() {

        // All flows are torn down before the service is asked to show its base display.
        cancelAllFlows();

        // Go to base display (sets main screen)
        getSdlService().setupBaseDisplay();
    }

    /**
     * Inactive flows are skipped, so calling this twice on the same flow cancels it only once.
     */
    public void cancelFlow(BaseFlow flow) {

        log("cancelFlow :: %s : state: %s", flow.flow, flow.isFlowActive());

        // Check if flow is still active
        if (flow.isFlowActive())
            flow.cancel();
    }

    /**
     * Goes through getFlow, so a constant with no cached flow gets one created before the activity
     * check.
     */
    public void cancelFlow(BaseFlow.Flow flow) {

        cancelFlow(getFlow(flow));
    }

    /**
     * Checks only flows created so far; an empty cache, as after cancelAllFlows, gives false.
     */
    public boolean hasActiveFlows() {

        for (BaseFlow flow : flows.values()) if (flow.isFlowActive()) return true;

        return false;
    }

    /**
     * Canceled finishes are ignored. A normal finish of MAIN or BOOKINGS resets every cached flow,
     * while BOOKING has no case and changes nothing here.
     */
    public void onFlowFinished(BaseFlow.Flow flow, boolean canceled, FlowCarrier carrier) {

        log("onFlowFinished :: %s : %s", flow.name(), canceled);

        // Do nothing if flow canceled
        if (canceled)
            return;

        switch (flow) {
            case MAIN:
                resetFlows();
                break;
            case BOOKINGS:
                resetFlows();
                break;
        }
    }

    public void onBookingEvent(OffstreetBookingEvent eventOffstreetBooking) {

        // getBookingFlow creates the booking flow if it is absent, so this call always has an
        // instance to check.
        BookingFlow f = getBookingFlow();

        // Forwards only events of type 2, and only while the booking flow is active and waiting
        // for a booking; all other events are dropped.
        if (eventOffstreetBooking.getType() == 2
                && f.isFlowActive()
                && f.isWaitingForBooking())

            f.onBookingEvent(eventOffstreetBooking);
    }

    /**
     * These interaction and audio methods pass straight through; the int each returns is the
     * service's value unchanged.
     */
    public int setupYesNoInteraction(String s, String positiveLabel, boolean isRandomized, SdlBaseService.InteractionCallback c) {

        return getSdlService().setupYesNoInteraction(s, positiveLabel, isRandomized, c);
    }

    public int setupInteraction(String s, String key, List<?> d, boolean isRandomized, SdlBaseService.InteractionCallback c) {

        return getSdlService().setupInteraction(s, key, d, isRandomized, c);
    }

    public int setupInteraction(String s, String key, List<?> d, List<?> h, boolean isRandomized, SdlBaseService.InteractionCallback c) {

        return getSdlService().setupInteraction(s, key, d, h, isRandomized, c);
    }

    public int performAudioPassThru(String s1, String s2, String s3, SdlBaseService.VoiceRecognitionCallback c) {

        return getSdlService().performAudioPassThru(s1, s2, s3, c);
    }

    public int performAudioPassThru(String s, String[] d, SdlBaseService.VoiceRecognitionCallback c) {

        return getSdlService().performAudioPassThru(s, d, c);
    }

    public void setupParkingSpaceDetails(SdlBaseService.ButtonPressCallback bpc, SdlBaseService.ShowResponseCallBack showResponseCallBack, ParkingLocation offstreetParkingSpaceModel) {

        getSdlService().setupParkingSpaceDetails(bpc, showResponseCallBack, offstreetParkingSpaceModel);
    }

    public void setupBookingDetails(SdlBaseService.ButtonPressCallback bpc, SdlBaseService.ShowResponseCallBack showResponseCallBack, OffstreetBooking b) {

        getSdlService().setupBookingDetails(bpc, showResponseCallBack, b);
    }

    /**
     * Maps to the service's showBookingDecisionConfirmation with the button callback and parking
     * location; unlike the two methods above, it takes no show-response callback.
     */
    public void setupPsReadyToBookDetails(SdlBaseService.ButtonPressCallback bpc, ParkingLocation offstreetParkingSpaceModel) {

        getSdlService().showBookingDecisionConfirmation(bpc, offstreetParkingSpaceModel);
    }

    /**
     * Resets every cached flow, active or not, without canceling it or removing listeners.
     */
    private void resetFlows() {

        for (BaseFlow flow : flows.values()) flow.reset();
    }

    public String getFormattedDuration(DateTime startDate, DateTime endDate) {

        return getSdlService().getFormattedDuration(startDate, endDate);
    }

    /**
     * The message is only logged; the driver hears the generic localized error text, not the
     * message itself.
     */
    public void onError(String message) {

        log("BookingFlow::Error : %s", message);

        // Speak general error
        getSdlService().speak(getSdlService().getLocalizedString(R.string.sdl_error_general_text));
    }

    /**** Getter & Setter ****/


    public BookingRequestCarrier getBookingRequestCarrier() {
        return bookingRequestCarrier;
    }

    public void setBookingRequestCarrier(BookingRequestCarrier bookingRequestCarrier) {
        this.bookingRequestCarrier = bookingRequestCarrier;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it change the manager's
     * state.
     */
    public List<Group> getParkingSpaces() {
        return parkingSpaces;
    }

    public void setParkingSpaces(List<Group> parkingSpaces) {
        this.parkingSpaces = parkingSpaces;
    }

    public Group getParkingSpace() {
        return parkingSpace;
    }

    public void setParkingSpace(Group parkingSpace) {
        this.parkingSpace = parkingSpace;
    }

    public OffstreetBooking getOffstreetBooking() {
        return offstreetBooking;
    }

    public void setOffstreetBooking(OffstreetBooking offstreetBooking) {
        this.offstreetBooking = offstreetBooking;
    }


    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Phone getPhone() {
        return phone;
    }

    public void setPhone(Phone phone) {
        this.phone = phone;
    }

    public CreditCardItem getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCardItem creditCard) {
        this.creditCard = creditCard;
    }

    public SdlService getSdlService() {
        return sdlService;
    }

    /**
     * An inner class so it can call the manager's onFlowFinished; the carrier is passed along, but
     * onFlowFinished does not use it.
     */
    private class FinishedListener implements BaseFlow.FlowFinishedListener {

        @Override
        public void onFinished(BaseFlow.Flow flow, boolean canceled, FlowCarrier carrier) {

            onFlowFinished(flow, canceled, carrier);
        }
    }

    /**
     * The casts rely on getFlow building MainFlow for MAIN, BookingListFlow for BOOKINGS and
     * BookingFlow for BOOKING; each getter creates its flow on the first call.
     */
    public MainFlow getMainFlow() {

        return (MainFlow) getFlow(BaseFlow.Flow.MAIN);
    }

    public BookingListFlow getBookingListFlow() {

        return (BookingListFlow) getFlow(BaseFlow.Flow.BOOKINGS);
    }

    public BookingFlow getBookingFlow() {

        return (BookingFlow) getFlow(BaseFlow.Flow.BOOKING);
    }

    /**
     * Localized lookups pass the resource id unchanged to the service.
     */
    public String getString(@StringRes Integer key) {

        return getSdlService().getLocalizedString(key);
    }

    @SuppressWarnings("unused")
    public String[] splitToStringArray(@StringRes Integer key) {

        return getSdlService().splitToLocalizedStringArray(key);
    }


    public String[] getStringArray(@ArrayRes Integer key) {

        return getSdlService().getLocalizedStringArray(key);
    }

    /**
     * Keeps at most one instance per constant. The first call builds the flow with this manager
     * and stores it, and later calls return the stored one. If construction throws, the exception
     * is logged, nothing is stored and null is returned, so the next call tries again.
     */
    private BaseFlow getFlow(BaseFlow.Flow flow) {

        // Check if map item exists
        if (!flows.containsKey(flow)) {

            // Create flow instance
            try {

                BaseFlow newFlow = null;

                switch (flow) {
                    case MAIN:
                        newFlow = new MainFlow(this);
                        break;
                    case BOOKING:
                        newFlow = new BookingFlow(this);
                        break;
                    case BOOKINGS:
                        newFlow = new BookingListFlow(this);
                        break;
                }

                // Store
                flows.put(flow, newFlow);

            } catch (Exception e) {
                log(e);
                return null;
            }

        }

        // Return flow
        return flows.get(flow);
    }
}
