/*
 * Drives payment for an active booking flow: on creation it copies the flow's data into the base
 * presenter, requests fresh user data and posts the payment parameters. Flow type 0 is treated as
 * a new booking and type 1 as an extension of an existing offstreet booking, and that extension
 * flag picks the error handling later. Booking callbacks then book, show an error, or end the flow
 * with the resulting booking, which may also arrive through a user-data event.
 */
package com.belbetia.belbetia_app.presenter.payment.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.presenter.booking.activities.BasePaymentActivityPresenter;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.booking.BookingFlowManager;
import com.belbetia.belbetia_service.event.UserEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * Basic activity presenter that is directly used by the PaymentsActivity activity
 */
public class PaymentsActivityPresenter extends BasePaymentActivityPresenter {

    public PaymentsActivityPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);
        // Without an active booking flow there is nothing to pay for, so the screen closes at
        // once.
        if (!BookingFlowManager.isFlowActive()) {
            finish();
            return;
        }

        if (BookingFlowManager.getFlowType() == 0) {
            setParkingLocation(BookingFlowManager.getParkingLocation());
            setGroup(getParkingLocation().getFirstGroup());
            setVehicle(BookingFlowManager.getVehicle());
            setPhone(BookingFlowManager.getPhone());
            // Uses the group's total price when the group has one; otherwise keeps whatever fee
            // the presenter already holds.
            setParkingFee(hasGroup() && getGroup().hasTotalPrice()
                    ? getGroup().getTotalPriceDecimal() : getParkingFee());
            setIsExtension(false);

        } else if (BookingFlowManager.getFlowType() == 1) {
            setOffstreetBooking(BookingFlowManager.getOffstreetBooking());
            setSlot(BookingFlowManager.getSlot());
            setParkingLocation(getOffstreetBooking().getParkingLocation());
            setGroup(getOffstreetBooking().getGroup());
            setParkingFee(BookingFlowManager.getParkingFeeDecimal());
            setEnd(BookingFlowManager.getEndDate());
            setIsExtension(true);
        }

        // Both branches feed a group; without one the screen closes before user data is requested
        // or payment params are posted.
        if (!hasGroup()) {
            finish();
            return;
        }

        requestDataUpdates();
        postPaymentParams();
    }

    /*===================================
         Callbacks
    ===================================*/

    @Override
    public void onBookingPossible() {
        log();
        book();
    }

    @Override
    public void onBookingNotPossible() {
        log();
        // Extensions only warn about unavailability and close the screen when the extension check
        // counts as fatal; new bookings get one toast naming the first unmet requirement.
        if (isExtension()) {
            showExtensionError();
            if (isFatalExtensionError()) {
                log("Fatal extension error");
                finish();
            }
        } else {
            showNewBookingError();
        }
    }

    @Override
    public void onBookingSuccess(OffstreetBooking ob) {
        log();
        finishFlow(ob);
    }

    @Override
    public void onBookingFailed(ApiError err) {
        handleApiError(err);
        // For an extension the activity result is set to cancelled with an empty intent so its
        // caller can tell the extension failed; the screen itself stays open.
        if (isExtension()) {
            Intent i = new Intent();
            getActivity().setResult(Activity.RESULT_CANCELED, i);
        }
    }

    // Events

    /**
     * Handle a user event of booking related events
     *
     * @param event user event of booking related events
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(final UserEvent event) {
        // Runs on a background thread; only a USER_DATA event carrying an offstreet booking
        // completes the flow, and any other event is ignored.
        switch (event.getEvent()) {
            case USER_DATA:
                if (event.getOffstreetBooking() != null) {
                    finishFlow(event.getOffstreetBooking());
                }
                break;
        }
    }

    /*===================================
         Utility
    ===================================*/

    // Interface

    @Override
    public boolean requestUserDataOnStart() {
        // Returns false because this presenter requests user data itself in requestDataUpdates,
        // and only when online.
        return false;
    }

    /**
     * Request necessary updates from the server, such as the user's credit
     */
    private void requestDataUpdates() {
        // When offline only a toast is shown; onViewCreate still goes on to post the payment
        // params.
        if (!getNetworkService().isOnline()) {
            showToast(R.string.msg_server_not_reachable);
        } else {
            getUserService().requestUserData(this);
        }
    }

    // Other private

    /**
     * Show an extension error based on the combinations of the available data
     */
    private void showExtensionError() {
        if (!getGroup().isAvailable()) {
            showToast(R.string.parkingspace_unavailable);
        }
    }

    /**
     * Show a new booking error based on the combinations of the available data
     */
    private void showNewBookingError() {
        // Checks run in order and at most one toast appears: with a plate set but no phone, the
        // phone message shows; if all four checks pass, nothing is shown.
        if (!getGroup().isAvailable()) {
            showToast(R.string.parkingspace_unavailable);
        } else if (!hasVehicle()) {
            showToast(R.string.msg_no_licenseplate);
        } else if (!hasPhone()) {
            showToast(R.string.msg_no_phone_number);
        } else if (!TimeUtils.isCurrentQuarterOrAfter(DateTime.now(), getGroup().getStartDateTime())) {
            showToast(R.string.msg_start_time_in_past);
        }
    }

    /**
     * Determine if the extension has a problem that can't be recovered.
     */
    private boolean isFatalExtensionError() {
        // Same start-time check the new-booking path uses; there a false result shows the
        // start-time-in-past message, here a true result closes the extension screen.
        return TimeUtils.isCurrentQuarterOrAfter(DateTime.now(), getGroup().getStartDateTime());
    }
}
