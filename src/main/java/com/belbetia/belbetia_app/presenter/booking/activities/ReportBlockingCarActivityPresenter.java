/*
 * Backs the blocking-car report screen: on the first start it reads the booking from the "booking"
 * extra and goes back if there is none or it has no id. A sticky SubmitEvent from this presenter's
 * view becomes a report request carrying the booking id, licence plate and optional comment. A
 * successful response is turned into a sticky SubmitResponseEvent with the booking id, while
 * errors go to the base error listener.
 */
package com.belbetia.belbetia_app.presenter.booking.activities;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.Response;
import com.belbetia.belbetia_api.book.ReportViolationRequest;
import com.belbetia.belbetia_app.model.ViolationReportResponse;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.booking.activities.ReportBlockingCarActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReportBlockingCarActivityPresenter extends BaseActivityPresenter implements Response.Listener<ViolationReportResponse> {

    /**
     * Read from the intent while still null; later starts keep it.
     */
    private OffstreetBooking offstreetBooking;

    public ReportBlockingCarActivityPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onViewStart() {
        super.onViewStart();

        if (offstreetBooking == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                offstreetBooking = bundle.getParcelable("booking");
            }
        }
        if (offstreetBooking == null || offstreetBooking.getId() == null) {
            getNavigationService().goBack();
        }
    }

    ////
    // EVENT RECEIVER
    ////

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onSubmitEvent(ReportBlockingCarActivity.SubmitEvent event) {
        // Sticky, so a submit posted before this presenter registered is still handled; events
        // meant for other presenters are dropped.
        if (!isEventForMe(event))
            return;

        ReportViolationRequest request = new ReportViolationRequest(this, defaultErrorListener(true));
        request.addParam("booking_id", offstreetBooking.getId());
        request.addParam("license_plate", event.getLicencePlate());

        String comment = event.getComment();
        // An empty comment is left out of the request instead of being sent blank.
        if (comment.length() > 0) {
            request.addParam("comment", comment);
        }

        getRequestQueue().add(request.init());
    }

    ////
    // ACTIVITY SPECIFIC METHODS
    ////

    @Override
    public void onResponse(ViolationReportResponse response) {
        // Only successful responses arrive here; failures go to defaultErrorListener(true) set on
        // the request.
        postStickyEvent(new ReportBlockingCarActivity.SubmitResponseEvent(this, offstreetBooking.getId()));
    }
}
