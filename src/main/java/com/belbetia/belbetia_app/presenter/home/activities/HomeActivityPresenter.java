/*
 * Drives the home screen. On create it requests user data for logged-in users; on every resume it
 * handles location permission and checks for a current booking; on pause it asks for the search to
 * close. Booking state comes from BookingService, and an OffstreetBookingEvent of type 1 without
 * error can trigger another check. An offstreet booking whose isStartingIn30min() is true opens
 * its details screen at most once after each onViewCreate, and not when the app was opened via a
 * link. Both static flags are shared by every instance in the process.
 */
package com.belbetia.belbetia_app.presenter.home.activities;

import android.app.Activity;
import android.os.Bundle;

import com.belbetia.belbetia_app.event.home.common.CloseSearchEvent;
import com.belbetia.belbetia_app.event.permission.PermissionResponseEvent;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;
import com.belbetia.belbetia_app.presenter.common.BaseActivityPresenter;
import com.belbetia.belbetia_app.ui.booking.activities.BookingDetailsActivity;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.LocationRequestEvent;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.parking.OffstreetParkingService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.user.PaymentService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Class         : HomeActivityPresenter
 * Description   : This class will be used as controller and communication hub for HomeActivity class
 */
public class HomeActivityPresenter extends BaseActivityPresenter{

    //region Variables

    private static boolean firstTimeOpened = false;
    /**
     * Starts true and is cleared after the first resume. As a result, the location permission
     * request is made from here at most once per process, even if it is denied.
     */
    private static boolean firstTimeResumed = true;

    /**
     * Stored by onDeepLinkFound and cleared again in onViewStart.
     */
    private DeepLink deepLink;
    private OnstreetBooking currentOnstreetBooking;
    /**
     * Last offstreet booking read from BookingService by setupCurrentBooking; onBookingEvent
     * compares it with the service's current booking.
     */
    private OffstreetBooking currentOffstreetBooking;

    //endregion

    public HomeActivityPresenter(Activity parent) {
        super(parent);
    }

    //region LIFECYCLE
    @Override
    public void die() {
        super.die();
    }

    @Override
    public void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);
        // Re-arms the one-time automatic navigation to booking details.
        firstTimeOpened = true;

        // Passing this lets onUserEvent recognise the reply through wasRequestedByClass.
        if(getUserService().isLoggedIn()) {
            getUserService().requestUserData(this);
        }
    }

    @Override
    public void onViewStart() {
        super.onViewStart();
        if(deepLink != null) {
            deepLink = null;
        }
    }

    @Override
    public void onViewResume() {
        super.onViewResume();
        OffstreetParkingService.getServiceTask();
        // Permission is requested with code 0 only on the first resume that lacks it. The response
        // is handled in onPermissionEvent under the same code.
        if(!PermissionChecker.hasLocationPermission(getActivity()) && firstTimeResumed) {
            requestPermission(0);
        }

        // A location request is posted only when permission is already held, so a resume that has
        // just triggered the prompt posts no LocationRequestEvent.
        if(PermissionChecker.hasLocationPermission(getActivity())) {
            postEvent(new LocationRequestEvent(this));
        }
        firstTimeResumed = false;
        checkForCurrentBooking();
    }

    @Override
    public void onViewPostResume() {
        super.onViewPostResume();
    }

    @Override
    public void onViewPause() {
        super.onViewPause();
        // Posted as a normal, non-sticky event, so only subscribers registered at pause time
        // receive it.
        postEvent(new CloseSearchEvent());
    }
    //endregion

    //region LOGIC
    @Override
    public void onStartSessionStore(Object session) {
        super.onStartSessionStore(session);
    }

    @Override
    public void onResumeSessionStore(Object session) {
        super.onResumeSessionStore(session);
    }

    @Override
    public void onDeepLinkFound(DeepLink deepLink) {
        super.onDeepLinkFound(deepLink);
        this.deepLink = deepLink;
    }

    @Override
    protected void onComingFromBackground() {
        super.onComingFromBackground();
    }

    @Override
    protected void onGoingToBackground() {
        super.onGoingToBackground();
    }
    //endregion

    //region SUBSCRIBE FOR EVENTS

    /**
     * Handle permission event response
     * @param evt PermissionResponseEvent
     */

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onPermissionEvent(PermissionResponseEvent evt) {
        // Only code 0, the location request from onViewResume, is handled, and only by logging
        // when it is granted.
        if(isEventForMe(evt)){
            switch (evt.getEvent()) {
                case 0: {
                    if (evt.isGranted()) {
                        log("ParkingLocation permission granted");
                    }
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onUserEvent(UserEvent event) {
        // Only USER_DATA list replies requested by this presenter count, and only a reply with an
        // error leads to requesting payment methods.
        if(event.wasRequestedByClass(this)) {
            if(event.getEvent() == UserEvent.Event.USER_DATA){
                if(event.getType() == UserEvent.Type.LIST) {
                    if(event.hasError()){
                        PaymentService.getInstance().requestPaymentMethods();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookingEvent(OffstreetBookingEvent event) {
        // Rechecks when no offstreet booking is cached or the cached one is no longer the
        // service's current one. Example: cached null leads to a recheck; a cached booking that is
        // still current changes nothing.
        if (event.getType() == 1 && !event.hasError()){
            if (currentOffstreetBooking == null || !getBookingService().isCurrentOffstreetBooking(currentOffstreetBooking)){
                checkForCurrentBooking();
            }
        }
    }

    //endregion


    //region BOOKINGS
    private void checkForCurrentBooking(){
        // Requests go out only when online: the first time, all bookings are fetched; later, only
        // the current onstreet booking is refreshed by id. Results arrive asynchronously, so
        // setupCurrentBooking reads whatever the service already holds, online or not.
        if(getNetworkService().isOnlineAndUsable()) {
            BookingService service = getBookingService();
            if(!service.hasRequestedOnce()) {
                service.requestBookings();
            }else{
                if(service.getCurrentOnstreetBooking() != null) {
                    service.requestBookingById(service.getCurrentOnstreetBooking().getId());
                }
            }

        }
        setupCurrentBooking();
    }

    private void setupCurrentBooking() {
        // Overwrites the cached booking, possibly with null.
        currentOffstreetBooking = getBookingService().getCurrentOffstreetBooking();
        if (currentOffstreetBooking != null) {
            log("setupCurrentBooking :: %s", currentOffstreetBooking.getId());
            // firstTimeOpened is cleared whenever a booking exists, even when no navigation
            // happens; for example, a booking whose isStartingIn30min() is false uses up the
            // chance. With no booking the flag stays set, so a later booking event can still
            // navigate.
            if (!SystemService.getInstance().isAppOpenedViaLink() && firstTimeOpened) {
                if (currentOffstreetBooking.isStartingIn30min()) {
                    getNavigationService().navigateTo(BookingDetailsActivity.class, currentOffstreetBooking);
                }
            }
            firstTimeOpened = false;
        }
    }
    //endregion


    private AppSettings getAppSettings(){
        return SystemService.getInstance().getAppSettings();
    }

    /**
     * Check whether the saved state asks for refreshing user data
     * @param savedInstanceState
     * @return boolean
     */
    private boolean shouldUpdateUserData(Bundle savedInstanceState) {
        // A null bundle gives false, and getBoolean also returns false when the key is absent.
        if(savedInstanceState == null) return false;
        return savedInstanceState.getBoolean("refreshData");
    }
}
