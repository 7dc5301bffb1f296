/*
 * Feeds the bookings and statements lists: a sticky RequestBookingsEvent or RequestStatementsEvent
 * is answered with a sticky UpdateBookingsEvent or UpdateStatementsEvent built from the booking
 * service's data, and a network request is sent when online. Any booking or statements event from
 * the service leads to a new update from that data. The booking count cached on each resume
 * decides whether cached results are posted at once. Post-payment availability is pushed to the
 * view on create and on resume.
 */
package com.belbetia.belbetia_app.presenter.booking.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belbetia.belbetia_app.event.bookings.PostPaymentEnabledEvent;
import com.belbetia.belbetia_app.event.bookings.RequestBookingsEvent;
import com.belbetia.belbetia_app.event.bookings.RequestStatementsEvent;
import com.belbetia.belbetia_app.event.bookings.UpdateBookingsEvent;
import com.belbetia.belbetia_app.event.bookings.UpdateStatementsEvent;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.BaseBookingEvent;
import com.belbetia.belbetia_service.event.StatementsEvent;
import com.belbetia.belbetia_service.network.NetworkService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookingsActivityPresenter extends BaseActivityPresenter {

    /**
     * Booking from the "booking" extra, read on the first start that finds it and sent with every
     * bookings update.
     */
    private OffstreetBooking successOffstreetBooking;
    /**
     * Count of current or passed bookings, refreshed on each resume; it stays 0 until the first
     * resume.
     */
    private int bookingsCount = 0;

    public BookingsActivityPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Called whenever the view becomes visible to the user.
     * Triggered by the view (Activity/ Fragment).
     */
    @Override
    public void onViewStart() {
        super.onViewStart();

        if (successOffstreetBooking == null && getIntent().hasExtra("booking"))
            successOffstreetBooking = getIntent().getParcelableExtra("booking");
    }

    /**
     * Called when the view is starting. Always called once for a fresh start of the view.
     * Providing a non-null Bundle means the view is being re-constructed from a previous saved state.
     * Triggered by the view (Activity/ Fragment).
     *
     * @param savedInstanceState Contains the data it most recently supplied in onSaveInstanceState(Bundle). Is null if no previously saved state.
     */
    @Override
    public void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        postEvent(new PostPaymentEnabledEvent(this).setPostPaymentEnabled(isPostPaymentEnabled()));
    }

    /**
     * Called when the view is active (running, visible to the user). Triggered by the view (Activity/ Fragment).
     */
    @Override
    public void onViewResume() {
        super.onViewResume();

        bookingsCount = getBookingService().getCurrentOrPassedBookingsCount();

        postEvent(new PostPaymentEnabledEvent(this).setPostPaymentEnabled(isPostPaymentEnabled()));
    }

    /**
     * Any booking event, success or error, reposts the lists from the service's data.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookingEvent(BaseBookingEvent event) {
        postBookingsUpdate();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onStatementEvent(StatementsEvent event) {
        postStatementsUpdate();
    }

    /**
     * Sticky, so a request posted before this presenter subscribed is still delivered when it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onRequestBookingsEvent(RequestBookingsEvent event) {
        requestBookings(bookingsCount);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onRequestStatementsEvent(RequestStatementsEvent event) {
        requestStatements();
    }

    private void requestBookings(int bookingCount) {
        // With 3 cached bookings while offline, the cached lists are posted and no fetch is sent;
        // with 0 while offline, the no-bookings state is posted instead.
        if (bookingCount > 0) {
            postBookingsUpdate();
        }
        if (!NetworkService.getInstance().isOnlineAndUsable()) {
            if (bookingCount == 0) {
                postNoBookingsAvailable();
            }
            return;
        }

        requestBookings();
    }

    private void requestBookings() {
        BookingService bs = getBookingService();
        // Before the first fetch an update with the flag false and no lists is posted; after one,
        // an empty cache posts the no-bookings state; requestBookings(0) is sent either way.
        if (!bs.hasRequestedOnce()) {
            postStickyEvent(new UpdateBookingsEvent(this, false, 0, null, null, null));
        } else if (bs.getCurrentOrPassedBookingsCount() == 0) {
            postNoBookingsAvailable();
        }
        bs.requestBookings(0);
    }

    private void postNoBookingsAvailable() {
        postStickyEvent(new UpdateBookingsEvent(this, true, 0, null, null, null));
    }

    private void postBookingsUpdate() {
        BookingService bs = getBookingService();
        // Sticky, so a view that subscribes later still gets the latest lists.
        postStickyEvent(new UpdateBookingsEvent(
                this,
                true,
                bs.getCurrentOrPassedBookingsCount(),
                successOffstreetBooking,
                bs.getAllCurrentBookings(),
                bs.getAllPassedBookings()
        ));
    }

    private void requestStatements() {
        // Offline, nothing is requested or posted.
        if (!NetworkService.getInstance().isOnlineAndUsable()) {
            return;
        }

        getBookingService().requestStatements();
    }

    private void postStatementsUpdate() {
        BookingService bs = getBookingService();
        postStickyEvent(new UpdateStatementsEvent(
                this,
                true,
                bs.getStatementsCount(),
                null,
                bs.getAllStatements()
        ));
    }

    protected boolean isPostPaymentEnabled() {
        // True only when both the user service and the feature switch allow post payment.
        return getUserService().isPostPaymentEnabled() && getFeatureSwitcher().isPostPaymentEnabled();
    }
}
