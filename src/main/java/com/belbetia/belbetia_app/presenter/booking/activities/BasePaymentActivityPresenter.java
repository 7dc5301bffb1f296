/*
 * Runs the checkout and payment step of an off-street parking booking for an activity, either as a
 * new booking or as an extension of an existing one. A CheckoutRequestEvent from the view supplies
 * the coupon, payment method, slot, vehicle, phone and credits. The presenter checks whether
 * booking is possible and works out the amount left to pay. It then either asks the view to start
 * a PayPal one-time payment or calls onBookingPossible; book() later builds a
 * BookingRequestCarrier and calls the booking service. Results come back as OffstreetBookingEvents
 * on a background thread, or from iDEAL and PayPal screens through onViewResult. The bookingState
 * field is shared by all these paths: events are only accepted while it is 3, and it also drives
 * the loading indicator.
 */
package com.belbetia.belbetia_app.presenter.booking.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.CheckoutRequestEvent;
import com.belbetia.belbetia_app.event.bookings.CheckoutResponseEvent;
import com.belbetia.belbetia_app.event.bookings.PaymentParamsEvent;
import com.belbetia.belbetia_app.event.common.CommonPresenterToActivityEvent;
import com.belbetia.belbetia_app.model.AvailableSlot;
import com.belbetia.belbetia_app.model.bookings.transactions.BookingRequestCarrier;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_app.model.bookings.transactions.MixedPaymentEntry;
import com.belbetia.belbetia_app.model.offstreet.AdditionalField;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_app.utils.MathHelper;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.booking.BookingFlowManager;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.belbetia_service.user.PaymentService;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

@SuppressWarnings({ "unused", "UnusedReturnValue" })
public abstract class BasePaymentActivityPresenter extends BaseActivityPresenter {

    // Selects the extension path or the new-booking path in canBook, book and finishFlow.
    private boolean extension;

    private AvailableSlot slot;
    private OffstreetBooking offstreetBooking;
    private ParkingLocation parkingLocation;
    private Group group;

    private Coupon coupon;
    private PaymentMethodWrapper paymentMethodWrapper;
    // Starts at -1 rather than null, so hasParkingFee is true from the start;
    // onCheckoutRequestEvent replaces it with the slot price when a slot is present.
    private BigDecimal parkingFee = new BigDecimal(-1);
    // Amount left after coupon and credits, written only by calculatePaymentFee; it is the amount
    // put into iDEAL and PayPal entries and posted to the view.
    private BigDecimal paymentFee = BigDecimal.ZERO;
    private BigDecimal credits;

    private String country;
    private String currency;

    private DateTime start;
    private DateTime end;

    private Vehicle vehicle;
    private Phone phone;

    // Starts at 4. Only 3 counts as waiting in isWaiting, and setBookingState shows or hides the
    // loading indicator around 3; the code sets 0 after success, 1 after a cancel and 2 after an
    // error.
    private int bookingState = 4;



    // Subclasses return true to have onViewCreate request user data from the user service.
    protected abstract boolean requestUserDataOnStart();



    protected BasePaymentActivityPresenter(Activity activity) {
        super(activity);
    }



    // greenrobot EventBus delivers this on a background thread. Events are dropped unless the
    // state is 3, so only a request started by book or cancelIdealPayment gets a result. For types
    // 2 and 3 the state leaves 3 before dispatch, which also hides the loading indicator.
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onOffstreetBookingEvent(final OffstreetBookingEvent event) {
        if(!isWaiting()) { return; }
        log(event.getType());
        switch(event.getType()) {
            case 2:
            case 3:
                setBookingState(event.hasError() ?
                        2 :
                        0);
                if(!event.hasError()) {
                    internalBookingSuccess(event);
                } else {
                    onBookingFailed(event.getError());
                }
                break;
            case 4:
                handleBookingCancelled(event);
                break;
        }
    }

