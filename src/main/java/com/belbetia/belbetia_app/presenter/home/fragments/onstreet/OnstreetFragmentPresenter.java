/*
 * Presenter for the on-street parking screen. It reacts on background threads to map, search,
 * location, permission, user and booking events, and answers by posting events such as StateEvent,
 * MapMoveEvent and PinUpdateEvent. Its shared state is the held booking, the derived currentState
 * (0 whenever no booking is held) and the last zone lookup, tracked by latestCoords and
 * lastRequestId. requestZone posts a lookup, and onOnstreetZoneEvent accepts only the reply that
 * carries the latest request id. onFragmentMapReady must run before the one-time default location
 * can be applied.
 */
package com.belbetia.belbetia_app.presenter.home.fragments.onstreet;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.belbetia_app.event.bookings.PostPaymentEnabledEvent;
import com.belbetia.belbetia_app.event.common.ItemActionEvent;
import com.belbetia.belbetia_app.event.home.common.ClearSearchEvent;
import com.belbetia.belbetia_app.event.home.common.LocalEvent;
import com.belbetia.belbetia_app.event.home.common.MapLongPressEvent;
import com.belbetia.belbetia_app.event.home.common.MapMarkerClickEvent;
import com.belbetia.belbetia_app.event.home.common.MapMoveEvent;
import com.belbetia.belbetia_app.event.home.offstreet.EnableLocationProviderEvent;
import com.belbetia.belbetia_app.event.home.onstreet.OngoingBookingAlertEvent;
import com.belbetia.belbetia_app.event.home.onstreet.StateChangeRequestEvent;
import com.belbetia.belbetia_app.event.home.onstreet.StateEvent;
import com.belbetia.belbetia_app.event.home.onstreet.StopBookingConfirmationAlertEvent;
import com.belbetia.belbetia_app.event.permission.PermissionResponseEvent;
import com.belbetia.belbetia_app.event.search.PinUpdateEvent;
import com.belbetia.belbetia_app.event.search.SearchCancelEvent;
import com.belbetia.belbetia_app.event.search.SearchEvent;
import com.belbetia.belbetia_app.model.DeepLink;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.SearchLocation;
import com.belbetia.belbetia_app.model.bookings.transactions.BookingRequestCarrier;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;
import com.belbetia.belbetia_app.model.onstreet.Zone;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.presenter.common.BaseFragmentPresenter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.home.fragments.onstreet.OnstreetFragment;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_app.utils.map.MapHelper;
import com.belbetia.belbetia_service.booking.BookingService;
import com.belbetia.belbetia_service.event.GlobalSearchEvent;
import com.belbetia.belbetia_service.event.OnstreetBookingEvent;
import com.belbetia.belbetia_service.event.OnstreetZoneEvent;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.geo.GeolocationService;
import com.belbetia.belbetia_service.parking.OnstreetParkingService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnstreetFragmentPresenter extends BaseFragmentPresenter {

	/**
	 * Holds 0 when no booking is held, otherwise the booking's getState(); it is only reassigned
	 * inside updateState.
	 */
	private int currentState = 0;
	private float zoomLevel = 15.0f;
	/**
	 * latestCoords keeps the point of the last requestZone call so a refresh event can repeat that
	 * lookup.
	 */
	private LatLng target, latestCoords;
	private Zone zone;
	private Geolocation userLocation;
	private OnstreetBooking booking;
	private BookingRequestCarrier bookingRequestCarrier;
	private LatLngBounds bounds;
	/**
	 * mapReady is set only in onFragmentMapReady; defaultLocationSet makes setDefaultLocation a
	 * one-shot, and movedToCurrentLocation blocks it once the map has jumped to the user's own
	 * position.
	 */
	private boolean mapReady, defaultLocationSet = false, movedToCurrentLocation = false;
	/**
	 * Id of the newest zone request, derived from the requested LatLng's hash; zone replies with
	 * any other id are ignored.
	 */
	private int lastRequestId;

	private DeepLink deepLink;

	public OnstreetFragmentPresenter(BaseFragment fragment) {
		super(fragment);
		// Reads any current booking and posts the default phone and vehicle as soon as the
		// presenter is built.
		init();
	}

	/***********************************************************
	 * Lifecycle methods
	 ***********************************************************/

	@Override
	public void die() {
		super.die();
	}

	@Override
	public void onStartSessionStore(Object state) {
		super.onStartSessionStore(state);
	}

	@Override
	public void onResumeSessionStore(Object state) {
		super.onResumeSessionStore(state);
	}

	@Override
	public void onFragmentStart() {
		super.onFragmentStart();
		// Without forcing, handelBooking posts a new StateEvent only when there is no booking or
		// the booking state changed, so restarting the fragment does not resend identical state.
		handelBooking(false);
		postEvent(new PostPaymentEnabledEvent(this)
				.setPostPaymentEnabled(isPostPaymentEnabled()));
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// Same refresh as on start, because the booking may have changed while the fragment was
		// paused.
		handelBooking(false);
		postEvent(new PostPaymentEnabledEvent(this)
				.setPostPaymentEnabled(isPostPaymentEnabled()));
	}

	@Override
	public void onFragmentMapReady() {
		super.onFragmentMapReady();
		// Must be set before the branches below, since setDefaultLocation does nothing until the
		// map is ready.
		mapReady = true;
		final BookingService bookingService = BookingService.getInstance();
		final boolean hasRequestedOnce = bookingService.hasRequestedOnce();
		booking = bookingService.getCurrentOnstreetBooking();
		log("booking: %s, requested: %s", booking != null, hasRequestedOnce);
		// An existing booking is handled with forceState true so the map is centred and a
		// StateEvent is posted even though the state did not change; without a booking the
		// one-time default location is applied instead.
		if (getBooking() != null) {
			handelBooking(true);
		} else {
			setDefaultLocation();
		}
	}

	@Override
	public void onDeepLinkFound(DeepLink deepLink) {
		super.onDeepLinkFound(deepLink);
		this.deepLink = deepLink;
	}

	/***********************************************
	 * Event Handlers
	 ***********************************************/

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onOnstreetZoneEvent(final OnstreetZoneEvent event) {
		log(!event.hasNoZone());
		// With no booking state, a matching reply either clears the zone and posts the searched
		// point as target, or stores the zone and posts it. During a booking the zone is only
		// replaced quietly, without a StateEvent, when canUpdateZoneWhileRunning allows it.
		if (currentState == 0 && isValidZoneResponse(event)) {
			if (event.hasNoZone()) {
				log("No zone received: %s", event.getLatLng().toString());
				zone = null;
				postEvent(new StateEvent(this, currentState).setTarget(event.getLatLng()));
			} else {
				log("Zone id: %s", event.getZone().getId());
				zone = event.getZone();
				postEvent(new StateEvent(this, currentState).setZone(zone));
			}
		} else if (canUpdateZoneWhileRunning(event)) {
			log("Updating Zone: %s", event.getZone().getId());
			zone = event.getZone();
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onStateChangeRequestEvent(final StateChangeRequestEvent event) {
		if (!isEventForMe(event)) return;
		log();
		// Acts as a toggle: in state 0 a booking is started from the event's fields, otherwise the
		// held booking is stopped. The outcome arrives later through onOnstreetBookingEvent.
		if (getCurrentState() == 0) {
			startBooking(
					event.getZone(),
					event.getPaymentMethod(),
					event.getLicensePlate(),
					event.getPhone(),
					event.getDurationInMinutes()
			);
		} else {
			stopBooking();
		}
		showUiLoadingIndicator();
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onOnstreetBookingEvent(OnstreetBookingEvent event) {
		log(event.getType());
		// Type 2 goes to handleNewBookingCreated and type 5 to handleBookingStopped; any other
		// type forces a refresh only when needsToUpdateBookingStatus finds the state and the
		// service disagree.
		if (event.getType() == 2) {
			handleNewBookingCreated(event);
		} else if (event.getType() == 5) {
			handleBookingStopped(event);
		} else if (needsToUpdateBookingStatus(event)) {
			handelBooking(true);
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onGlobalSearchEvent(final GlobalSearchEvent event) {
		if (!isEventForMeOrChild(event)) return;
		log("requestId: %s", event.getRequestId());
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onSearchCancelEvent(SearchCancelEvent event) {
		if (!isEventForMeOrChild(event)) return;
		// A PinUpdateEvent built without coordinates is posted whenever a search is cancelled.
		postEvent(new PinUpdateEvent(this));
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onLocationUpdateEvent(Geolocation event) {
		log("New location received");
		// The default location is applied only on the first update after the map is ready, and
		// only if the user has not already moved to their own location; later updates just store
		// the position.
		userLocation = event;
		setDefaultLocation();
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMapLongPressEvent(final MapLongPressEvent event) {
		if (!isEventForMeOrChild(event)) return;
		// The search is cleared first. In state 0 the pressed point is looked up as a zone; during
		// a running booking an alert is shown instead, and in any other case nothing else happens.
		postEvent(new ClearSearchEvent(this));
		if (currentState == 0) {
			updateState();
			requestZone(event.getLatLng());
		} else if (hasOngoingBooking()) {
			showOngoingBookingAlert();
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMapMarkerClickEvent(final MapMarkerClickEvent event) {
		log();
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onSearchEvent(SearchEvent event) {
		if (!isEventForMeOrChild(event)) return;
		log();
		if (currentState == 0) {
			updateState();
			LatLng location = event.getSearchLocation().getLatLng();
			// When the search result has no coordinates, the address is geocoded and the centre of
			// its bounds is used; if geocoding fails, location stays null and requestZone posts
			// nothing.
			if (location == null) {
				final LatLngBounds searchBounds = getSystemService().getGoogleMapsApi().geocodeAddressForBounds(event.getSelectedAddress(), null);
				if (searchBounds != null) location = searchBounds.getCenter();
			}
			requestZone(location);
		} else if (hasOngoingBooking()) {
			moveMap(event.getSearchLocation());
		}
		getFirebaseHelper().trackSearch(event.getSearchLocation().getQuery());
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onLocalEvent(final LocalEvent event) {
		if (!isEventForMe(event)) return;
		// 0: my location button clicked
		if (event.getEvent() == 0) {
			onMyLocationButtonClick();
		}
	}

	/**
	 * Sticky, so a permission answer posted before this presenter subscribed is still delivered.
	 * Only a granted location permission (event 0) is acted on; a denial is ignored.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
	public void onPermissionEvent(PermissionResponseEvent event) {
		if (!isActivityEventForMe(event)) return;
		// 0: location permission
		if (event.getEvent() == 0) {
			if (event.isGranted()) {
				log("ParkingLocation permission granted");
				onLocationPermissionGranted();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onUserEvent(final UserEvent event) {
		// Any user change re-posts both defaults so the UI shows the current default phone and
		// vehicle.
		postDefaultPhone();
		postDefaultVehicle();
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onItemAction(ItemActionEvent event) {
		if (!isEventForMeOrChild(event)) return;
		log(event);
		if (event.hasItem()) {
			// The casts below are unchecked; they rely on isAssignableFrom having matched the item
			// type first.
			if (event.isAssignableFrom(Phone.class)) {
				handlePhoneItemAction((ItemActionEvent<Phone>) event);
			} else if (event.isAssignableFrom(Vehicle.class)) {
				handleVehicleItemAction((ItemActionEvent<Vehicle>) event);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void OnRefreshCurrentZoneEvent(OnstreetFragment.RefreshCurrentZoneEvent event) {
		if (!isEventForMe(event)) return;
		// If no zone was ever requested, latestCoords is null and requestZone returns without
		// posting.
		requestZone(latestCoords);
	}

	/***********************************************************
	 * Internals
	 ***********************************************************/

	protected boolean isPostPaymentEnabled() {
		// Post-payment counts as enabled only when both the user setting and the feature switch
		// are on.
		return getUserService().isPostPaymentEnabled() &&
				getFeatureSwitcher().isPostPaymentEnabled();
	}

	private void handlePhoneItemAction(final ItemActionEvent<Phone> event) {
		// Action 1 adds the phone and 3 removes it, both through the user service with a loading
		// indicator and this presenter passed along; 2 makes it the default locally and re-posts
		// it; other values are ignored.
		switch (event.getItemAction()) {
			case 1:
				showUiLoadingIndicator();
				getUserService().addPhone(event.getItem(), this);
				break;
			case 2:
				getUserManager().setDefaultPhone(event.getItem());
				postDefaultPhone();
				break;
			case 3:
				showUiLoadingIndicator();
				getUserService().removePhone(event.getItem(), this);
				break;
		}
	}

	private void handleVehicleItemAction(final ItemActionEvent<Vehicle> event) {
		// Same action mapping as for phones, applied to vehicles.
		switch (event.getItemAction()) {
			case 1:
				showUiLoadingIndicator();
				getUserService().addVehicle(event.getItem(), this);
				break;
			case 2:
				getUserManager().setDefaultVehicle(event.getItem());
				postDefaultVehicle();
				break;
			case 3:
				showUiLoadingIndicator();
				getUserService().removeVehicle(event.getItem(), this);
				break;
		}
	}

	private void postDefaultVehicle() {
		// The default is announced as an action-2 event, the same action code that sets a default,
		// carrying the current default vehicle.
		postEvent(new ItemActionEvent<>(this, 2, Vehicle.class)
				.setItem(getUserManager().getDefaultVehicle()));
	}

	private void postDefaultPhone() {
		postEvent(new ItemActionEvent<>(this, 2, Phone.class)
				.setItem(getUserManager().getDefaultPhone()));
	}

	private void onLocationPermissionGranted() {
		// The position is refreshed, but the map moves only if setDefaultLocation's one-time
		// guards still allow it; a granted permission does not call moveToMyLocation.
		userLocation = getGeolocationService().getCurrentGeolocation();
		setDefaultLocation();
	}

	private void init() {
		OnstreetParkingService.getServiceTask();
		// The booking is read here so the state can be derived before the map is ready.
		booking = getBookingService().getCurrentOnstreetBooking();
		postDefaultPhone();
		postDefaultVehicle();
	}

	private boolean isValidZoneResponse(final OnstreetZoneEvent event) {
		// Example: a lookup at point A followed by one at point B leaves lastRequestId as B's id,
		// so a late reply for A is dropped.
		return event.isResponse() && event.isValid() && event.getRequestId() == lastRequestId;
	}

	private boolean canUpdateZoneWhileRunning(final OnstreetZoneEvent event) {
		// With a booking active, a found zone is taken when none is stored, or when it has the
		// same id (case-insensitive) but a different currently-valid flag. Example: stored zone X
		// invalid and reply X valid is accepted; a reply for zone Y is not.
		return currentState != 0 &&
				isValidZoneResponse(event) &&
				!event.hasNoZone() &&
				(
					getZone() == null ||
					(getZone().getId().equalsIgnoreCase(event.getZone().getId()) &&
					getZone().isCurrentlyValid() != event.getZone().isCurrentlyValid())
				);
	}

	private boolean updateState() {
		// Returns whether the state changed, which handelBooking uses to skip StateEvents that
		// would repeat the previous state.
		final int _state = determineState();
		final int previousState = currentState;
		currentState = _state;
		return currentState != previousState;
	}

	private int determineState() {
		return getBooking() != null ? getBooking().getState() : 0;
	}

	private void moveMap(final SearchLocation searchLocation) {
		postEvent(new MapMoveEvent(this, searchLocation));
	}

	private void moveMap(final LatLngBounds latLngBounds) {
		postEvent(new MapMoveEvent(this, latLngBounds));
	}

	/**
	 * Checks if the map view session store view needs to be reset.
	 *
	 * @param state To check for if the map needs to be reset.
	 * @return Whether or not the map session needs to be reset.
	 */
	private boolean shouldResetMapSession(final Object state) {
		log("Session stored value: %s", state);
		return state instanceof String && "Reset session".equals(state);
	}

	private void moveMap(final LatLng latLng, final float zoomLevel) {
		postEvent(new MapMoveEvent(this, latLng, zoomLevel));
	}

	private void moveMap(final CameraPosition cameraPosition) {
		postEvent(new MapMoveEvent(this, cameraPosition));
	}

	private void moveToMyLocation() {
		final GeolocationService geolocationService = getGeolocationService();
		// Moves only when a position is known and the GPS or network provider is on; otherwise a
		// sticky EnableLocationProviderEvent asks the user to turn one on. Setting
		// movedToCurrentLocation stops any later default-location jump.
		userLocation = geolocationService.getCurrentGeolocation();
		if (userLocation != null && (geolocationService.isGPSEnabled() || geolocationService.isNetworkEnabled())) {
			log("moveToMyLocation => Updating distance center");
			movedToCurrentLocation = true;
			moveMap(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), 15f);
			if (currentState == 0) {
				updateState();
				requestZone(userLocation);
			}
		} else {
			postStickyEvent(new EnableLocationProviderEvent(this));
		}
	}

	private void onMyLocationButtonClick() {
		// Requests permission code 0, the code onPermissionEvent checks for location.
		if (!PermissionChecker.hasLocationPermission(getActivity())) {
			requestPermission(0);
		} else {
			moveToMyLocation();
		}
	}

	private void requestZone(final Geolocation geolocation) {
		// The geolocation must be non-null, since its LatLng is read without a check.
		requestZone(geolocation.getLatLng());
	}

	private void requestZone(final LatLng latLng) {
		// A null point is ignored without touching latestCoords or lastRequestId, so earlier
		// replies can still match.
		if (latLng == null) return;
		latestCoords = latLng;
		lastRequestId = Math.abs(latLng.hashCode());
		postEvent(new OnstreetZoneEvent(0).setRequestId(lastRequestId).setLatLng(latLng));
	}

	@NonNull
	private LatLng getDefaultLocation() {
		// Berlin is the fallback. A known user position wins when the user is not logged in or has
		// a position; the country is consulted only for a logged-in user without one, mapping DE,
		// NL, CH and AT to cities, with other countries staying on Berlin.
		LatLng latLng = MapHelper.BERLIN;
		if (getUserManager().isLoggedIn() && userLocation == null) {
			final String country = getUserManager().getCountry();
			if (country.equalsIgnoreCase("DE")) {
				latLng = MapHelper.BERLIN;
			} else if (country.equalsIgnoreCase("NL")) {
				latLng = MapHelper.AMSTERDAM;
			} else if (country.equalsIgnoreCase("CH")) {
				latLng = MapHelper.ZURICH;
			} else if (country.equalsIgnoreCase("AT")) {
				latLng = MapHelper.VIENNA;
			}
		} else if (userLocation != null) {
			latLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
		}
		return latLng;
	}

	private void setDefaultLocation() {
		// Runs at most once, only after the map is ready, and never after the user has moved to
		// their own location.
		if (!defaultLocationSet && !movedToCurrentLocation && mapReady) {
			log();
			setDefaultLocationByCountry();
		}
	}

	private void setDefaultLocationByCountry() {
		// userLocation is re-read first, so a missing position places the pin at the chosen city;
		// the map opens at zoom 10, wider than the 15 used elsewhere, and a zone is requested
		// there.
		userLocation = getGeolocationService().getCurrentGeolocation();
		final LatLng cityLatLng = getDefaultLocation();
		log("User location: %s", userLocation);
		log("city coords: %s", cityLatLng);
		if (userLocation == null) {
			postEvent(new PinUpdateEvent(this, cityLatLng));
		}
		moveMap(cityLatLng, 10f);
		requestZone(cityLatLng);
		defaultLocationSet = true;
	}

	private void startBooking(Zone zone, PaymentMethod paymentMethod, String licensePlate,
							  String phone, long durationInMinutes) {
		// Zone and payment method are set again whenever the carrier's getters return null after
		// construction; the result comes back as an OnstreetBookingEvent.
		bookingRequestCarrier = new BookingRequestCarrier(zone, paymentMethod, licensePlate, phone, durationInMinutes);
		if (bookingRequestCarrier.getZone() == null) bookingRequestCarrier.setZone(zone);
		if (bookingRequestCarrier.getMainPaymentMethod() == null) bookingRequestCarrier.setMainPaymentMethod(paymentMethod);
		getBookingService().startOnstreetBooking(bookingRequestCarrier);
	}

	private void stopBooking() {
		// Without a held booking no stop request is sent, although the caller still shows the
		// loading indicator.
		if (getBooking() != null) {
			getBookingService().stopOnstreetBooking(getBooking().getId(), false);
		}
	}

	private OnstreetBooking getBooking() {
		return booking;
	}

	private void handelBooking(final boolean forceState) {
		// Always takes the booking from the BookingService singleton, replacing whatever this
		// presenter held.
		handelBooking(BookingService.getInstance().getCurrentOnstreetBooking(), forceState);
	}

	private void handelBooking(final OnstreetBooking booking, final boolean forceState) {
		this.booking = booking;
		final boolean stateUpdated = updateState();
		// Returns early when not forced, a booking exists and its state is unchanged; without a
		// booking a StateEvent is always posted.
		if (!forceState && getBooking() != null && !stateUpdated) {
			log("Nothing to update");
			return;
		}
		// A booking restored without a known zone takes its zone from the booking; if that zone is
		// not currently valid, a fresh lookup is sent whose reply may replace it through
		// canUpdateZoneWhileRunning.
		if (getBooking() != null && getZone() == null) {
			zone = booking.getZone();
			log("zone from booking: %s", zone.getId());
			if (!zone.isCurrentlyValid()) {
				requestZone(zone.getLatLng());
			}
		}
		// A running booking with a non-zero state centres the map on its zone at zoom 15 and posts
		// the booking with it; otherwise only the stored zone, possibly null, is posted.
		if (hasOngoingBooking()) {
			moveMap(new LatLng(getBooking().getZone().getLatitude(), getBooking().getZone().getLongitude()), 15f);
			postEvent(new StateEvent(this, getCurrentState())
					.setZone(getBooking().getZone())
					.setBooking(getBooking())
			);
		} else {
			postEvent(new StateEvent(this, getCurrentState()).setZone(getZone()));
		}
	}

	private void handleNewBookingCreated(final OnstreetBookingEvent event) {
		if (!event.hasError()) {
			handelBooking(event.getOnstreetBooking(), false);
		} else {
			showDefaultError(event.getError());
		}
	}

	private void handleBookingStopped(final OnstreetBookingEvent event) {
		if (!event.hasError()) {
			// The stopped booking passes through handelBooking first so the UI receives its final
			// state, then the confirmation is shown and the booking is dropped; currentState keeps
			// the value derived from the stopped booking until the next updateState.
			handelBooking(event.getOnstreetBooking(), false);
			showStopBookingConfirmationAlert(event.getOnstreetBooking());
			booking = null;
		} else {
			showDefaultError(event.getError());
		}
	}

	private Zone getZone() {
		return zone;
	}

	private int getCurrentState() {
		return currentState;
	}

	private boolean hasOngoingBooking() {
		// Needs all three: a held booking, that booking reporting itself running, and a non-zero
		// state.
		return getBooking() != null &&
				getBooking().isRunning() &&  getCurrentState() != 0;
	}

	private boolean needsToUpdateBookingStatus(final OnstreetBookingEvent event) {
		// Only type 1 can force a refresh, and only when state and service disagree: a non-zero
		// state while the service has no booking, or state 0 while the service has one.
		switch (event.getType()) {
			case 1:
				final OnstreetBooking booking = getBookingService().getCurrentOnstreetBooking();
				return (getCurrentState() != 0 &&
						booking == null) ||
					(getCurrentState() == 0 &&
						booking != null);
			default:
				return false;
		}
	}

	private void showOngoingBookingAlert() {
		postEvent(new OngoingBookingAlertEvent(this));
	}

	private void showStopBookingConfirmationAlert(final OnstreetBooking onstreetBooking) {
		postEvent(new StopBookingConfirmationAlertEvent(this, onstreetBooking));
	}

	private BookingService getBookingService() {
		return BookingService.getInstance();
	}

	private GeolocationService getGeolocationService() {
		return GeolocationService.getInstance();
	}
}
