/*
 * Drives an in-vehicle booking wizard over SmartDeviceLink: it picks a vehicle, a phone and a
 * credit card, asks for confirmation, sends an off-street booking request and finishes on the
 * server's answer. Every step change goes through an overridden goToStep, goToNextStep or
 * goToPreviousStep, which lets the base class move the step and then runs applyCurrentStep to show
 * that step's screen or act on it. Selections are stored on the shared carrier from getCarrier(),
 * which book() reads to build the request. The flow advances itself after each automatic or user
 * selection, waits at confirmation for a soft button, and after sending the request waits for
 * onBookingEvent before reaching the finished step.
 */
package com.belbetia.sdl_sync.flow;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.bookings.transactions.BookingRequestCarrier;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.items.CreditCardItem;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.sdl_sync.model.FlowCarrier;
import com.belbetia.sdl_sync.service.SdlBaseService;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.ShowResponse;

import java.util.ArrayList;
import java.util.List;

public class BookingFlow extends BaseFlow {

    /**
     * Step numbers follow the cases in applyCurrentStep; step 0, set by start, has no case there
     * and does nothing, so the first real screen comes from the goToNextStep that follows it.
     */
    protected static final int STEP_VEHICLE_SELECTION = 1;
    protected static final int STEP_PHONE_SELECTION = 2;
    protected static final int STEP_PAYMENT_METHOD_SELECTION = 3;
    protected static final int STEP_BOOKING_DECISION_CONFIRMATION = 4;
    protected static final int STEP_BOOKING_REQUEST = 5;
    protected static final int STEP_FINISHED = 6;

    public BookingFlow(FlowManager flowManager) {
        super(flowManager);
        flow = Flow.BOOKING;
    }

    public void start(FlowCarrier flowCarrier) {
        super.start(flowCarrier);

        // A parking location in the passed carrier is copied onto this flow's own carrier; book()
        // later takes its first group, so a location must be set here or through setParkingSpace
        // before the request step.
        if (flowCarrier != null) {
            if (flowCarrier.getParkingLocation() != null) {
                setParkingSpace(flowCarrier.getParkingLocation());
            }
        }

        goToStep(0);
        goToNextStep();
    }

    public void cancel() {
        log("cancel");
        finish(false);
    }

    public void stop() {
        log("stop");
        // Finishes with true only when the flow has reached STEP_FINISHED, which happens after a
        // successful booking; a stop at any earlier step finishes as unsuccessful.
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

        // Buttons are only handled while the confirmation screen is up; at that step every button
        // press is consumed with true, including ids other than the two handled here.
        if (getCurrentStep() == STEP_BOOKING_DECISION_CONFIRMATION) {
            final int btnId = notification.getCustomButtonName();

            log("onButtonPress :: Button id :: %s ", btnId);

            switch (btnId) {
                // 1022 accepts: onBookingDecisionConfirmation(true) calls goToNextStep, moving on
                // to the booking request.
                case 1022:
                    onBookingDecisionConfirmation(true);
                    break;

                // Declining cancels the flow, because
                // onBookingDecisionConfirmation(false) calls cancel.
                case 1024:
                    onBookingDecisionConfirmation(false);
                    break;
            }

            return true;
        }
        return false;
    }

    public boolean onCommandEvent(OnCommand notification) {
        return false;
    }

    public boolean onShowResponse(ShowResponse notification) {
        return false;
    }

    /**
     * The base handler runs first; then a successful event carries the booking into
     * onBookingSuccess, while an error shows a general alert without advancing, leaving the flow
     * at the request step.
     */
    public void onBookingEvent(OffstreetBookingEvent event) {
        super.onBookingEvent(event);

        if (!event.hasError()) {
            onBookingSuccess(event.getOffstreetBooking());
        } else {
            onBookingFailed(event.getError().getMessage());
        }
    }

    public void clearFlow() {
        super.clearFlow();
    }

    /*
     * Booking-specific methods
     * ****************************************************
     */

    public BookingFlow setParkingSpace(ParkingLocation parkingLocation) {
        getCarrier().setParkingLocation(parkingLocation);
        return this;
    }

    /**
     *
     * @return check if there are enough details to book
     */
    public boolean canBook() {
        // True only when phone, vehicle and credit card are all set on the carrier; any one of
        // them missing gives false.
        return !(getCarrier().getPhone() == null || getCarrier().getVehicle() == null || getCarrier().getCreditCard() == null);
    }

