/*
 * Shows the driver's off-street bookings on the head unit one at a time, with soft buttons to page
 * through them, read the group description, pick from a list, navigate to the booking or show a
 * gate alert. The constructor registers a menu command that leaves for the main flow. start copies
 * any booking and list from the passed carrier, then goToStep(0) runs initialize, which loads
 * bookings if none were given, sets up commands and shows a first details screen; the following
 * goToNextStep moves to STEP_BOOKING_DETAILS, where onButtonPress handles the buttons. The current
 * booking is kept on the carrier and is what paging and navigation act on.
 */
package com.belbetia.sdl_sync.flow;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.sdl_sync.model.Command;
import com.belbetia.sdl_sync.model.FlowCarrier;
import com.belbetia.sdl_sync.service.SdlBaseService;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.ShowResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookingListFlow extends BaseFlow {

    protected static final int STEP_BOOKING_DETAILS = 1;

    protected static final int STEP_FINISHED = 2;

    /**
     * A single callback instance is reused for every list interaction, so clearFlow can cancel it
     * through the same reference.
     */
    private BookingsSelectionInteractionCallback bookingsSelectionInteractionCallback = new BookingsSelectionInteractionCallback();

    /**
     * Starts true and is set false after the first welcome message; start does not reset it, so
     * the spoken welcome happens once per instance of this flow.
     */
    private boolean isInitial = true;

    public BookingListFlow(FlowManager flowManager) {
        super(flowManager);

        flow = Flow.BOOKINGS;

        // Registers the commands from createMenuCommands under this flow; flow is assigned just
        // before because it is the key passed along.
        getSdlService().createMenuCommands(flow, createMenuCommands());
    }

    public void start(FlowCarrier flowCarrier) {
        super.start(flowCarrier);

        if (flowCarrier != null) {
            if (flowCarrier.getOffstreetBooking() != null) {
                getCarrier().setOffstreetBooking(flowCarrier.getOffstreetBooking());
            }

            if (flowCarrier.getOffstreetBookings() != null) {
                getCarrier().setOffstreetBookings(flowCarrier.getOffstreetBookings());
            }
        }

        // Step 0 runs initialize through applyCurrentStep; the next step, STEP_BOOKING_DETAILS,
        // has no case there, so the details screen shown by initialize stays up.
        goToStep(0);
        goToNextStep();
    }

    public void cancel() {
        log("cancel");
        finish(false);
    }

    public void stop() {
        log("stop");
        finish(getCarrier().getCurrentStep() == getFinishedStep());
    }

    public void goToNextStep() {
        super.goToNextStep();
        applyCurrentStep();
    }

    public void goToPreviousStep() {
        super.goToPreviousStep();
        applyCurrentStep();
    }

    public void goToStep(int step) {
        super.goToStep(step);
        applyCurrentStep();
    }

    public boolean onButtonPress(OnButtonPress notification) {
        if(!isFlowActive()) return false;

        if (getCurrentStep() == STEP_BOOKING_DETAILS) {
            // ps is the current booking's position in the list, or -1 if indexOf does not find it.
            // With 3 bookings and the second shown, ps is 1, so 1015 shows index 0 and 1014 shows
            // index 2; at index 2, 1014 does nothing because 3 is not below total.
            final int ps = getCarrier().getOffstreetBookings().indexOf(getCarrier().getOffstreetBooking());
            final int total = getCarrier().getOffstreetBookings().size();
            final int btnId = notification.getCustomButtonName();

            log("onButtonPress :: Button id :: %s : Ps %s / %s", btnId, ps + 1, total);

            switch (btnId) {
                case 1016:
                    getSdlService().displayScrollableText(getCarrier().getOffstreetBooking().getGroup().getDescriptionHtml(), null);
                    return true;

                case 1011:
                    showBookingsSelection();
                    return true;

                case 1019:
                    onNavigateToBooking();
                    return true;

                case 1020:
                    showOpenGateAlert();
                    return true;

                case 1015:
                    if (ps > 0) {
                        log("onButtonPress :: PREVIOUS_BTN_ID : Ps %s / %s", ps, total);

                        showBookingDetails(getCarrier().getOffstreetBookings().get(ps - 1));
                    }
                    return true;

                case 1014:
                    if (ps + 1 < total) {
                        log("onButtonPress :: NEXT_BTN : Ps %s / %s", ps + 2, total);

                        showBookingDetails(getCarrier().getOffstreetBookings().get(ps + 1));
                    }
                    return true;
            }

            // At the details step any button press is consumed, including ids not handled above.
            return true;
        }

        return false;
    }

    public boolean onCommandEvent(OnCommand notification) {
        // Command 1016, the one registered in createMenuCommands, cancels this flow before
        // starting the main flow; false is returned for every command, handled or not.
        switch (notification.getCmdID()) {
            case 1016:
                // return to the main flow
                cancel();
                startFlow(Flow.MAIN);
                break;
        }

        return false;
    }

    public boolean onShowResponse(ShowResponse notification) {
        return false;
    }

    protected void onFlowFinished(Flow flow, boolean finished, FlowCarrier carrier) {
        super.onFlowFinished(flow, finished, carrier);
    }

    /**
     * clear flow and interactions
     */
    protected void clearFlow() {
        // The bookings selection interaction is cancelled through its callback before the base
        // class clears the rest.
        getSdlService().cancelInteraction(bookingsSelectionInteractionCallback);

        // clear the rest
        super.clearFlow();
    }

    /*
     * PRIVATE METHODS
     * ****************************************************
     */

    private void applyCurrentStep() {
        log("applyCurrentStep :: %s", getCurrentStep());

        switch (getCurrentStep()) {
            case 0:
                initialize();
                break;

            case STEP_FINISHED:
                // finishes the flow
                stop();
                break;
        }
    }

    /**
     * Here we init everything
     */
    private void initialize() {
        // init bookings list
        initBookingList();
        // setup commands
        setupBookingsCommands();
        // show booking details
        showBookingDetails();
    }

    /**
     * Loads the merged past and current bookings if none are set yet
     */
    private void initBookingList() {
        if (getBookings().isEmpty()) {
            final BookingService bookingService = BookingService.getInstance();
            getCarrier().setOffstreetBookings(bookingService.getMergedPastAndCurrentOffstreetBookings());
        }
    }

    private void setupBookingsCommands() {
        // Commands for this flow are set up only when there is at least one booking.
        if (!getBookings().isEmpty()) {
            getSdlService().setupCommands(flow);
        }
    }

    private void showBookingsSelection() {
        // show all bookings
        showBookingList();
    }

    private void showBookingList() {
        List<OffstreetBooking> offstreetBookings = getBookings();

        log("Bookings :: %s", offstreetBookings.size());

        // With no bookings an alert replaces the list; otherwise the callback receives the same
        // list that is shown, so choice IDs map onto it.
        if (offstreetBookings.isEmpty()) {
            // no bookings
            handleNoBookings();
        } else {
            // show bookings selection
            setupInteraction(getString(R.string.sdl_bookings), getString(R.string.sdl_bookings), offstreetBookings, true, bookingsSelectionInteractionCallback.setOffstreetBookings(offstreetBookings));
        }
    }

    private void handleNoBookings() {
        getSdlService().showAlert(getString(R.string.sdl_no_bookings_error), null);
    }

    private void onNavigateToBooking() {
        getSdlService().sendLocation(getCarrier().getOffstreetBooking());
    }

    private void showBookingDetails() {
        final List<OffstreetBooking> offstreetBookings = getBookings();

        // A booking passed to start takes priority; without one, an empty list shows the
        // no-bookings alert and a non-empty one shows its first entry.
        if(getCarrier().getOffstreetBooking() != null) {
            // show provided bookingDetails
            showBookingDetails(getCarrier().getOffstreetBooking());
        } else if (offstreetBookings.isEmpty()) {
            // no offStreetBooking exist;
            handleNoBookings();
        } else {
            showBookingDetails(offstreetBookings.get(0));
            if(isInitial) {
                getSdlService().speakBookingWelcomeMessage(offstreetBookings.get(0));
                isInitial = false;
            }
        }
    }

    /**
     * Stores the given booking as the current one and shows its details
     */
    private void showBookingDetails(OffstreetBooking offstreetBooking) {
        // Storing the booking first makes it the reference for paging, navigation and the
        // description button in onButtonPress.
        getCarrier().setOffstreetBooking(offstreetBooking);
        getSdlService().setupBookingDetails(buttonPressCallback, showResponseCallBack, offstreetBooking);
    }

    private void showOpenGateAlert() {
        getSdlService().showAlert(getString(R.string.sdl_qrscan), null);
    }


    private List<OffstreetBooking> getBookings() {
        return getCarrier().getOffstreetBookings();
    }

    private Map<Integer, Command> createMenuCommands() {
        // Key 1016 matches the command id handled in onCommandEvent.
        Map<Integer, Command> commands = new HashMap<>();
        // search parking spaces command
        commands.put(1016, new Command(1016, getString(R.string.sdl_command_main_search),
                splitToStringArray(R.string.sdl_command_main_search)));

        return commands;
    }

    @Override
    public int getFinishedStep() {
        return STEP_FINISHED;
    }

    /*
     * PRIVATE CLASSES
     * ****************************************************
     */

    private class BookingsSelectionInteractionCallback implements SdlBaseService.InteractionCallback {
        /**
         * Replaced by setOffstreetBookings before each interaction; the choice ID from the
         * response is used as an index into this list.
         */
        private List<OffstreetBooking> offstreetBookings = new ArrayList<>();

        public BookingsSelectionInteractionCallback setOffstreetBookings(List<OffstreetBooking> bookings) {
            offstreetBookings = bookings;
            return this;
        }

        @Override
        public boolean handle(PerformInteractionResponse notification) {
            log("BookingsSelectionInteractionCallback :: PerformInteractionResponse");

            // A successful choice shows that booking's details and makes it current; false is
            // returned in every case.
            if (notification.getSuccess()) {
                final int choiceId = notification.getChoiceID();

                // get offStreetBooking
                OffstreetBooking stat = offstreetBookings.get(choiceId);

                log("BookingsSelectionInteractionCallback :: selected offstreetBooking: %s", stat.getParkingLocation().getAddressSlug());

                // update current params
                showBookingDetails(stat);
            }

            return false;
        }
    }
}
