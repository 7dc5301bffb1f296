/*
 * Runs the reservation screen for the one parking location held by BookingFlowManager. On creation
 * it copies that location, its first group and its start and end into the base presenter. It then
 * either posts the already requested availability to the view or fetches the location again for
 * that window. A SingleLocationEvent with a different window starts a new fetch, whose result
 * replaces location and group, is pushed back into the flow and is posted to the view. When the
 * base class reports a booking is possible, it books at once with post-payment, otherwise it moves
 * on to requirements or payment.
 */
package com.belbetia.belbetia_app.presenter.booking.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.SingleLocationEvent;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.booking.activities.AdditionalRequirementsActivity;
import com.belbetia.belbetia_app.ui.payment.activities.PaymentsActivity;
import com.belbetia.belbetia_service.booking.BookingFlowManager;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.interfaces.OnSingleParkingLocationCallback;
import com.belbetia.belbetia_service.parking.OffstreetParkingService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReserveActivityPresenter extends BasePaymentActivityPresenter {

    public ReserveActivityPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);
        // Without a location in the flow, setup() would dereference null, so the screen closes
        // before anything reads it.
        if (BookingFlowManager.getParkingLocation() == null) {
            log("No parking location attached to flow");
            finish();
            return;
        }
        setup();
        // Availability already requested for this location is posted to the view as it is, with no
        // network call; otherwise a fetch for the copied start and end is made.
        if (getParkingLocation().isAvailabilityRequested()) {
            postEvent(new SingleLocationEvent(this).setParkingLocation(getParkingLocation()).setPostPaymentEnabled(isPostPaymentEnabled()));
        } else {
            searchParkingLocationRequest();
        }
    }

    @Override
    protected boolean requestUserDataOnStart() {
        return true;
    }

    @Override
    protected void onBookingPossible() {
        // Post-payment users are booked immediately; the others still have to give extra fields or
        // pay. Checkout tracking runs after either branch.
        if (isPostPaymentEnabled()) {
            book();
        } else {
            moveForward();
        }
        getFirebaseHelper().trackBeginCheckout(getParkingLocation(), getCheckoutPrice(), getCurrency(), getStart(), getEnd());
    }

    @Override
    protected void onBookingNotPossible() {
        log();
        showToast(R.string.sdl_error_general_text);
    }

    @Override
    protected void onBookingSuccess(OffstreetBooking booking) {
        log();
        finishFlow(booking);
    }

    @Override
    protected void onBookingFailed(ApiError error) {
        handleApiError(error);
    }

    @Override
    public void onViewResult(int requestCode, int resultCode, Intent data) {
        Log.d("req: %s, res: %s", requestCode, resultCode);
        super.onViewResult(requestCode, resultCode, data);
        // When a child screen signals the end of the flow, this screen closes too with RESULT_OK
        // and hands on the child's data.
        if (getNavigationService().isFinishFlowNavigation(requestCode, resultCode)) {
            getNavigationService().goBack(Activity.RESULT_OK, data);
        }
    }

    /* Subscriptions */

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(UserEvent event) {
        log(event.getEvent());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSingleLocationEvent(SingleLocationEvent event) {
        // Events meant for other presenters are ignored; the handler runs on an EventBus
        // background thread.
        if (!isEventForMe(event)) {
            return;
        }
        log();
        this.setStart(event.getStart());
        this.setEnd(event.getEnd());
        // Only a start or end that differs, by isEqual, from the window stored on the location
        // triggers a refetch. An event carrying the window that updatedParkingSpace has just
        // stamped onto the location would therefore not start another request.
        if (!getStart().isEqual(getParkingLocation().getStartDateTime()) || !getEnd().isEqual(getParkingLocation().getEndDateTime())) {
            // The event's location is stored before the search because the search reads its id
            // from getParkingLocation().
            this.setParkingLocation(event.getParkingLocation());
            searchParkingLocationRequest();
        }
    }

    /* Actions */

    private void moveForward() {
        log();
        // A group with required fields must pass through AdditionalRequirementsActivity before
        // payment.
        if (getGroup().hasRequiredFields()) {
            getNavigationService().navigateTo(AdditionalRequirementsActivity.class);
        } else {
            getNavigationService().navigateTo(PaymentsActivity.class);
        }
    }

    private void searchParkingLocationRequest() {
        // Fetches the location by id for the current window. Success goes through
        // updatedParkingSpace; failure posts an event with the error and no location so the view
        // can react.
        OffstreetParkingService.getInstance().getParkingLocation(getParkingLocation().getId(), getStart(), getEnd(), new OnSingleParkingLocationCallback() {
            @Override
            public void onSuccess(ParkingLocation parkingLocation) {
                updatedParkingSpace(parkingLocation);
            }

            @Override
            public void onError(ApiError error) {
                postEvent(new SingleLocationEvent(ReserveActivityPresenter.this).setPostPaymentEnabled(isPostPaymentEnabled()).setError(error));
            }
        });
    }

    /**
     * Stamps the current window onto the fresh location and onto its first group, which becomes
     * the selected group. It stores the location in the flow manager so later screens read the
     * updated one, then posts it to the view.
     */
    private void updatedParkingSpace(ParkingLocation loc) {
        loc.setStartDateTime(getStart());
        loc.setEndDateTime(getEnd());
        this.setParkingLocation(loc);
        this.setGroup(loc.getFirstGroup());
        getGroup().setStartDateTime(getStart());
        getGroup().setEndDateTime(getEnd());
        log();
        BookingFlowManager.updateParkingSpace(loc);
        postEvent(new SingleLocationEvent(this).setPostPaymentEnabled(isPostPaymentEnabled()).setParkingLocation(loc).setStart(getStart()).setEnd(getEnd()));
    }

    /**
     * The location must be stored first because the next three lines read from it.
     */
    private void setup() {
        this.setParkingLocation(BookingFlowManager.getParkingLocation());
        this.setGroup(getParkingLocation().getFirstGroup());
        this.setEnd(getParkingLocation().getEndDateTime());
        this.setStart(getParkingLocation().getStartDateTime());
    }

}