    /**
     * Creates BookingRequestCarrier and sends it to server
     */
    public void book() {
        // Books the first group of the selected parking location, with the vehicle's license plate
        // and the phone number; the payment method is derived from the chosen credit card through
        // PaymentHelper.
        final Group group = getCarrier().getParkingLocation().getFirstGroup();
        final BookingRequestCarrier carrier = new BookingRequestCarrier(group, getCarrier().getVehicle().getLicensePlate(), getCarrier().getPhone().getPhoneNumber(), false);
        carrier.setMainPaymentMethod(PaymentHelper.getPaymentMethod(getCarrier().getCreditCard()));

        // set the booking carrier
        getCarrier().setBookingRequestCarrier(carrier);
        // The carrier and the waiting flag are set before the loading screen and the request, so
        // they are already in place when the resulting OffstreetBookingEvent reaches
        // onBookingEvent.
        setWaitingForBooking(true);

        // show loading screen
        getSdlService().showLoadingScreen(false);
        // make request
        BookingService.getInstance().createOffstreetBooking(carrier);
    }

    /*
     * PRIVATE METHODS
     * ****************************************************
     */

    private void applyCurrentStep() {
        log("applyCurrentStep :: %s", getCurrentStep());

        switch (getCurrentStep()) {
            case STEP_VEHICLE_SELECTION:
                showVehicleSelection();
                break;

            case STEP_PHONE_SELECTION:
                showPhoneSelection();
                break;

            case STEP_PAYMENT_METHOD_SELECTION:
                showPaymentMethodSelection();
                break;

            case STEP_BOOKING_DECISION_CONFIRMATION:
                showBookingDecisionConfirmation();
                break;

            case STEP_BOOKING_REQUEST:
                book();
                break;

            case STEP_FINISHED:
                // finishes the flow
                stop();
                break;
        }
    }

    private void showVehicleSelection() {
        // With exactly one vehicle, or in demo mode, index 0 is chosen without asking, so the list
        // must hold at least one vehicle here; otherwise the driver picks from a choice list.
        if (getVehicles().size() == 1 || getSdlService().isDemo()) {
            onVehicleSelected(0);
        } else {
            List choiceList = new ArrayList<>();
            choiceList.addAll(getVehicles());
            setupInteraction(getString(R.string.sdl_select_car_license_plate), getString(R.string.sdl_select_car_license_plate), choiceList, true, new SdlBaseService.InteractionCallback() {
                @Override
                public boolean handle(PerformInteractionResponse notification) {
                    // An inactive flow or an unsuccessful response returns false and leaves the
                    // step unchanged.
                    if (!isFlowActive() || !notification.getSuccess()) {
                        return false;
                    }

                    if (notification.getSuccess()) {
                        // The choice ID is used directly as an index into getVehicles(), so it
                        // must equal the position of the chosen vehicle in that list.
                        onVehicleSelected(notification.getChoiceID());
                    } else {
                        showVehicleSelection();
                    }

                    return true;
                }
            });
        }
    }

    private void onVehicleSelected(final int choiceId) {
        final Vehicle vehicle = getVehicles().get(choiceId);

        // The chosen vehicle is stored and the current step is added to the carrier's skip steps
        // before moving on to phone selection.
        getCarrier().setVehicle(vehicle).addSkipStep(getCarrier().getCurrentStep());
        goToNextStep();
    }

    private void showPhoneSelection() {
        if (getPhones().size() == 1 || getSdlService().isDemo()) {
            onPhoneSelected(0);
        } else {
            List choiceList = new ArrayList<>();
            choiceList.addAll(getPhones());
            setupInteraction(getString(R.string.sdl_select_phone), getString(R.string.sdl_select_phone), choiceList, true, new SdlBaseService.InteractionCallback() {
                @Override
                public boolean handle(PerformInteractionResponse notification) {
                    if (!isFlowActive() || !notification.getSuccess()) {
                        return false;
                    }

                    if (notification.getSuccess()) {
                        onPhoneSelected(notification.getChoiceID());
                    } else {
                        showPhoneSelection();
                    }

                    return true;
                }
            });
        }
    }

