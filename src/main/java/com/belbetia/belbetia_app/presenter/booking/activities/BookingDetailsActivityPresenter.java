/*
 * Drives the booking details screen: on each start it takes the booking from the intent's
 * "booking" extra or keeps the one already held, may run one initial action chosen by boolean
 * extras, and posts a BookingDetailsEvent to the view. That event carries the booking, its group,
 * the support phone and whether Bluetooth can be used. The view answers with BookingDetailsEvent
 * navigation destinations or action requests, which open other screens or cancel the booking.
 * Parking location, booking and user events from the bus refresh this state or move to the
 * bookings list. A deep link to another booking rewrites the intent extras and clears the booking,
 * so the next start reloads from those extras.
 */
package com.belbetia.belbetia_app.presenter.booking.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.BookingDetailsEvent;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.barrier.activities.ScanQRActivity;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ExtendBookingActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ReportBlockingCarActivity;
import com.belbetia.belbetia_app.utils.NavigationUtil;
import com.belbetia.belbetia_service.booking.BookingFlowManager;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.belbetia_service.event.ParkingLocationEvent;
import com.belbetia.belbetia_service.event.ParkingLocationRequestEvent;
import com.belbetia.belbetia_service.event.ScheduleRequestEvent;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.geo.GeolocationService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookingDetailsActivityPresenter extends BaseActivityPresenter {

    /**
     * Boolean extra keys read in onViewStart; onDeepLinkFound writes the same keys as literal
     * strings, so renaming a key here also means changing it there.
     */
    private static final String INITIAL_NAVIGATION = "InitialNavigation";
    private static final String INITIAL_QR_SCANNER = "InitialQrScanner";
    private static final String INITIAL_EXTENSION = "InitialExtension";
    private static final String INITIAL_DEEPLINK = "InitialDeepLink";

    private static final long FIFTEEN_MINUTES = 900000L;

    /**
     * Taken from the booking on start and resume, and replaced by the group from a reloaded
     * parking location in onParkingLocationEvent.
     */
    private Group group;

    private OffstreetBooking offstreetBooking;
    /**
     * Set when destination 3 opens the QR scanner, and cleared on every resume.
     */
    private boolean comingFromQRActivity;
    /**
     * Only set when the booking is read from the intent; a booking returned through onViewResult
     * keeps the phone already held.
     */
    private String supportPhone;

    public BookingDetailsActivityPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onViewStart() {
        super.onViewStart();

        // Clears any flow still registered with BookingFlowManager, such as the one the extension
        // screen starts in its setup.
        BookingFlowManager.stopFlow();

        Bundle bundle;

        // Only the first start, or the first after onDeepLinkFound clears the booking, reads the
        // intent; later starts keep the held booking with a null bundle, so the initial actions
        // below run once rather than on every return to this screen.
        if (offstreetBooking == null) {
            bundle = getIntent().getExtras();
            if (bundle != null) {
                offstreetBooking = bundle.getParcelable("booking");
            }
            if (offstreetBooking != null && offstreetBooking.getGroup() != null) {
                supportPhone = offstreetBooking.getGroup().getSupport().getPhoneNumber();
            }

        } else {
            bundle = null;
        }

        // A booking without a group cannot be shown, so the screen closes; the return keeps the
        // update below from being posted after finish.
        if (offstreetBooking != null && offstreetBooking.getGroup() != null) {
            group = offstreetBooking.getGroup();

        } else {
            log("No booking found!");
            finish();
            return;
        }

        // An estimate is requested only while the booking carries no calculations.
        if (!offstreetBooking.hasCalculations()) {
            GeolocationService.getInstance().calculateEstimation(offstreetBooking);
        }

        // At most one initial action runs, checked in order: navigation, QR scanner, extension,
        // then the deep-link check. With InitialQrScanner and InitialDeepLink on a booking that is
        // neither just finished nor active or prospective, the QR branch fails and the deep-link
        // branch swaps this screen for the bookings list.
        if (bundle != null) {

            if (bundle.getBoolean(INITIAL_NAVIGATION, false) && offstreetBooking.isJustFinished()) {
                startExternalNavigation(NavigationUtil.Mode.DRIVE);

            } else if (bundle.getBoolean(INITIAL_QR_SCANNER, false) && offstreetBooking.isJustFinished()) {
                getNavigationService().navigateTo(ScanQRActivity.class, offstreetBooking);

            } else if (bundle.getBoolean(INITIAL_EXTENSION, false) && offstreetBooking.isActiveOrProspective()) {
                getNavigationService().navigateTo(ExtendBookingActivity.class, offstreetBooking);

            } else if(bundle.getBoolean(INITIAL_DEEPLINK, false) && !offstreetBooking.isActiveOrProspective()) {
                log("No booking found 2!");
                finish();
                getNavigationService().navigateTo(BookingsActivity.class, offstreetBooking);
                return;
            }
        }

        postBookingUpdate();
    }

    @Override
    public void onViewResume() {
        super.onViewResume();

        // Re-reads the group because onViewResult may have replaced the booking while the screen
        // was away.
        if (offstreetBooking != null && offstreetBooking.getGroup() != null) {
            group = offstreetBooking.getGroup();
        }
        BookingFlowManager.stopFlow();
        comingFromQRActivity = false;

        postBookingUpdate();
    }

    private void loadLocation() {
    }

    @Override
    public void onViewPause() {
        super.onViewPause();
    }

    @Override
    public void onViewResult(int requestCode, int resultCode, Intent data) {
        super.onViewResult(requestCode, resultCode, data);

        log("req: %s, res: %s", requestCode, resultCode);

        // Only a finished child flow whose data holds a "booking" extra, such as the extension
        // screen going back with RESULT_OK, replaces the booking; any other result changes
        // nothing.
        if (getNavigationService().isFinishFlowNavigation(requestCode, resultCode)) {
            if (data != null && data.hasExtra("booking")) {
                offstreetBooking = data.getParcelableExtra("booking");
                // Passes the unparcelled date_end and date_start fields back through their setters
                // before the update is posted.
                offstreetBooking.setDateEnd(offstreetBooking.date_end);
                offstreetBooking.setDateStart(offstreetBooking.date_start);
                postBookingUpdate();
                return;
            }
        }
    }

    ////
    // EVENT RECEIVER
    ////

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(UserEvent event) {

        // Only USER_DATA updates this presenter asked for count, and onBookingEvent asks for them
        // after a type 4 booking event; each such update leads to the bookings list.
        switch (event.getEvent()) {
            case USER_DATA:
                if (event.getType() == UserEvent.Type.UPDATE) {
                    if (event.wasRequestedByClass(this)) {
                        openBookingsScreen();
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookingDetailsEvent(BookingDetailsEvent event) {
        // Events meant for other presenters are dropped.
        if (!isEventForMe(event))
            return;

        // Destination codes from the view: 0 extension, 1 bookings list, 2 blocking-car report, 3
        // QR scanner, 4 driving and 5 walking directions; any other code does nothing.
        if (event.hasNavigationDestination()) {
            log("navigation destination: %s", event.getNavigationDestination());
            // open the next screen
            switch (event.getNavigationDestination()) {
                case 0:
                    getNavigationService().navigateTo(ExtendBookingActivity.class, offstreetBooking);
                    break;
                case 1:
                    openBookingsScreen();
                    break;
                case 2:
                    getNavigationService().navigateTo(ReportBlockingCarActivity.class, offstreetBooking);
                    break;
                case 3:
                    comingFromQRActivity = true;
                    getNavigationService().navigateTo(ScanQRActivity.class, offstreetBooking);
                    break;
                case 4:
                    startExternalNavigation(NavigationUtil.Mode.DRIVE);
                    break;
                case 5:
                    startExternalNavigation(NavigationUtil.Mode.WALK);
                    break;
            }
        }

        if (event.hasActionRequest()) {
            log("action request: %s", event.getActionRequest());
            // Only action 0 is handled: it cancels the held booking through the booking service.
            if (event.getActionRequest() == 0) {
                getBookingService().cancelOffstreetBooking(offstreetBooking.getId(), false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onParkingLocationEvent(ParkingLocationEvent event) {
        // Only type 2 events are handled, the same type checkAndAskForMoreDetails uses in its
        // request.
        if (event.getType() != 2)
            return;

        if (offstreetBooking == null){
            return;
        }

        // Successful events for a different location are dropped, but an error passes this check
        // whatever location it concerns and shows the error toast.
        if (!event.hasError() && !offstreetBooking.getParkingLocation().getId().equals(event.getParkingLocation().getId())) {
            return;
        }

        log();
        if (!event.hasError()) {
            // Picks the group with the current group's id out of the reloaded location, then
            // reposts the state; moreDetailsRequested stays set, so this does not ask again.
            group = event.getParkingLocation().getGroup(group.getId());
            postBookingUpdate();
        } else {
            showToast(R.string.error);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookingEvent(OffstreetBookingEvent event) {
        if (!event.hasError()) {
            // On a type 4 event the booking's reminder is deleted, user data is requested with
            // this presenter as requester, and the bookings screen opens; an error hides the
            // loader and is reported unless the event is silent.
            if (event.getType() == 4) {
                showUiLoadingIndicator();

                deleteReminder(event.getBookingId());
                getUserService().requestUserData(this);
                openBookingsScreen();
            }

        } else {
            hideUiLoadingIndicator();
            if (!event.isSilent()) {
                handleApiError(event.getError());
            }
        }
    }

    @Override
    public void onViewBackPressed(boolean handled) {
        super.onViewBackPressed(handled);
    }

    ////
    //  BASE CLASS METHODS
    ////

    @Override
    public void onDeepLinkFound(DeepLink deepLink) {
        super.onDeepLinkFound(deepLink);

        // The link's result is used as a booking id.
        String id = deepLink.getResult();

        // A link to the booking already shown, or to an id the booking service does not know,
        // changes nothing.
        if(offstreetBooking == null || !offstreetBooking.getId().equalsIgnoreCase(id) ) {
            if (getBookingService().getOffstreetBookingById(id) == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putParcelable("booking", getBookingService().getOffstreetBookingById(id));

            switch(deepLink.getLink()){
                case BOOKING_QR:
                    bundle.putBoolean("InitialQrScanner", true);
                    break;

                case BOOKING_NAV:
                    bundle.putBoolean("InitialNavigation", true);
                    break;

                case BOOKING_EXT:
                    bundle.putBoolean("InitialExtension", true);
                    break;
            }
            // Set even when the link names no action, so onViewStart sends a booking that is not
            // active or prospective on to the bookings list.
            bundle.putBoolean("InitialDeepLink", true);
            getIntent().putExtras(bundle);
            // Clearing the booking makes the next onViewStart read these extras again.
            offstreetBooking = null;
        }
    }

    ////
    // ACTIVITY SPECIFIC METHODS
    ////

    private BookingDetailsActivityPresenter postBookingUpdate() {
        // Posts the whole current state in one event, then may ask once for live location details.
        postEvent(new BookingDetailsEvent(this)
                .setBooking(offstreetBooking)
                .setGroup(group)
                .setSupportPhone(supportPhone)
                .setBluetoothPossible(getBarrierService().canUseBluetooth())
        );
        checkAndAskForMoreDetails();

        return this;
    }

    private boolean moreDetailsRequested;

    private void checkAndAskForMoreDetails() {
        // moreDetailsRequested limits this to one request per presenter; a missing group or
        // booking skips it without setting the flag, so a later call can still ask.
        if (group == null || offstreetBooking == null || moreDetailsRequested) {
            return;
        }

        ParkingLocation loc = offstreetBooking.getParkingLocation();
        // A reload is asked for when the location has live details or the group is compact; the
        // answer arrives in onParkingLocationEvent as a type 2 event.
        if (loc.hasLiveDetails() || group.isCompact()) {
            moreDetailsRequested = true;

            log("Parking location %s needs reload", loc.getId());
            postEvent(new ParkingLocationRequestEvent(this, 2, loc));
        }
    }

    private void startExternalNavigation(NavigationUtil.Mode mode) {
        NavigationUtil.startNavigation(getActivity(), offstreetBooking.getParkingLocation(), mode);
    }

    private void deleteReminder(String bookingId) {
        postEvent(new ScheduleRequestEvent(1, 1).setBookingId(bookingId));
    }

    private void openBookingsScreen() {
        showToast(R.string.booking_cancelled);
        hideUiLoadingIndicator();
        // If the bookings list opened this screen it goes back there with the booking; otherwise
        // it opens the list and finishes, so this screen is not left beneath it.
        if (getNavigationService().isReferrer(getIntent(), BookingsActivity.class)) {
            getNavigationService().goBack(offstreetBooking);

        } else {
            getNavigationService().navigateTo(BookingsActivity.class);
            finish();
        }
    }
}