    // Handles the view's checkout request: it either sends the user to login or stores the chosen
    // data, checks it, and picks the PayPal path or onBookingPossible.
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCheckoutRequestEvent(CheckoutRequestEvent event) {
        if(!isEventForMe(event)) { return; }
        log();
        // A logged-out user is sent to LoginActivity with the current parking location, and this
        // screen is closed.
        if(!getUserManager().isLoggedIn()) {
            postEvent(new CommonPresenterToActivityEvent(this, 1));
            getNavigationService().navigateTo(LoginActivity.class, getParkingLocation());
            showToast(R.string.msg_must_login);
            finish();
        } else {
            // Coupon and payment method are copied even when null, which clears an earlier choice;
            // slot, vehicle, phone and credits keep their old values when the event carries null.
            setCoupon(event.getCoupon());
            setPaymentMethodWrapper(event.getPaymentMethodWrapper());
            if(event.getAvailableSlot() != null) {
                setSlot(event.getAvailableSlot());
            }
            if(event.getVehicle() != null) {
                setVehicle(event.getVehicle());
            }
            if(event.getPhone() != null) {
                setPhone(event.getPhone());
            }
            if(event.getCredits() != null) {
                setCredits(event.getCredits());
            }
            // This runs before the slot price is copied into the parking fee below, so it uses the
            // fee already held. It is computed again once the slot price has been copied.
            calculatePaymentFee();

            //check whether we can book with the given data
            if(canBook()) {
                // Vehicle and phone are also stored in the shared BookingFlowManager so later
                // steps of the flow read the same values.
                if(hasVehicle()) {
                    BookingFlowManager.setVehicle(getVehicle());
                }
                if(hasPhone()) {
                    BookingFlowManager.setPhone(getPhone());
                }
                // The slot's price becomes the parking fee, so the second calculatePaymentFee call
                // below works on the slot price. The slot's currency, end date and the slot itself
                // also go into the flow manager.
                if(hasSlot()) {
                    setParkingFee(getSlot().getPriceDecimal());
                    setCurrency(getSlot().getCurrency());
                    BookingFlowManager.setParkingFee(getSlot().getPrice());
                    BookingFlowManager.setEndDate(getSlot().getDateEnd());
                    BookingFlowManager.setSlot(getSlot());

                    BookingFlowManager.updateBooking(getOffstreetBooking());
                }
                calculatePaymentFee();
                // For a PayPal one-time method the payment is taken first; book() runs only when
                // the PayPal screen returns RESULT_OK in handlePayPalResult.
                if(    hasPaymentMethodWrapper()
                    && getPaymentMethodWrapper().isStaticPaymentMethod()
                    && getPaymentMethodWrapper().getStaticPaymentMethod().getItemType()
                            == PaymentItem.ItemType.PAYPAL_ONE_TIME) {
                    makePayPalOneTimePayment();
                } else {
                    onBookingPossible();
                }
            } else {
                onBookingNotPossible();
            }
        }
    }



    protected void setIsExtension(boolean isExtension) {
        this.extension = isExtension;
        log(isExtension);
    }

    protected boolean isExtension() {
        return extension;
    }

    // Entry point for subclasses once the user confirms; the extension flag picks which carrier is
    // built and which service call is made.
    protected void book() {
        if(isExtension()) {
            bookExtension();
        } else {
            bookNew();
        }
    }

    // Reports to Firebase by event type: 2 as created, 3 as extended (with the parking fee and
    // currency), and 4 as cancelled; other types are not tracked.
    protected void trackBooking(OffstreetBookingEvent bookingEvent) {
        if(bookingEvent.getType() == 2) {
            getFirebaseHelper().trackBookingCreated(
                    bookingEvent.getOffstreetBooking());
        } else if(bookingEvent.getType() == 3) {
            getFirebaseHelper().trackBookingExtended(
                    bookingEvent
                            .getOffstreetBooking(),
                    getParkingFee().doubleValue(),
                    getCurrency());
        } else if(bookingEvent.getType() == 4) {
            getFirebaseHelper().trackBookingCancelled(
                    bookingEvent.getOffstreetBooking());
        }
    }

    // An extension needs only the existing booking and a slot; a new booking has the fuller checks
    // in canBookNew.
    protected boolean canBook() {
        return isExtension() ? canBookExtension() : canBookNew();
    }

    protected PaymentService getPaymentService() {
        return PaymentService.getInstance();
    }

    // Post-payment counts as enabled only when both the user's account and the feature switch
    // allow it; it changes the checks in canBookNew and turns off credits in useCredits.
    protected boolean isPostPaymentEnabled() {
        return getUserService().isPostPaymentEnabled() &&
                getFeatureSwitcher().isPostPaymentEnabled();
    }

    // Called from internalBookingSuccess, on the background thread, once the booking is confirmed
    // or after the user data has been refreshed.
    protected abstract void onBookingSuccess(OffstreetBooking booking);

