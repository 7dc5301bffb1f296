/*
 * Presenter for the parking-location detail fragment. The location comes from an intent extra (a
 * location or a group), a deep link or an update event, and each path ends in setup. Setup stores
 * location and group, posts a ParkingLocationUpdateEvent with duration limits and distance, and
 * may ask for full content with a type-2 ParkingLocationRequestEvent. The answer returns as a
 * type-2 ParkingLocationEvent and re-enters setup with automatic loading turned off. The reserve
 * button leads to login, external navigation or the start of a booking flow, and a finished flow
 * clears the stack down to the bookings screen.
 */
package com.belbetia.belbetia_app.presenter.booking.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.ParkingLocationUpdateEvent;
import com.belbetia.belbetia_app.event.common.CommonPresenterToActivityEvent;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.booking.activities.AdditionalRequirementsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.BookingsActivity;
import com.belbetia.belbetia_app.ui.booking.activities.ReserveActivity;
import com.belbetia.belbetia_app.ui.booking.fragments.ParkingLocationFragment;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_app.utils.NavigationUtil;
import com.belbetia.belbetia_service.booking.BookingFlowManager;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.ParkingLocationEvent;
import com.belbetia.belbetia_service.event.ParkingLocationRequestEvent;
import com.belbetia.belbetia_service.linking.LinkingService;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.parking.OffstreetParkingService;
import com.belbetia.belbetia_service.system.AppSettings;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParkingLocationFragmentPresenter extends BaseFragmentPresenter {

    /**
     * True after start, resume or restart and false after pause or stop.
     */
    private boolean isActive = true;
    private Group group;
    private DeepLink deepLink;
    private ParkingLocation parkingLocation;
    /**
     * Lets setup request full content. It is cleared once loaded content arrives, so setup on that
     * result does not request again: load, then event, then flag false, then setup, with no second
     * load.
     */
    private boolean automaticContentLoad = true;

    public ParkingLocationFragmentPresenter(BaseActivityPresenter activity, Class type) {
        super(activity, type);
    }

    public ParkingLocationFragmentPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isActive = true;
    }

    @Override
    public void onFragmentStart() {
        super.onFragmentStart();
        isActive = true;
    }

    @Override
    public void onFragmentRestart() {
        super.onFragmentRestart();
        isActive = true;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isActive = false;
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        isActive = false;
    }

    @Override
    public void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
        // To make sure, if we came here from an ongoing flow, to stop it if its active
        BookingFlowManager.stopFlow();
        // Had we opened the activity with a parking space / parking space location
        if (getIntent() != null && getIntent().hasExtra("parking_space_location")) {
            ParkingLocation loc = getIntent().getParcelableExtra("parking_space_location");
            setup(loc);
        } else if (getIntent() != null && getIntent().hasExtra("parking_space")) {
            Group group = getIntent().getParcelableExtra("parking_space");
            // The group path looks up its owning location through OffstreetParkingService in
            // setup(Group).
            setup(group);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {
        super.onFragmentResult(requestCode, resultCode, intent);
        // The booking shown comes from the result's "booking" extra, or else the current offstreet
        // booking held by BookingService.
        if (NavigationService.getInstance().isFinishFlowNavigation(requestCode, resultCode)) {
            OffstreetBooking booking;
            if (intent != null && intent.hasExtra("booking")) {
                booking = intent.getParcelableExtra("booking");
            } else {
                booking = BookingService.getInstance().getCurrentOffstreetBooking();
            }
            log("Navigate to bookings and clean stack");
            getNavigationService().cleanStackAndNavigateTo(BookingsActivity.class, booking);
        }
    }

    @Override
    public void onDeepLinkFound(DeepLink deepLink) {
        super.onDeepLinkFound(deepLink);
        this.deepLink = deepLink;
        // A deep link loads only when no location is set yet, for example from an intent extra.
        if (parkingLocation == null) {
            try {
                // Any exception from reading or loading the link is reported to Crashlytics and
                // the user sees a general error toast.
                log(deepLink.getResult(1));
                loadLocation(deepLink);
            } catch (Exception e) {
                CrashlyticsHelper.logException(e);
                // Activity was called via link, but parser failed. Too bad.
                showToast(R.string.error);
            }
        }
    }

    @Override
    public void onFragmentDestroy() {
        // Stop active flow
        BookingFlowManager.stopFlow();
        super.onFragmentDestroy();
    }

    /* Events */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onParkingLocationUpdateEvent(ParkingLocationUpdateEvent event) {
        // Events without a location are ignored, since setup would dereference it.
        if (!isEventForMe(event) || event.getParkingLocation() == null) {
            return;
        }
        log();
        // The event decides whether the complete content is loaded
        automaticContentLoad = event.loadCompleteContent();
        setup(event.getParkingLocation(), event.getGroup());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onParkingLocationEvent(ParkingLocationEvent event) {
        // Type 2 is the request type this presenter posts in loadLocation.
        if (event.getType() != 2) {
            return;
        }
        // Successful answers for another location id are dropped. Errors and answers that arrive
        // while no location is set always pass, so any type-2 error hides the loader and shows the
        // toast.
        if (!event.hasError() && parkingLocation != null && !parkingLocation.getId().equals(event.getParkingLocation().getId())) {
            return;
        }

        log();
        hideModalUiLoadingIndicator();

        // Got the proper location, set up the view
        if (!event.hasError()) {
            // As we manually have loaded new content, we should not listen to explicit updates anymore
            automaticContentLoad = false;
            // Setup variables
            setup(event.getParkingLocation());
        } else {
            // Toast something in case there is an issue
            showToast(R.string.error);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReserveClickEvent(ParkingLocationFragment.ActionButtonClickEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        // A guest triggers activity event code 1 and login with this location; an unbookable
        // location opens external driving navigation instead of a booking.
        if (!getUserManager().isLoggedIn()) {
            postEvent(new CommonPresenterToActivityEvent(this, 1));
            getNavigationService().navigateTo(LoginActivity.class, parkingLocation);
        } else if (!parkingLocation.isBookable()) {
            startExternalNavigation(NavigationUtil.Mode.DRIVE);
        } else {
            moveForward();
        }
    }

    /* Actions */

    private void startExternalNavigation(NavigationUtil.Mode mode) {
        NavigationUtil.startNavigation(getActivity(), parkingLocation, mode);
    }

    private void moveForward() {
        log();
        // The flow is started with mode 0 before navigating because ReserveActivityPresenter
        // closes when BookingFlowManager holds no location.
        BookingFlowManager.startFlow(0, parkingLocation);
        // Only post-payment users whose first group has required fields go straight to
        // requirements; the others reach them from the reserve screen.
        if (getUserService().isPostPaymentEnabled() && parkingLocation.getFirstGroup().hasRequiredFields()) {
            getNavigationService().navigateTo(AdditionalRequirementsActivity.class);
        } else {
            getNavigationService().navigateTo(ReserveActivity.class, parkingLocation);
        }
    }

    /* Getters */

    private ParkingLocation getParkingLocation() {
        return parkingLocation;
    }

    private Group getGroup() {
        return group;
    }

    /* Setup */

    private void setup(ParkingLocation parkingLocation) {
        // The location's first group is used by default.
        this.setup(parkingLocation, parkingLocation.getFirstGroup());
    }

    private void setup(Group group) {
        // The location is looked up by group id while the given group stays selected.
        this.setup(OffstreetParkingService.getInstance().getLocationByGroup(group.getId()), group);
    }

    private void setup(ParkingLocation parkingLocation, Group group) {
        this.parkingLocation = parkingLocation;
        // One location may contain more units, which one to show back / select
        this.group = (group == null ? parkingLocation.getFirstGroup() : group);
        // Whether the location has live details decides, together with a compact group, whether
        // full content is loaded below.
        boolean hasDetails = parkingLocation.hasLiveDetails();
        log();
        AppSettings settings = AppSettings.getInstance();
        // Post the converted details to the UI, so the fragment can fill its view
        postEvent(new ParkingLocationUpdateEvent(this).setParkingLocation(getParkingLocation()).setGroup(getGroup())
                .setMaxDuration(settings.getBookableDurationMax(getGroup())).setMinDuration(settings.getBookableDurationMin(getGroup()))
                .setDistance(parkingLocation.getDistance()));

        // Loading needs the flag to be set and either live details or a compact group.
        if (automaticContentLoad && (hasDetails || getGroup().isCompact())) {
            log("Loading complete content of %s", getParkingLocation().getId());
            // Load the details
            loadLocation(getParkingLocation());
        }
    }

    /* Loading */

    private void loadLocation(DeepLink deepLink) {
        // Result index 1 holds the id; onstreet home links are only logged and load nothing.
        String value = deepLink.getResult(1);
        if (deepLink.getLink() == LinkingService.Link.HOME_ONSTREET) {
            log("Got onstreet deeplink: %s", value);
            return;
        }
        OffstreetParkingService service = OffstreetParkingService.getInstance();
        // The value is tried first as a group id whose location is known, then as a location id,
        // and last is sent as a raw location id in the request.
        if (service.hasParkingSpace(value) && service.hasLocationByParkingSpace(value)) {
            loadLocation(service.getLocationByGroup(value));
        } else if (service.hasLocation(value)) {
            loadLocation(service.getLocation(value));
        } else {
            log("loadLocation :: Could not figure out id: %s, trying to load", value);
            loadLocation(value);
        }
    }

    /**
     * Both request overloads show a modal loader; onParkingLocationEvent hides it on success and
     * on error.
     */
    private void loadLocation(ParkingLocation parkingLocation) {
        log(parkingLocation.getId());
        showModalUiLoadingIndicator();
        postEvent(new ParkingLocationRequestEvent(this, 2, parkingLocation));
    }

    private void loadLocation(String locationId) {
        log(locationId);
        showModalUiLoadingIndicator();
        postEvent(new ParkingLocationRequestEvent(this, 2).setLocationId(locationId));
    }

}
