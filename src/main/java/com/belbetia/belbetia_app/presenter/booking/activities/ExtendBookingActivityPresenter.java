/*
 * Drives the booking extension screen on top of the shared payment presenter. On create it marks
 * the work as an extension; on start it takes the booking from the intent, starting a
 * BookingFlowManager flow, or from a flow that is already active, then fetches that booking by id
 * and posts its available slots and post-payment setting to the view. The base class reports
 * whether booking is possible and how it ended: with post payment the extension is booked at once,
 * otherwise the payments screen opens first. A finished flow returns its data to the caller with
 * RESULT_OK, and finish always stops the flow.
 */
package com.belbetia.belbetia_app.presenter.booking.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.bookings.GetBookingRequest;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.CheckoutResponseEvent;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.ui.payment.activities.PaymentsActivity;
import com.belbetia.belbetia_service.booking.BookingFlowManager;
import com.belbetia.belbetia_service.event.UserEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExtendBookingActivityPresenter extends BasePaymentActivityPresenter {

    public ExtendBookingActivityPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        setIsExtension(true);
    }

    @Override
    public void onViewStart() {
        super.onViewStart();

        setup();

        // The id is sent as booking_id in the fetch below, so a booking without one closes the
        // screen.
        if (hasOffstreetBooking() && getOffstreetBooking().getId() != null && !getOffstreetBooking().getId().isEmpty()) {
            setParkingLocation(getOffstreetBooking().getParkingLocation());
            setGroup(getOffstreetBooking().getGroup());
            availableTimeSlotsRequest();
        } else {
            log("No offstreetBooking found");
            finish();
        }
    }

    @Override
    public void finish() {
        // Stopping the flow on every finish means the next extension reads its booking from the
        // intent again instead of from this flow.
        BookingFlowManager.stopFlow();
        super.finish();
    }

    @Override
    public void onViewResult(int requestCode, int resultCode, Intent data) {
        super.onViewResult(requestCode, resultCode, data);

        // A finished flow hands its data back with RESULT_OK;
        // BookingDetailsActivityPresenter.onViewResult reads the "booking" extra from it.
        if (getNavigationService().isFinishFlowNavigation(requestCode, resultCode)) {
            showToast(R.string.extended);
            getNavigationService().goBack(Activity.RESULT_OK, data);
        }
    }

    ////
    //  EVENT RECEIVER
    ////

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(UserEvent event) {
        // Only user events this presenter requested are handled; a USER_DATA update shows a saved
        // or an error toast.
        if (!event.wasRequestedByClass(this))
            return;

        switch (event.getEvent()) {
            case USER_DATA:
                if (event.getType() == UserEvent.Type.UPDATE) {
                    if (!event.hasError()) {
                        showToast(R.string.saved);
                    } else {
                        showToast(R.string.sdl_error_general_text);
                    }
                }
                break;
        }
    }

    ////
    // BASE CLASS METHODS
    ////

    @Override
    protected void onBookingPossible() {
        log();
        // With post payment the extension is booked at once; otherwise the user goes to the
        // payments screen first.
        if (isPostPaymentEnabled()) {
            book();
        } else {
            getNavigationService().navigateTo(PaymentsActivity.class);
        }
    }


    @Override
    protected void onBookingNotPossible() {
        log();
        showToast(R.string.sdl_error_general_text);
    }

    @Override
    protected void onBookingSuccess(OffstreetBooking offstreetBooking) {
        log();
        finishFlow(offstreetBooking);
    }

    @Override
    protected void onBookingFailed(ApiError error) {
        handleApiError(error);
    }

    @Override
    protected ApiErrorListener defaultErrorListener(boolean showError) {
        return super.defaultErrorListener(showError);
    }

    ////
    // ACTIVITY SPECIFIC METHODS
    ////

    private void setup() {
        // A new flow starts only when none is active and the intent carries a booking; otherwise
        // the booking comes from the active flow.
        if (!BookingFlowManager.isFlowActive() && getIntent().hasExtra("booking")) {

            setOffstreetBooking((OffstreetBooking) getIntent().getParcelableExtra("booking"));
            BookingFlowManager.startFlow(1, getOffstreetBooking());
        } else {
            setOffstreetBooking(BookingFlowManager.getOffstreetBooking());
        }
    }

    private void availableTimeSlotsRequest() {
        GetBookingRequest request = new GetBookingRequest(onAvailableTimeSlotsResponse(), defaultErrorListener(true));
        request.addParam("booking_id", getOffstreetBooking().getId());
        getRequestQueue().add(request.init());
    }

    private Response.Listener<OffstreetBooking> onAvailableTimeSlotsResponse() {
        return offstreetBooking -> {
            // A null response is dropped and no slots event is posted; request errors go to
            // defaultErrorListener(true).
            if (offstreetBooking != null) {
                setOffstreetBooking(offstreetBooking);
                // The cast is needed because setPostPaymentEnabled returns a less specific event
                // type, which has no setBooking.
                postEvent(
                        ((CheckoutResponseEvent) new CheckoutResponseEvent(ExtendBookingActivityPresenter.this).setAvailableSlots(getSlots()).setPostPaymentEnabled(isPostPaymentEnabled())).setBooking(offstreetBooking));
            }
        };
    }

    @Override
    protected boolean requestUserDataOnStart() {
        return true;
    }
}