    // Called when a created or extended booking event carries an error.
    protected abstract void onBookingFailed(ApiError error);

    // Called after canBook passes, unless the chosen method is a PayPal one-time payment.
    protected abstract void onBookingPossible();

    protected abstract void onBookingNotPossible();

    protected void finishFlow() {
        finishFlow(getOffstreetBooking());
    }

    // A null booking falls back to the stored one. Extensions show a toast, and the screen returns
    // RESULT_OK with the booking.
    protected void finishFlow(OffstreetBooking booking) {
        if(booking == null) {
            booking = getOffstreetBooking();
        }
        if(extension) {
            showToast(R.string.extended);
        }
        hideUiLoadingIndicator();
        getNavigationService().goBack(
                Activity.RESULT_OK,
                booking);
    }

    /**
     * Post calculated data.
     */
    protected void postPaymentParams() {
        // getSlots() runs while the event is built, so posting also sets the default selection in
        // the booking's extend list.
        postEvent(
                new PaymentParamsEvent(this)
                        .setBooking(getOffstreetBooking())
                        .setParkingLocation(getParkingLocation())
                        .setGroup(getGroup())
                        .setParkingFee(getParkingFee())
                        .setVehicle(getVehicle())
                        .setPhone(getPhone())
                        .setStartDate(getStart())
                        .setEndDate(getEnd())
                        .setAvailableSlot(getSlot())
                        .setExtension(isExtension())
                        .setCountry(getCountry())
                        .setCurrency(getCurrency())
                        .setBookingState(getBookingState())
                        .setAvailableSlots(getSlots()));
    }

    // Flow type 1 takes the fee held by BookingFlowManager. Otherwise a group with a total price
    // wins over the local fee; for example, a group total of 12 is returned even if the parking
    // fee is 10.
    protected BigDecimal getCheckoutPrice() {
        return (BookingFlowManager.getFlowType()
                == 1) ?
        BookingFlowManager.getParkingFeeDecimal() :
        hasGroup() && getGroup().hasTotalPrice() ?
        getGroup().getTotalPriceDecimal() : getParkingFee();
    }

    // Tells the view the current booking state only, for example after a cancel.
    protected void postCheckoutResponse() {
        postEvent(
                new CheckoutResponseEvent(this)
                     .setBookingState(getBookingState()));
    }

    /**
     * Prepare available slots list.
     *
     * @return List<AvailableSlot> or {@code null}.
     */
    @SuppressWarnings("WeakerAccess")
    protected List<AvailableSlot> getSlots() {
        // With no booking there are no slots to offer, so this returns null.
        if(!hasOffstreetBooking()) { return null; }
        boolean isDefaultSelected = false;
        // Marks the slots whose length matches the chosen slot's minutes. For example, with a
        // 60-minute slot and extend options of 30, 60 and 90, only the 60 entry is flagged. The
        // flags are set on the booking's own list.
        if(hasSlot()) {
            final Integer minutes = getSlot().getMinutes();
            for(AvailableSlot s : getOffstreetBooking().getExtend()) {
                s.setDefaultSelection(s.getMinutes() == minutes.intValue());
                if(s.isDefaultSelection()) {
                    isDefaultSelected = true;
                }
            }
        }
        // If nothing matched, or no slot was chosen, the first option becomes the default; an
        // empty list is returned unchanged.
        if(!isDefaultSelected && !getOffstreetBooking().getExtend().isEmpty()) {
            getOffstreetBooking().getExtend().get(0).setDefaultSelection(true);
        }
        return getOffstreetBooking().getExtend();
    }
    
    // Takes the coupon and then the credits off the parking fee. Each is taken off only when
    // MathHelper.compare(2, …) holds; otherwise the amount passes on unchanged. For example, with
    // fee 10, coupon 3 and credits 2, if both checks hold then 10 - 3 = 7 and 7 - 2 = 5 becomes
    // the payment fee.
    private void calculatePaymentFee() {
        BigDecimal parkingFee = getParkingFee();
        BigDecimal couponValue = hasCoupon() ? getCoupon().getValueDecimal() : BigDecimal.ZERO;
        BigDecimal creditValue = useCredits() ? getCredits() : BigDecimal.ZERO;

        BigDecimal subResult = MathHelper.compare(2, parkingFee, couponValue) ?
                parkingFee.subtract(couponValue) :
                parkingFee.subtract(BigDecimal.ZERO);
        BigDecimal result = (MathHelper.compare(2, subResult, creditValue) ?
                subResult.subtract(creditValue) :
                subResult.subtract(BigDecimal.ZERO));

        setPaymentFee(result);
    }