    private void onPhoneSelected(final int choiceId) {
        final Phone phone = getPhones().get(choiceId);

        // Both the previous and the current step are added as skip steps; for a move from step 1
        // to step 2, both 1 and 2 are recorded.
        getCarrier().setPhone(phone).addSkipStep(getCarrier().getPreviousStep()).addSkipStep(getCarrier().getCurrentStep());
        goToNextStep();
    }

    private void showPaymentMethodSelection() {
        // A last-used card wins over everything else, even when several cards exist; only without
        // one does the single-card or demo shortcut pick index 0, and otherwise the driver
        // chooses.
        if (getLastUsedCreditCard() != null) {
            onPaymentMethodSelected(getLastUsedCreditCard());
        } else if (getCreditCards().size() == 1 || getSdlService().isDemo()) {
            onPaymentMethodSelected(0);
        } else {
            List choiceList = new ArrayList<>();
            choiceList.addAll(getCreditCards());

            setupInteraction(getString(R.string.sdl_select_credit_card), getString(R.string.sdl_select_credit_card), choiceList, true, new SdlBaseService.InteractionCallback() {
                @Override
                public boolean handle(PerformInteractionResponse notification) {
                    if (!isFlowActive() || !notification.getSuccess()) {
                        return false;
                    }

                    if (notification.getSuccess()) {
                        // The choice ID indexes getCreditCards() and goes through the int
                        // overload, which turns the PaymentMethod at that position into a
                        // CreditCardItem.
                        onPaymentMethodSelected(notification.getChoiceID().intValue());
                    } else {
                        showPaymentMethodSelection();
                    }

                    return true;
                }
            });
        }
    }

    private void showBookingDecisionConfirmation() {
        // The flow manager shows the parking details with buttonPressCallback, so the driver's
        // answer arrives through onButtonPress rather than an interaction callback.
        getFlowManager().setupPsReadyToBookDetails(buttonPressCallback, getCarrier().getParkingLocation());
    }

    private void onBookingDecisionConfirmation(boolean book) {
        // Accepting advances to the request step; declining cancels the whole flow rather than
        // going back a step.
        if(book) goToNextStep();
        else cancel();
    }

    private void onPaymentMethodSelected(final int choiceId) {
        PaymentMethod paymentMethod = getCreditCards().get(choiceId);
        // The result of getAsItem() is cast to CreditCardItem, so the payment method at that index
        // is expected to yield a credit card item.
        final CreditCardItem creditCard = (CreditCardItem) paymentMethod.getAsItem();

        onPaymentMethodSelected(creditCard);
    }

    private void onPaymentMethodSelected(final CreditCardItem creditCard) {
        getCarrier().setCreditCard(creditCard).addSkipStep(getCarrier().getCurrentStep());
        goToNextStep();
    }

    private void onSuccess() {
        log("onSuccess");

        // Marks success on the carrier, then advances to STEP_FINISHED, whose case in
        // applyCurrentStep calls stop() and so finish(true).
        getCarrier().setFlowFinishedSuccessfully(true);
        goToNextStep();
    }

    public OffstreetBooking getBooking() {
        return getCarrier().getOffstreetBooking();
    }

    public void onBookingSuccess(OffstreetBooking offstreetBooking) {
        log("onBookingSuccess");
        // update corresponding objects
        getCarrier().setOffstreetBooking(offstreetBooking);
        // The new booking is pushed to the booking service and the statement list refreshed before
        // the flow moves to its finished step.
        getBookingService().updateBooking(offstreetBooking);
        getBookingService().updateStatementList();
        onSuccess();
    }

    private void onBookingFailed(String message) {
        flowManager.getSdlService().showAlert(getString(R.string.sdl_error_general_text), null);
    }

    @Override
    public int getFinishedStep() {
        return STEP_FINISHED;
    }

    /**
     * Phones, vehicles and cards are fetched from the SDL service on each call, so an index chosen
     * in an interaction refers to whatever these lists hold when the response is handled.
     */
    private List<Phone> getPhones() {
        return flowManager.getSdlService().getPhones();
    }

    private List<Vehicle> getVehicles() {
        return flowManager.getSdlService().getVehicles();
    }

    private List<PaymentMethod> getCreditCards() {
        return flowManager.getSdlService().getCreditCards();
    }

    private CreditCardItem getLastUsedCreditCard() {
        return flowManager.getSdlService().getLastUsedCreditCard();
    }
}
