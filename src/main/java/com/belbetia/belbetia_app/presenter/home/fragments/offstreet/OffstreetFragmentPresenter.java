/*
 * Runs the off-street parking map screen by turning lifecycle callbacks and bus events into
 * outgoing events, such as map moves, pin updates, distance-centre changes, search-term display
 * and current-booking display, which other subscribers act on. Flags shared across callbacks
 * decide the first camera position. Once the map is ready, and neither a city deep link nor a move
 * to the user's real position has set the view, the map centres on the user's position or on a
 * city chosen from the logged-in user's country. A deep link that arrives is kept until the next
 * fragment start, run once and cleared. The current booking is rechecked on resume, on map
 * readiness and after a successful booking event of type 1.
 */
package com.belbetia.belbetia_app.presenter.home.fragments.offstreet;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.belbetia_app.event.common.DistanceRecalculationEvent;
import com.belbetia.belbetia_app.event.home.common.ClearSearchEvent;
import com.belbetia.belbetia_app.event.home.common.LocalEvent;
import com.belbetia.belbetia_app.event.home.common.MapLongPressEvent;
import com.belbetia.belbetia_app.event.home.common.MapMarkerClickEvent;
import com.belbetia.belbetia_app.event.home.common.MapMoveEvent;
import com.belbetia.belbetia_app.event.home.common.MapMovedEvent;
import com.belbetia.belbetia_app.event.home.common.MapPopupOpenEvent;
import com.belbetia.belbetia_app.event.home.common.ShowSearchTermEvent;
import com.belbetia.belbetia_app.event.home.offstreet.EnableLocationProviderEvent;
import com.belbetia.belbetia_app.event.home.offstreet.ShowCurrentBookingEvent;
import com.belbetia.belbetia_app.event.permission.PermissionResponseEvent;
import com.belbetia.belbetia_app.event.search.PinUpdateEvent;
import com.belbetia.belbetia_app.event.search.SearchCancelEvent;
import com.belbetia.belbetia_app.event.search.SearchEvent;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.SearchLocation;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_app.utils.map.MapHelper;
import com.belbetia.belbetia_service.ServiceFactory;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.MapMovedBySearchLocationEvent;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.linking.LinkingService;
import com.belbetia.belbetia_service.parking.OffstreetParkingService;
import com.belbetia.belbetia_service.system.AppSettings;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OffstreetFragmentPresenter extends BaseFragmentPresenter {
    private static final int MAX_USER_SEARCH_SHOW = 5;
    /**
     * Set only when the map reports ready; the default-location moves wait for it.
     */
    private boolean mapReady;
    private boolean firstTimeOpened;
    private boolean firstTimeResumed = true;
    private LatLngBounds bounds;
    /**
     * Last zoom reported by a map move, starting at 15; reused when the pin is moved by a long
     * press or a marker click.
     */
    private float zoomLevel = 15;
    /**
     * Once true, setDefaultLocation stops moving the camera; set by a default move or by a city
     * deep link.
     */
    private boolean defaultLocationSet = false;
    /**
     * Set after the camera reaches the user's real position, which also blocks the default move.
     */
    private boolean movedToCurrentLocation = false;
    private Geolocation userLocation;
    private DeepLink deepLink;
    /**
     * Last result of checkForCurrentBooking; booking events are compared against it to avoid
     * needless rechecks.
     */
    private OffstreetBooking currentOffstreetBooking;

    public OffstreetFragmentPresenter(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void die() {
        super.die();
    }

    @Override
    public void onStartSessionStore(final Object storeValue) {
        super.onStartSessionStore(storeValue);
        // Only a stored "Reset session" string re-centres the map; any other value leaves it
        // alone.
        if (shouldResetMapSession(storeValue)) {
            resetMapSession();
        }
    }

    @Override
    public void onResumeSessionStore(Object storeValue) {
        super.onResumeSessionStore(storeValue);
        if (shouldResetMapSession(storeValue)) {
            resetMapSession();
        }
    }

    @Override
    public void onFragmentStart() {
        super.onFragmentStart();
        // The stored deep link is handled once and then cleared.
        if (deepLink != null) {
            doDeepLinkAction(deepLink.getUri());
            deepLink = null;
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        OffstreetParkingService.getServiceTask();
        checkForCurrentBooking();
    }

    @Override
    public void onFragmentMapReady() {
        super.onFragmentMapReady();
        mapReady = true;
        // Map readiness is the last precondition for the default location, so it is tried here as
        // well as on each location update; whichever happens last actually moves the map.
        setDefaultLocation();
        checkForCurrentBooking();
    }

    @Override
    public void onDeepLinkFound(DeepLink deepLink) {
        super.onDeepLinkFound(deepLink);
        // Only stored here; onFragmentStart runs it.
        this.deepLink = deepLink;
    }

    /*
     * @Subscribe
     */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMapMovedEvent(MapMovedEvent event) {
        if(!isFragmentVisible()) {
            return;
        }
        log();
        event.getLatLng();
        // Keeps the latest zoom and visible area from map moves for later pin moves.
        zoomLevel = event.getZoomLevel();
        bounds = event.getVisibleBounds();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchCancelEvent(SearchCancelEvent event) {
        if(!isFragmentVisible()) {
            return;
        }
        // Cancelling a search resets the distance centre with an argument-free event and clears
        // the pin with a position-free update.
        postEvent(new DistanceRecalculationEvent());
        postEvent(new PinUpdateEvent(this));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMapMovedBySearchLocationEvent(MapMovedBySearchLocationEvent event) {
        if(!isFragmentVisible()) {
            return;
        }
        log();
        // The distance centre is moved to the search location only when the event carries both an
        // address and bounds.
        if(event.getAddress() != null && event.getBounds()!= null) {
            postEvent(new DistanceRecalculationEvent(event.getSearchLocation().getLocation()));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMapPopupOpenEvent(MapPopupOpenEvent event) {
        // Accepts popups opened for this presenter or one of its children, and only logs the
        // parking location id.
        if(!isEventForMeOrChild(event)) {
            return;
        }
        log(event.getParkingLocation().getId());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocationUpdateEvent(Geolocation geolocation) {
        log("New location received");
        this.userLocation = geolocation;
        setDefaultLocation();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchPinUpdateEvent(PinUpdateEvent event) {
        if(!isFragmentVisible()) {
            return;
        }
        log("onSearchPinUpdateEvent");
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMapLongPressEvent(MapLongPressEvent event) {
        if (!isEventForMe(event) && !isEventForMyChild(event)) {
            return;
        }
        // A long press clears the current search before the pin and camera move to the pressed
        // point at the last known zoom.
        postEvent(new ClearSearchEvent(this));
        MoveAndUpdateSearchPin(event.getLatLng());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMapMarkerClickEvent(MapMarkerClickEvent event) {
        // Unlike long presses, marker clicks are handled whatever their source.
        MoveAndUpdateSearchPin(event.getLatLng());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchEvent(SearchEvent event) {
        if (!isEventForMe(event) && !isEventForMyChild(event)) {
            return;
        }
        log();
        // Moves the map to the search result and records the query text through the tracking
        // helper.
        moveMap(event.getSearchLocation());
        getFirebaseHelper().trackSearch(event.getSearchLocation().getQuery());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocalEvent(LocalEvent event) {
        if (!isEventForMe(event)) {
            return;
        }
        switch (event.getEvent()) {
            // Code 0 is the my-location button; other codes are ignored.
            case 0: // locate user position
                onMyLocationButtonClick();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookingEvent(OffstreetBookingEvent bookingEvent) {
        // Only an error-free event of type 1 leads to a recheck, and only when no booking is held
        // or the held one is no longer current according to the booking service.
        if (bookingEvent.getType() == 1 && !bookingEvent.hasError()) {
            if (currentOffstreetBooking == null || !BookingService.getInstance().isCurrentOffstreetBooking(currentOffstreetBooking)) {
                checkForCurrentBooking();
            }
        }
    }

    @Override
    public void onPermissionResponseReceived(PermissionResponseEvent event) {
        super.onPermissionResponseReceived(event);
        switch (event.getEvent()) {
            // Code 0 matches requestPermission(0) in onMyLocationButtonClick; a denial does
            // nothing.
            case 0: // location permission
                if (event.isGranted()) {
                    log("ParkingLocation permission granted");
                    onLocationPermissionGranted();
                }
                break;
        }
    }

    /*
     * public methods
     */

    public void onLocationPermissionGranted() {
        // After the grant, the position is refreshed, the pin is cleared with a position-free
        // update and the camera moves to the user.
        userLocation = getGeolocationService().getCurrentGeolocation();
        postEvent(new PinUpdateEvent(this));
        moveToMyLocation();
    }

    public void doDeepLinkAction(String deepLinkUri) {
        // Each action tests the same URI on its own, the search term through the linking service
        // and the city through a fixed pattern, so a URI matching both triggers both.
        searchAction(deepLinkUri);
        goToCityAction(deepLinkUri);
    }

    /*
     * private methods
     */

    private void goToCityAction(String deepLinkUri) {
        Pattern pattern = Pattern.compile("^(?:belbetia|parku)://c/(.*)$");
        try {
            Matcher matcher = pattern.matcher(deepLinkUri);
            if (hasMatches(matcher)) {
                // Set before decoding, so even a failed decode keeps the default location from
                // overriding the link.
                defaultLocationSet = true;
                String city = URLDecoder.decode(matcher.group(1), "UTF-8");
                SearchLocation searchLocation = new SearchLocation(null, city, null, null);
                moveMap(searchLocation);
            }
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
    }

    private void searchAction(String deepLinkUri) {
        LinkingService linkingService = (LinkingService) ServiceFactory.get(ServiceFactory.Service.LINKING);
        try {
            DeepLink deepLink = linkingService.getMatchingLinkDetails(deepLinkUri);
            if (hasMatches(deepLink)) {
                // Group 1 of the linking service's matcher is decoded and posted as the search
                // term to show.
                String searchTerm = URLDecoder.decode(deepLink.getMatcher().group(1), "UTF-8");
                postEvent(new ShowSearchTermEvent(this, searchTerm));
            }
        } catch (Exception e) {
            CrashlyticsHelper.logException(e);
        }
    }

    private boolean hasMatches(DeepLink deepLink) {
        // A link counts only when it is non-null, is marked as a deep link and its matcher fully
        // matches with at least one group.
        return deepLink != null && deepLink.isDeepLink() && hasMatches(deepLink.getMatcher());
    }

    private boolean hasMatches(Matcher matcher) {
        // Calling matches() here also records the match, which lets callers read group(1)
        // afterwards.
        return matcher != null && matcher.matches() && matcher.groupCount() > 0;
    }

    private void setDefaultLocation() {
        // The default move happens at most once and only after the map is ready, and a city link
        // or a move to the user's position prevents it.
        if (!defaultLocationSet && !movedToCurrentLocation && mapReady) {
            setDefaultLocationByCountry();
        }
    }

    private void resetMapSession() {
        // Unlike setDefaultLocation, a reset ignores both flags, so it re-centres even after the
        // user moved to their own position; it needs only a ready map.
        if (mapReady) {
            postEvent(new PinUpdateEvent(this));
            setDefaultLocationByCountry();
        }
    }

    private void setDefaultLocationByCountry() {
        // Refreshing the position first decides both the base point and whether a pin is placed on
        // it.
        userLocation = getGeolocationService().getCurrentGeolocation();
        LatLng base = getDefaultLocation();
        if (userLocation == null) {
            // if user location is available avoid to show the position pin on the base location
            // the user could not understand if this is the real user position or
            // we could not get the real user position
            postEvent(new PinUpdateEvent(this, base));
        }
        // The distance centre and the camera, at zoom 10, go to the base point, and then the flag
        // blocks further default moves.
        postEvent(new DistanceRecalculationEvent(base));
        moveMap(base, 10.0F);
        defaultLocationSet = true;
    }

    private void setDefaultLocationFromPreferences() {
        // Restores the saved camera target, bearing, zoom and tilt only when both coordinates are
        // stored and the map is ready; the pin and distance centre use the default location, not
        // the saved target.
        if (isMapPreferencesAvailable()) {
            LatLng latLng = new LatLng(AppSettings.getInstance().getMapSettings().getLatitude(), AppSettings.getInstance().getMapSettings().getLongitude());
            CameraPosition mapPreferences = new CameraPosition.Builder()
                    .target(latLng)
                    .bearing(AppSettings.getInstance().getMapSettings().getBearing())
                    .zoom(AppSettings.getInstance().getMapSettings().getZoom())
                    .tilt(AppSettings.getInstance().getMapSettings().getTilt())
                    .build();
            if (mapReady) {
                LatLng center = getDefaultLocation();
                log("setDefaultLocationFromPreferences => Updating distance center");
                PinUpdateEvent pinUpdateEvent = new PinUpdateEvent(this, center);
                postEvent(pinUpdateEvent);
                postEvent(new DistanceRecalculationEvent(center));
                moveMap(mapPreferences);
                defaultLocationSet = true;
            }
        }
    }

    private boolean isMapPreferencesAvailable() {
        // Both coordinates must be stored, so a saved latitude alone is not enough.
        return AppSettings.getInstance().getMapSettings().getLongitude() != null &&
                AppSettings.getInstance().getMapSettings().getLatitude() != null;
    }

    private void MoveAndUpdateSearchPin(LatLng latLng) {
        // The pin, the distance centre and the camera all move to the same point, with the camera
        // keeping the last reported zoom.
        postEvent(new PinUpdateEvent(this, latLng));
        postEvent(new DistanceRecalculationEvent(latLng));
        moveMap(latLng, zoomLevel);
    }

    private void moveMap(SearchLocation searchLocation) {
        // The distance centre moves only when the search location has coordinates, but the map
        // move is posted in every case.
        if (searchLocation.getLocation() != null) {
            postEvent(new DistanceRecalculationEvent(searchLocation.getLocation()));
        }
        postEvent(new MapMoveEvent(this, searchLocation));
    }

    private void moveMap(LatLngBounds bounds) {
        // The centre of the bounds becomes the distance centre; null bounds still post a map move.
        if (bounds != null) {
            LatLng center = bounds.getCenter();
            postEvent(new DistanceRecalculationEvent(center));
        }
        postEvent(new MapMoveEvent(this, bounds));
    }

    private boolean shouldResetMapSession(Object storeValue) {
        log("Session stored value: %s", storeValue);
        // The instanceof test also rejects null before the string comparison.
        return (storeValue instanceof String) && "Reset session".equals(storeValue);
    }

    private void moveMap(LatLng latLng, float zoom) {
        postEvent(new MapMoveEvent(this, latLng, zoom));
    }

    private void moveMap(CameraPosition mapSettings) {
        postEvent(new MapMoveEvent(this, mapSettings));
    }

    private void moveToMyLocation() {
        GeolocationService geolocationService = getGeolocationService();
        userLocation = geolocationService.getCurrentGeolocation();
        // Needs a known position and at least one enabled provider. Otherwise it posts a sticky
        // request to enable a provider, which stays available to subscribers that register later,
        // and movedToCurrentLocation stays false.
        if (userLocation != null && (geolocationService.isGPSEnabled() || geolocationService.isNetworkEnabled())) {
            LatLng userLocationLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
            log("moveToMyLocation => Updating distance center");
            postEvent(new DistanceRecalculationEvent(userLocation));
            postEvent(new PinUpdateEvent(this));
            moveMap(userLocationLatLng, 15.0F);
            movedToCurrentLocation = true;
        } else {
            postStickyEvent(new EnableLocationProviderEvent(this));
        }
    }

    private void onMyLocationButtonClick() {
        // Without permission, request code 0 is sent; a grant returns through
        // onPermissionResponseReceived and then onLocationPermissionGranted.
        if (!PermissionChecker.hasLocationPermission(getActivity())) {
            requestPermission(0);
        } else {
            moveToMyLocation();
        }
    }

    @NonNull
    private LatLng getDefaultLocation() {
        // A known user position always wins. Without one, a logged-in user's country code DE, NL,
        // CH or AT picks a city in any letter case, so "nl" gives Amsterdam. Any other case,
        // including a logged-out user, stays on Berlin.
        LatLng base = MapHelper.BERLIN;
        if (getUserManager().isLoggedIn() && userLocation == null) {
            String country = getUserManager().getCountry();
            if (country.equalsIgnoreCase("DE")) {
                base = MapHelper.BERLIN;
            } else if (country.equalsIgnoreCase("NL")) {
                base = MapHelper.AMSTERDAM;
            } else if (country.equalsIgnoreCase("CH")) {
                base = MapHelper.ZURICH;
            } else if (country.equalsIgnoreCase("AT")) {
                base = MapHelper.VIENNA;
            }
        } else if (userLocation != null) {
            base = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        }
        return base;
    }

    private GeolocationService getGeolocationService() {
        return GeolocationService.getInstance();
    }

    private void checkForCurrentBooking() {
        // Always overwrites the field, with null when there is no booking; the show event is
        // posted only when a booking exists.
        currentOffstreetBooking = BookingService.getInstance().getCurrentOffstreetBooking();
        if (currentOffstreetBooking != null) {
            postEvent(new ShowCurrentBookingEvent(this, currentOffstreetBooking));
        }
    }
}