    private boolean canBookExtension() {
        return (hasOffstreetBooking() && hasSlot());
    }

    // With post-payment the checks use the parking location: it must be available and have start
    // and end times, vehicle and phone must be set, and the start must pass
    // TimeUtils.isCurrentQuarterOrAfter against now. Without post-payment the same kind of checks
    // use the group instead.
    private boolean canBookNew() {
        if(isPostPaymentEnabled()) {
            return hasParkingLocation()
                    && getParkingLocation().isAvailable()
                    && getParkingLocation().getStartDateTime() != null
                    && getParkingLocation().getEndDateTime() != null
                    && getVehicle() != null
                    && getPhone() != null
                    && TimeUtils.isCurrentQuarterOrAfter(
                    DateTime.now(),
                    getParkingLocation().getStartDateTime());
        } else {
            return hasGroup()
                    && getGroup().isAvailable()
                    && hasVehicle()
                    && hasPhone()
                    && TimeUtils.isCurrentQuarterOrAfter(
                    DateTime.now(),
                    getGroup().getStartDateTime());
        }
    }

    // Builds a new-booking carrier from the group, plate and phone number; getVehicle and getPhone
    // are dereferenced, so canBook must have passed first.
    private void bookNew() {
        log();
        final BookingRequestCarrier carrier = new BookingRequestCarrier(
                    getGroup(),
                    getVehicle().getLicensePlate(),
                    getPhone().getPhoneNumber(),
                    false);
        setFieldsToCarrier(carrier);
        // set discounts, if any.
        if(hasCoupon()) {
            carrier.addMixedPaymentEntry(PaymentHelper.createCouponPaymentEntry(getCoupon()));
        }
        if(useCredits()) {
            carrier.addMixedPaymentEntry(PaymentHelper.createCreditPaymentEntry(getCredits()));
        }
        // The group passed to the constructor is set again only if the carrier holds none.
        if(carrier.getGroup() == null) {
            carrier.setGroup(getGroup());
        }
        setPaymentMethodToCarrier(carrier);
        // State 3 must be set before the service call so that the OffstreetBookingEvent it
        // produces passes isWaiting.
        setBookingState(3);
        showUiLoadingIndicator();
        getBookingService().createOffstreetBooking(carrier);
    }

    // An extension carrier is keyed by the existing booking id and takes the chosen slot's end
    // date as the new end.
    private void bookExtension() {
        log();
        final BookingRequestCarrier carrier = new BookingRequestCarrier(
                getOffstreetBooking().getId(),
                getSlot().getDateEnd(),
                true);
        setFieldsToCarrier(carrier);
        // set discounts, if any.
        if(hasCoupon()) {
            carrier.addMixedPaymentEntry(PaymentHelper.createCouponPaymentEntry(getCoupon()));
        }
        if(useCredits()) {
            carrier.addMixedPaymentEntry(PaymentHelper.createCreditPaymentEntry(getCredits()));
        }
        // With no group on the carrier, the existing booking's group is used.
        if(carrier.getGroup() == null) {
            carrier.setGroup(getOffstreetBooking().getGroup());
        }
        setPaymentMethodToCarrier(carrier);
        setBookingState(3);
        showUiLoadingIndicator();
        getBookingService().createOffstreetBookingExtension(carrier);
    }

    // With no wrapper the account's primary method is used. A normal method becomes the main
    // method; a static method such as iDEAL or PayPal is added as a mixed entry for the current
    // payment fee.
    private void setPaymentMethodToCarrier(BookingRequestCarrier carrier) {
        if(!hasPaymentMethodWrapper()) {
            carrier.setMainPaymentMethod(getPaymentService().getPrimaryMethod());
        } else if(getPaymentMethodWrapper().isNormalPaymentMethod()) {
            carrier.setMainPaymentMethod(getPaymentMethodWrapper().getPaymentMethod());
        } else if(getPaymentMethodWrapper().hasAnyMethod()) {
            carrier.addMixedPaymentEntry(getMixedPaymentEntry(getPaymentMethodWrapper()));
        }
    }

    // Copies each required field from BookingFlowManager into the carrier as a key and value; with
    // no required fields nothing is added.
    private void setFieldsToCarrier(BookingRequestCarrier carrier) {
        if(!BookingFlowManager.getRequiredFields().isEmpty()) {
            for(AdditionalField field : BookingFlowManager.getRequiredFields()) {
                carrier.addRequiredField(field.getKey(), field.getValue());
            }
        }
    }

    // Only iDEAL and PayPal one-time static methods produce an entry, with the PayPal entry also
    // carrying the intent returned by the PayPal screen; any other case returns null.
    private MixedPaymentEntry getMixedPaymentEntry(PaymentMethodWrapper wrapper) {
        final PaymentItem staticPaymentMethod = wrapper.getStaticPaymentMethod();
        if(staticPaymentMethod != null) {
            switch(staticPaymentMethod.getItemType()) {
                case IDEAL:
                    return PaymentHelper.createIDEALPaymentEntry(getPaymentFee());
                case PAYPAL_ONE_TIME:
                    return PaymentHelper.createPayPalOneTimePaymentEntry(
                            staticPaymentMethod.getAttachedIntent(), getPaymentFee());

            }
        }
        return null;
    }

    // Chooses how to finish from what the request carried. A main method or a PayPal one-time
    // entry means payment is already settled, so success is reported and tracked. An iDEAL entry
    // needs a redirect: the payment starts if the booking has payment URLs, and otherwise the
    // booking is cancelled on the server and marked as failed. Any other carrier refreshes user
    // data from the booking before reporting success.
    private void internalBookingSuccess(OffstreetBookingEvent bookingEvent) {
        final OffstreetBooking booking = bookingEvent.getOffstreetBooking();
        final BookingRequestCarrier requestCarrier = bookingEvent.getBookingRequestCarrier();
        if(   requestCarrier.hasMainPaymentMethod()
           || requestCarrier.hasMixPaymentEntry(MixedPaymentEntry.Method.PAYPAL_ONE_TIME)) {
            onBookingSuccess(booking);
            trackBooking(bookingEvent);
        } else if(requestCarrier.hasMixPaymentEntry(MixedPaymentEntry.Method.IDEAL)) {
            if(booking.getPayment().hasUrls()) {
                makeIdealPayment(booking);
            } else {
                cancelIdealPayment(booking, true, true);
            }
        } else {
            getUserService().updateUserDataByBooking(booking, this);
            onBookingSuccess(booking);
            trackBooking(bookingEvent);
        }
    }

    // Keeps the state at 3 while the iDEAL screen runs, so onViewResume shows the loading
    // indicator on return. The start-payment value is 1 here and 0 in makePayPalOneTimePayment.
    private void makeIdealPayment(OffstreetBooking booking) {
        setBookingState(3);
        postEvent(
                ((CheckoutResponseEvent)
                new CheckoutResponseEvent(this)
                .setStartStaticPayment(1)
                .setCountry(getCountry())
                .setCurrency(getCurrency())
                .setBookingState(getBookingState())
                .setPaymentFee(getPaymentFee()))
                .setBooking(booking));
    }

    // Posts no booking, because the PayPal one-time payment comes before any booking request.
    private void makePayPalOneTimePayment() {
        setBookingState(3);
        postEvent(
                (CheckoutResponseEvent)
                new CheckoutResponseEvent(this)
                .setStartStaticPayment(0)
                .setCountry(getCountry())
                .setCurrency(getCurrency())
                .setBookingState(getBookingState())
                .setPaymentFee(getPaymentFee()));

    }

    // The state becomes 1 only for a non-silent cancel without an error, and 2 otherwise. A silent
    // cancel just closes the screen; a non-silent one reports the state or shows the default
    // error.
    private void handleBookingCancelled(OffstreetBookingEvent event) {
        hideUiLoadingIndicator();
        setBookingState((!event.isSilent() && !event.hasError()) ?
                    1 :
                    2);
        if(event.isSilent()) {
            finish();
        } else {
            if(!event.hasError()) {
                postCheckoutResponse();
            } else {
                defaultErrorListener(true);
            }
        }
    }

    // RESULT_OK attaches the PayPal result intent to the static method and then books, so
    // getMixedPaymentEntry can pass it on. Result code 2 counts as a failure, and codes not listed
    // leave the state unchanged.
    private void handlePayPalResult(int resultCode, Intent data) {
        switch(resultCode) {
            case Activity.RESULT_OK:
                getPaymentMethodWrapper().getStaticPaymentMethod().setAttachedIntent(data);
                book();
                break;
            case Activity.RESULT_CANCELED:
                setBookingState(1);
                showToast(R.string.paypal_cancel);
                break;
            case 2:
                setBookingState(2);
                showToast(R.string.paypal_failure);
                break;
            default:
                break;
        }
    }

    // Prefers the booking returned in the "offstreetBooking" extra over the stored one.
    private void handleIdealResult(int resultCode, Intent data) {
        OffstreetBooking booking;
        if(data != null && data.hasExtra("offstreetBooking")) {
            booking = data.getParcelableExtra("offstreetBooking");
        } else {
            booking = getOffstreetBooking();
        }
        // OK activates the booking and ends the flow. Cancel and code 3 cancel locally, with code
        // 3 marked as failed. Code 4 marks the booking cancelled and closes the screen. Code 5
        // keeps waiting while the booking is cancelled on the server. Any other code cancels on
        // the server.
        switch(resultCode) {
            case Activity.RESULT_OK:
                booking.setBookingStatus(OffstreetBooking.BookingStatus.ACTIVE);
                setBookingState(0);
                finishFlow(booking);
                break;
            case Activity.RESULT_CANCELED:
                setBookingState(1);
                cancelIdealPayment(booking, false, false);
                break;
            case 3:
                setBookingState(2);
                cancelIdealPayment(booking, false, true);
                break;
            case 4:
                setBookingState(1);
                booking.setBookingStatus(OffstreetBooking.BookingStatus.CANCELED);
                finish();
                break;
            case 5:
                setBookingState(3);
                cancelBookingQuietly(booking);
                break;
            default:
                setBookingState(1);
                cancelIdealPayment(booking, true, false);
                break;
        }
        // Runs for every result code, so the booking service and the statement list always see the
        // status set above.
        getBookingService().updateBooking(booking).updateStatementList(true);
    }

    // A server cancel sets the state to 3 so that the resulting cancel event passes isWaiting and
    // reaches handleBookingCancelled. A local cancel reports state 1 at once; hasFaile only
    // chooses which toast is shown.
    protected void cancelIdealPayment(OffstreetBooking booking, boolean cancelOnServer, boolean hasFaile) {
        booking.setBookingStatus(OffstreetBooking.BookingStatus.CANCELED);
        if(cancelOnServer) {
            setBookingState(3);
            showUiLoadingIndicator();
            getBookingService().cancelOffstreetBooking(booking.getId(), false);
        } else {
            setBookingState(1);
            postCheckoutResponse();
        }
        if(hasFaile) {
            showToast(R.string.payment_failed);
        } else {
            showToast(R.string.payment_cancelled);
        }
    }

    // Passes true as the service's second argument; the state set by the caller stays 3, so the
    // resulting event is still accepted.
    private void cancelBookingQuietly(OffstreetBooking booking) {
        getBookingService().cancelOffstreetBooking(booking.getId(), true);
    }



    @Override
    public void onViewCreate(Bundle bundle) {
        super.onViewCreate(bundle);
        if(requestUserDataOnStart()) {
            getUserService().requestUserData(this);
        }
    }

    @Override
    public void onViewResume() {
        log();
        super.onViewResume();
        // Brings the loading indicator back after a return from another screen while a request is
        // still open.
        if(getBookingState() == 3) {
            showUiLoadingIndicator();
        }
    }

    @Override
    public void onViewResult(int requestCode, int resultCode, Intent data) {
        super.onViewResult(requestCode, resultCode, data);
        // Request code 111 returns from the iDEAL screen and 123 from the PayPal screen; other
        // codes are left to the superclass.
        switch(requestCode) {
            case 111:
                handleIdealResult(resultCode, data);
                break;
            case 123:
                handlePayPalResult(resultCode, data);
                break;
        }
    }



    protected AvailableSlot getSlot() {
        return slot;
    }

    protected void setSlot(AvailableSlot slot) { this.slot = slot; }

    protected boolean hasSlot() { return slot != null; }

    protected OffstreetBooking getOffstreetBooking() {
        return offstreetBooking;
    }

    protected void setOffstreetBooking(OffstreetBooking offstreetBooking) {
        this.offstreetBooking = offstreetBooking;
    }

    protected boolean hasOffstreetBooking() {
        return offstreetBooking != null;
    }

    protected ParkingLocation getParkingLocation() {
        return parkingLocation;
    }

    // Setting a location also copies its country; a null location leaves the old country in place.
    protected void setParkingLocation(ParkingLocation parkingLocation) {
        this.parkingLocation = parkingLocation;
        if(hasParkingLocation()) {
            setCountry(getParkingLocation().getCountry());
        }
    }

    protected boolean hasParkingLocation() {
        return parkingLocation != null;
    }

    protected Group getGroup() {
        return group;
    }

    // Currency comes from the group's pricing when present, and is overwritten later by the slot's
    // currency in onCheckoutRequestEvent.
    protected void setGroup(Group group) {
        this.group = group;
        if(hasGroup() && group.getPricing() != null) {
            setCurrency(getGroup().getPricing().getCurrency());
        }
    }

    protected boolean hasGroup() {
        return group != null;
    }

    protected Coupon getCoupon() {
        return coupon;
    }

    protected void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    protected boolean hasCoupon() {
        return coupon != null;
    }

    protected BigDecimal getParkingFee() {
        return parkingFee;
    }

    protected void setParkingFee(BigDecimal parkingFee) {
        this.parkingFee = parkingFee;
    }

    protected boolean hasParkingFee() {
        return parkingFee != null;
    }

    protected BigDecimal getPaymentFee() {
        return paymentFee;
    }

    protected void setPaymentFee(BigDecimal paymentFee) {
        this.paymentFee = paymentFee;
    }

    protected boolean hasPaymentFee() {
        return paymentFee != null;
    }

    // Credits apply only when set, greater than zero and post-payment is off; both
    // calculatePaymentFee and the book methods rely on this check.
    protected boolean useCredits() {
        return    credits != null
               && !isPostPaymentEnabled()
               && MathHelper.isGreaterThanZero(credits);
    }

    protected BigDecimal getCredits() {
        return credits;
    }

    protected void setCredits(BigDecimal credits) {
        this.credits = credits;
    }

    protected String getCountry() {
        return country;
    }

    protected void setCountry(String country) {
        this.country = country;
    }

    protected boolean hasCountry() {
        return country != null;
    }

    protected String getCurrency() {
        return currency;
    }

    protected void setCurrency(String currency) {
        this.currency = currency;
    }

    protected boolean hasCurrency() {
        return currency != null;
    }

    protected DateTime getStart() {
        return start;
    }

    protected void setStart(DateTime start) {
        this.start = start;
    }

    protected boolean hasStart() {
        return start != null;
    }

    protected DateTime getEnd() {
        return end;
    }

    protected void setEnd(DateTime end) {
        this.end = end;
    }

    // Uses Joda's DateTime.parse, so the text must be an ISO date-time; malformed text throws
    // IllegalArgumentException.
    protected void setEnd(String endAtString) {
        this.end = DateTime.parse(endAtString);
    }

    protected boolean hasEnd() {
        return end != null;
    }

    protected Vehicle getVehicle() {
        return vehicle;
    }

    protected void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    protected boolean hasVehicle() {
        return vehicle != null;
    }

    protected Phone getPhone() {
        return phone;
    }

    protected void setPhone(Phone phone) {
        this.phone = phone;
    }

    protected boolean hasPhone() {
        return phone != null;
    }

    protected boolean isWaiting() {
        return getBookingState() == 3;
    }

    protected int getBookingState() {
        return bookingState;
    }

    // The loading indicator follows state 3: entering 3 shows it and leaving 3 hides it. For
    // example, 3 to 0 hides it, while 1 to 2 does nothing to it.
    protected void setBookingState(int bookingState) {
        log("old: %s, new: %s", this.bookingState, bookingState);
        boolean hasPreviousRequest = this.bookingState == 3;
        this.bookingState = bookingState;
        if(bookingState == 3) {
            showUiLoadingIndicator();
        } else if(hasPreviousRequest) {
            hideUiLoadingIndicator();
        }
    }

    protected PaymentMethodWrapper getPaymentMethodWrapper() {
        return paymentMethodWrapper;
    }

    protected void setPaymentMethodWrapper(PaymentMethodWrapper paymentMethodWrapper) {
        this.paymentMethodWrapper = paymentMethodWrapper;
    }

    protected boolean hasPaymentMethodWrapper() {
        return paymentMethodWrapper != null;
    }
}
