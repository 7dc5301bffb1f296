/*
 * Runs the on-street parking screen: a map with a draggable bottom sheet for starting and stopping
 * a parking booking in the zone at a chosen point. Once the Google API is connected and the
 * fragment is started and visible, checkAndInitFragments builds the map and payment child
 * fragments and the bottom sheet behavior a single time. A long press on the map posts a
 * MapLongPressEvent, and the StateEvent that answers it sets currentState, zone and booking, then
 * refreshes the views. The parking button runs onStartStopOnstreetBooking, which checks login,
 * phone, vehicle, payment method and duration, then posts a StateChangeRequestEvent.
 * BottomSheetCallback moves the search bar, toolbar, action buttons and map padding as the sheet
 * slides, and broadcasts the sheet geometry.
 */
package com.belbetia.belbetia_app.ui.home.fragments.onstreet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.belbetia.bottomsheetbehavior.BottomSheetBehaviorLikeGoogleMap;
import com.belbetia.google_api.ApiClientHelper;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.PostPaymentEnabledEvent;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.event.common.ItemActionEvent;
import com.belbetia.belbetia_app.event.common.TopBarSizeEvent;
import com.belbetia.belbetia_app.event.common.WindowSizeChangedEvent;
import com.belbetia.belbetia_app.event.home.common.LocalEvent;
import com.belbetia.belbetia_app.event.home.common.MapLongPressEvent;
import com.belbetia.belbetia_app.event.home.common.MapMoveEvent;
import com.belbetia.belbetia_app.event.home.onstreet.BottomSheetEvent;
import com.belbetia.belbetia_app.event.home.onstreet.OngoingBookingAlertEvent;
import com.belbetia.belbetia_app.event.home.onstreet.StateChangeRequestEvent;
import com.belbetia.belbetia_app.event.home.onstreet.StateEvent;
import com.belbetia.belbetia_app.event.home.onstreet.StopBookingConfirmationAlertEvent;
import com.belbetia.belbetia_app.event.payment.PaymentMethodSelectedEvent;
import com.belbetia.belbetia_app.event.picker.DurationPickerEvent;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;
import com.belbetia.belbetia_app.model.onstreet.Zone;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.ui.booking.views.OnstreetBookingDetailsView;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.common.fragments.BaseMapFragment;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.DurationPicker;
import com.belbetia.belbetia_app.ui.common.views.LockableScrollView;
import com.belbetia.belbetia_app.ui.home.interfaces.MapSearchInterface;
import com.belbetia.belbetia_app.ui.home.views.onstreet.StreetParkingDetailsView;
import com.belbetia.belbetia_app.ui.payment.fragments.PaymentFragment;
import com.belbetia.belbetia_app.ui.payment.views.EditPaymentRowView;
import com.belbetia.belbetia_app.ui.user.activities.LoginActivity;
import com.belbetia.belbetia_app.ui.user.fragments.PhoneFragment;
import com.belbetia.belbetia_app.ui.user.fragments.VehicleFragment;
import com.belbetia.belbetia_app.utils.image.ImageUtil;
import com.belbetia.belbetia_app.utils.map.MapHelper;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.event.OnstreetBookingEvent;
import com.belbetia.belbetia_service.event.UserEvent;
import com.belbetia.belbetia_service.navigation.NavigationService;
import com.belbetia.belbetia_service.system.FeatureSwitcher;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that focuses on preview and managing ongoing onstreet bookings.
 */
public class OnstreetFragment extends BaseFragment implements
        BaseMapFragment.OnMapMoveListener,
        MapSearchInterface,
        OnMapReadyCallback,
        GoogleMap.OnMapLongClickListener,
        ApiClientHelper.GoogleApiConnectionCallbacks {

    /**
     * Starts above the screen and invisible; calculateAndUpdateUi slides it in only while the
     * bottom sheet rises past its anchor point toward fullscreen.
     */
    @BindView(R.id.onstreet_tool_bar)
    public Toolbar              toolbar;
    /**
     * Its top margin tracks the parent's top bar height, and the bottom sheet callback slides it
     * up out of view as the sheet rises.
     */
    @BindView(R.id.onstreet_search_wrapper)
    public RelativeLayout       searchWrapper;

    /**
     * Scrolling is locked while the sheet is collapsed and unlocked when it is expanded; its
     * behavior is attached in initFragments.
     */
    @BindView(R.id.bottom_sheet)
    public LockableScrollView   bottomSheet;

    /**
     * Shown in place of the bottom sheet when no zone was found; the action button container is
     * then lifted above it.
     */
    @BindView(R.id.no_zone_banner)
    public RelativeLayout       noZoneBanner;

    /**
     * Handed to the payment fragment as its visible entry row.
     */
    @BindView(R.id.edit_payment)
    public EditPaymentRowView   editPaymentRowView;
    /**
     * Shown while a long press lookup or a zone refresh runs; every accepted StateEvent hides it
     * again.
     */
    @BindView(R.id.onstreet_progress_bar)
    public ProgressBar          progressBar;
    @BindView(R.id.street_parking_details)
    public StreetParkingDetailsView streetParkingDetails;
    /**
     * Toggles the sheet between hidden and collapsed; it is hidden while a booking runs and when
     * no zone was found.
     */
    @BindView(R.id.onstreet_fullscreen_button)
    public FloatingActionButton     fullscreenBtn;
    @BindView(R.id.onstreet_mylocation_button)
    public FloatingActionButton     myLocationButton;
    /**
     * Visible only while a booking runs; its tint shows whether the map is still centered on the
     * booked zone.
     */
    @BindView(R.id.onstreet_find_booking_button)
    public FloatingActionButton     findBookingBtn;
    /**
     * Holds the floating buttons and is moved by translation so they sit above the banner or the
     * collapsed sheet.
     */
    @BindView(R.id.fab_button_container)
    public LinearLayout fabContainer;

    /**
     * Last zone reported by a StateEvent; it stays set when a later StateEvent finds no zone,
     * because that branch does not clear it.
     */
    private Zone                    zone;
    /**
     * Set only when a StateEvent reports a running booking and not cleared when the state returns
     * to 0, so hasOngoingBooking also checks isRunning and currentState.
     */
    private OnstreetBooking         onstreetBooking;

    /**
     * Null until initFragments or initAttachedFragment sets it, which is why updatePaymentView and
     * resetUI check for null first.
     */
    private PaymentFragment         paymentFragment;

    // 0 means there is no ongoing booking
    private int                     currentState = 0;

    /**
     * Cleared at the end of every start or stop attempt.
     */
    private boolean isCheckingForPaymentMethod          = false;

    private boolean takeSnapshotOnceMapIsReady;
    /**
     * Chooses the post-payment wording of the booking-ended alert, and resetUI hides the payment
     * fragment while it is true.
     */
    private boolean isPostPaymentEnabled;

    /**
     * Duration returned by the duration picker and passed with the state change request; it stays
     * 0 until one is picked.
     */
    private long bookingDuration                = 0L;
    private boolean stopBookingConfirmationShown = false;
    /**
     * Lets canIgnoreDurationPicker pass for zones with possible durations; an OnstreetBookingEvent
     * of type 2 resets it, so the next start asks again.
     */
    private boolean bookingDurationSelected     = false;

    // Window measures
    private Rect windowSize;
    /**
     * Both rects come from WindowSizeChangedEvent; windowSize is null until that event arrives,
     * and resetUiMeasures skips all sizing until then.
     */
    private Rect statusBarSize;

    /**
     * Created in initFragments; its lastCompleteState is the settled sheet state read by the
     * fullscreen button and OnStateEvent.
     */
    private BottomSheetCallback bottomSheetCallback;
    /**
     * Bottom edge of the parent's top bar; onTopBarSizeEvent applies only the change from the
     * previous value to margins and padding.
     */
    private Integer             topBarHeight                    = 0;
    /**
     * False while the camera is on the booked zone; OnMapMove sets it when the camera leaves the
     * zone and OnMapIdle clears it when the camera returns.
     */
    private boolean             mapMovedAfterOngoingBooking     = false;

    /**
     * True while the sheet is expanded or anchored; map gestures are then off and long presses are
     * ignored.
     */
    private boolean mapDisabled;

    private OnstreetMapFragment                 mapFragment;
    private BottomSheetBehaviorLikeGoogleMap    bottomSheetBehavior;

    /**
     * isInitialized blocks a second initFragments run until onDestroy resets it; isMapReady, set
     * in initMap, gates the map-dependent event handlers.
     */
    private boolean isInitialized;
    private boolean isGoogleApiConnected;
    private boolean isMapReady;

    /**
     * Created at the end of initFragments; the back press handling checks whether its dialog is
     * showing.
     */
    private OnstreetBookingDetailsView bookingDetailsView;
    private PaymentMethodListener paymentMethodListener;

    /**
     * Set only from a selection ItemActionEvent; hasPhone reads this field, while hasVehicle asks
     * the vehicle fragment instead.
     */
    private Phone phone;

    public OnstreetFragment() {
        super(true);
    }

    /**
     * Factory method for creation.
     * @param pageIndex index of the page.
     * @return initialized OnstreetFragment.
     */
    public static OnstreetFragment newInstance(final int pageIndex) {
        final OnstreetFragment fragment = new OnstreetFragment();

        Bundle args = new Bundle();
        args.putInt("PAGE_INDEX", pageIndex);
        fragment.setArguments(args);
        fragment.setHasOptionsMenu(false);

        return fragment;
    }

    @OnClick(R.id.onstreet_find_booking_button)
    public void onFindOngoingBooking() {
        // Does nothing without a running booking; otherwise it pins the booked zone and recenters
        // on it, chaining because showPin returns the map fragment.
        if (hasOngoingBooking()) {
            getOnstreetMap().showPin(
                    getBooking().getZone().getLatLng(),
                    2).moveMap(getBooking().getZone().getLatLng());
        }
    }

    @OnClick(R.id.onstreet_fullscreen_button)
    public void onFullscreenButtonClick() {
        // 6: hidden, 5: collapsed
        if(bottomSheetCallback.getLastCompleteState() == 6) {
            // Uses the last settled state rather than the current one, so a sheet that is dragging
            // or settling still toggles by where it last rested: from hidden back to collapsed,
            // and from collapsed, anchored or expanded to hidden.
            bottomSheetBehavior.setState(5);
        } else {
            bottomSheetBehavior.setState(6);
        }
    }

    @OnClick(R.id.onstreet_mylocation_button)
    public void onMyLocationMenuItemClick() {
        // The location request is posted as an event and only once the map is ready; before that,
        // the tap does nothing.
        if(getOnstreetMap() != null && getOnstreetMap().isReady()) {
            postEvent(new LocalEvent(this, 0));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // The connection may finish later; onConnected then calls checkAndInitFragments, so
        // initialization waits for it.
        startGoogleApi();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the views, because it reads the bound
        // streetParkingDetails.
        initActionButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(getFragmentLayout(), container, false);
        // Binding must come before checkAndInitFragments, because initFragments reads toolbar,
        // bottomSheet and other bound views.
        ButterKnife.bind(this, content);

        // Usually does nothing on the first pass because the fragment is not yet started;
        // onResume, onVisibilityChanged and onConnected retry it.
        checkAndInitFragments();

        return content;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // The map fragment is resumed by hand ahead of this fragment's own resume.
        if (mapFragment != null) {
            mapFragment.onResume();
        }

        super.onResume();
        checkAndInitFragments();
    }

    @Override
    public void onPause() {
        // onPause cannot be called through the fragment lifecycle while detached
        if (mapFragment != null && mapFragment.isAdded()) {
            mapFragment.onPause();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resetting these lets needsInitialization pass again if the fragment is created anew,
        // since it requires a null mapFragment and no prior initialization.
        isInitialized = false;
        isGoogleApiConnected = false;
        mapFragment = null;

        log("resetting all");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells the caller the back press was consumed by collapsing the sheet or
        // by an open details dialog.
        boolean doTerminate = closePopupsOnBackPressEvent();
        log("onBackPressed :: stop propagation: %s", doTerminate);
        return doTerminate;
    }

    @Override
    public OnstreetFragment onChildFragmentConnected(final Object fragment, final String tag) {
        super.onChildFragmentConnected(fragment, tag);

        if (fragment instanceof PaymentFragment) {
            log();
        }

        return this; // fluid interface, return self
    }

    @Override
    public void executeSearch() {
        log();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // initMap sets isMapReady and the padding before the listeners are added, so later move
        // callbacks see a ready map.
        initMap();

        getOnstreetMap().addMapMoveListener(this); // add move listener to map
        getGoogleMap().setOnMapLongClickListener(this); // set long click listener
    }

    @Override
    public void onMapLongClick(LatLng clickLatLng) {
        // The sheet covers the map while expanded or anchored, so presses are ignored then.
        if (mapDisabled) {
            return;
        }

        getOnstreetMap().moveMap(clickLatLng);

        // A pin and progress bar appear only when no booking runs; the StateEvent that answers the
        // posted request hides the progress bar.
        if (currentState == 0) {
            getOnstreetMap().showPin(clickLatLng, 0);
            showProgressBar(true);
        }

        getEventBus().post(new MapLongPressEvent(this, clickLatLng));
    }

    @Override
    public void OnMapIdle(CameraPosition newLocation) {
        // Once the camera has left the booked zone, an idle camera back on the zone's position,
        // compared by MapHelper.equals, marks the map as centered again.
        if (currentState != 0 && mapMovedAfterOngoingBooking) {
            if (MapHelper.equals(zone.getLatLng(), newLocation.target, true)) {
                setMapCenteredToBooking(true);
            }
        }
    }

    @Override
    public void OnMapMove(CameraPosition newLocation) {
        // The first move away from the booked zone while a booking runs switches the find button
        // to its not-centered look.
        if (currentState != 0 && !mapMovedAfterOngoingBooking) {
            if (!MapHelper.equals(zone.getLatLng(), newLocation.target, true)) {
                setMapCenteredToBooking(false);
            }
        }
    }

    @Override
    public void OnMapMoveCanceled(CameraPosition canceledLocation) {
        // ignore as for now
    }

    @Override
    public void OnMapMoveStarted(CameraPosition startingLocation) {
        // ignore as for now
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        // Becoming visible is one of the conditions for initialization, so it is retried here.
        checkAndInitFragments();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The flag is the Google API condition in needsInitialization; setting it before the check
        // lets initialization proceed.
        isGoogleApiConnected = true;
        log("connected");

        checkAndInitFragments();
    }

    @Override
    public void onConnectionSuspended(int i) {
        log("suspended: %s", i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Failures are only logged, and only while the fragment is visible.
        if (!isFragmentVisible()) {
            return;
        }

        log("%s", connectionResult.toString());
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.onstreet_fragment;
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        // Adopts a map or payment child added to this fragment so its callbacks point back here.
        initAttachedFragment(childFragment);
        log(childFragment);
    }

    @Override
    public void onChildFragmentReinstated(Fragment childFragment) {
        super.onChildFragmentReinstated(childFragment);

        initAttachedFragment(childFragment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopBarSizeEvent(TopBarSizeEvent topBarSizeEvent) {
        // Only events addressed to this fragment are handled.
        if (!isEventForMe(topBarSizeEvent)) {
            return;
        }

        int previousTopBarHeight = topBarHeight;
        // Worked example: with previous height 0 and new height 120, the margin grows by 120; a
        // later event of 150 adds only 30, so the wrapper stays offset by the current bar height.
        topBarHeight = topBarSizeEvent.getBottom();
        log("topBarHeight to %s", topBarHeight);

        // move search wrapper below the topBar
        CoordinatorLayout.LayoutParams searchWrapperParams
            = (CoordinatorLayout.LayoutParams) searchWrapper.getLayoutParams();

        // This adds the change in height to the existing margin, so repeated events keep a single
        // offset. The map padding below works the same way.
        searchWrapperParams.topMargin += topBarHeight - previousTopBarHeight;
        searchWrapper.setLayoutParams(searchWrapperParams);

        // Before the map is ready, no padding is applied here; initMap adds topBarHeight to its
        // own top padding instead.
        if (isMapReady) {
            getOnstreetMap().setPaddingTop(getOnstreetMap().getPaddingTop() + topBarHeight - previousTopBarHeight);
        }

        // set min height of streetParking details
        deferred(() -> resetUiMeasures());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWindowSizeChangedEvent(WindowSizeChangedEvent event) {
        // Only window changes from this fragment's parent are used.
        if (!isEventFromMyParent(event)) {
            return;
        }

        log();

        windowSize = event.getWindowRect();
        statusBarSize = event.getStatusBarRect();

        // Called again so the sheet and details heights follow the new window height.
        resetUiMeasures();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapMoveRequestEvent(MapMoveEvent mme) {
        // Requests that arrive before the map is ready are dropped, not queued.
        if (!isEventForMe(mme) || !isMapReady) {
            return;
        }

        // Only one target is used, in this order: lat/lng with zoom, camera position, bounds, then
        // a search address; if none is set, nothing moves.
        if (mme.getLatLng() != null) {
            getOnstreetMap().moveMap(mme.getLatLng(), mme.getZoomLevel());
        } else if (mme.getCameraPosition() != null) {
            getOnstreetMap().moveMap(mme.getCameraPosition());
        } else if (mme.getBounds() != null) {
            getOnstreetMap().moveMap(mme.getBounds());
        } else if (mme.getSearchLocation() != null) {
            getOnstreetMap().zoomMapToAddress(mme.getSearchLocation());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnStateEvent(StateEvent event) {
        // StateEvents before the map is ready are ignored, so currentState and zone stay
        // unchanged.
        if (!isEventForMe(event) || !isMapReady) {
            return;
        }

        // The state is stored before branching because hasOngoingBooking and the view updates read
        // it.
        currentState = event.getState();
        log("State changed: %s", currentState);

        hideProgressDialog();
        showProgressBar(false);

        if (event.getState() == 0) {

            // there is no booking so we want to show booking button to start booking
            // collapse bottom sheet
            bottomSheetBehavior.setHideable(true);
            // With no booking, the sheet may be hidden and starts out collapsed.
            bottomSheetBehavior.setState(5);

            if (event.getZone() != null) {
                zone = event.getZone();

                log("Zone id: %s, available: %s", event.getZone().getId(), isZoneCurrentlyAvailable());
                showNoZoneBanner(false);

                // The zone pin replaces the long press pin, and the camera moves to the zone.
                getOnstreetMap().showPin(event.getZone().getLatLng(), 1)
                        .moveMap(event.getZone().getLatLng());

                updateViews(event);
                // The fullscreen toggle is offered only when a zone exists and no booking runs.
                fullscreenBtn.show();

            } else if (event.getZone() != null && isCheckingForPaymentMethod) {

                isCheckingForPaymentMethod = false;
                fullscreenBtn.show();
                onStartStopOnstreetBooking();

            } else {

                // no zone was detected, we are not showing any bottomSheet
                log("No zone detected");
                // No zone means there is no sheet to toggle, so the fullscreen button is hidden.
                fullscreenBtn.hide();

                // show marker to the place where user pressed or snapshot selected location
                if (event.getTarget() != null) {
                    // A reported target keeps a pin where the user pressed; without one, the map's
                    // current zone state is reset.
                    getOnstreetMap().showPin(event.getTarget(), 0)
                            .moveMap(event.getTarget());
                } else {
                    getOnstreetMap().updateCurrentZoneState(0);
                }

                showNoZoneBanner(true);
            }
        } else {

            // there is ongoing booking show bottomSheet and reload map
            log("Booking ongoing");
            // Both the zone and the booking come from the booking, and they are kept for the stop
            // checks and for recentering.
            zone = event.getBooking().getZone();
            onstreetBooking = event.getBooking();

            // show zone pins
            showNoZoneBanner(false);
            getOnstreetMap().showPin(event.getZone().getLatLng(), 2)
                    .moveMap(event.getZone().getLatLng());
            // The camera was just moved to the zone, so it counts as centered.
            mapMovedAfterOngoingBooking = false;

            // reset bottomSheet so it's state to default value
            bottomSheetBehavior.setHideable(false);
            // A running booking must stay visible: the sheet cannot be hidden, and a sheet last
            // hidden is brought back to collapsed.
            if (bottomSheetCallback.getLastCompleteState() == 6) {
                bottomSheetBehavior.setState(5);
            }
            fullscreenBtn.hide();

            // update data in view
            updateViews(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnstreetBookingEvent(OnstreetBookingEvent obe) {

        // Both types close the progress dialog; type 2 also forgets the chosen duration, so the
        // picker is shown on the next start.
        if (obe.getType() == 2) {

            hideProgressDialog();
            bookingDurationSelected = false;

        } else if (obe.getType() == 5) {

            hideProgressDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookingDurationSelected(DurationPickerEvent dpe) {

        log(dpe.getSelectedDuration());
        bookingDuration = dpe.getSelectedDuration();
        bookingDurationSelected = true;
        // Picking a duration retries the start right away, so the flow continues from where
        // showDurationDialog paused it.
        onStartStopOnstreetBooking();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void PaymentMethodSelectedEvent(PaymentMethodSelectedEvent event) {

        log(event.getSelected().getId());

        if (!hasOngoingBooking()) {
            // Without a running booking, the zone lookup is posted again at the zone position so
            // the state is refreshed under the new payment method; the fees are updated either
            // way.
            requestZone();
        }

        updateBookingFees();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent userEvent) {
        // Events for a hidden fragment and REMOVE events are ignored.
        if (!isFragmentVisible() || userEvent.getType() == UserEvent.Type.REMOVE) {
            return;
        }

        hideProgressDialog();

        switch (userEvent.getEvent()) {
            case VEHICLE:
            case PHONE:
                // Vehicle and phone failures show the default error; a successful login or logout
                // clears the entered phone and plate.
                if (userEvent.hasError()) {
                    defaultErrorListener(true);
                }
                break;
            case LOGIN:
            case LOGOUT:
                if (!userEvent.hasError()) {
                    resetPhoneAndLisensePlate();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemAction(ItemActionEvent<Object> itemActionEvent) {
        // only selections are handled here
        if (!isEventForMe(itemActionEvent) || itemActionEvent.getItemAction() != 2) {
            return;
        }

        // Only selection events reach this point; the phone goes into the field and the vehicle
        // into the details view.
        hideProgressDialog();

        log(itemActionEvent);

        if (itemActionEvent.isAssignableFrom(Phone.class)) {
            setPhone(itemActionEvent.getItem(Phone.class));
        } else if (itemActionEvent.isAssignableFrom(Vehicle.class)) {
            setVehicle(itemActionEvent.getItem(Vehicle.class));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOngoingBookingAlert(OngoingBookingAlertEvent oboae) {
        if (!isEventForMe(oboae)) {
            return;
        }

        onInformingAboutOngoingBookingAlert();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopBookingConfirmationAlert(StopBookingConfirmationAlertEvent event) {
        if (!isEventForMe(event)) {
            return;
        }

        onStopBookingConfirmation(event.getOnstreetBooking());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostPaymentEnabled(PostPaymentEnabledEvent postPaymentEnabledEvent) {
        if (!isEventForMe(postPaymentEnabledEvent)) {
            return;
        }

        log();
        // The flag is stored before resetUI, which reads it to show or hide the payment fragment.
        isPostPaymentEnabled = postPaymentEnabledEvent.isPostPaymentEnabled();
        resetUI();
    }

    /**
     * Returns Google Map.
     * @return GoogleMap.
     */
    public GoogleMap getMap() {
        // Returns null if the map fragment is not created yet; getGoogleMap below does not check
        // that.
        return getOnstreetMap() != null ? getOnstreetMap().getGoogleMap() : null;
    }

    /**
     * Return map fragment.
     * @return OnstreetMapFragment.
     */
    public OnstreetMapFragment getOnstreetMap() {
        return mapFragment;
    }

    private void startGoogleApi() {
        // Three cases: already connected, so mark it and try initialization now; not connected and
        // an activity exists, so start connecting and wait for onConnected; otherwise nothing
        // happens.
        boolean isGoogleApiAlreadyConnected = ApiClientHelper.isConnected(LocationServices.API);

        if (!isGoogleApiConnected && getActivity() != null && !isGoogleApiAlreadyConnected) {
            ApiClientHelper.startGoogleApi(getActivity(), LocationServices.API, this);
        } else if (isGoogleApiAlreadyConnected){
            isGoogleApiConnected = true;
            checkAndInitFragments();
        }
    }

    private void initActionButtons() {
        // Each click goes to the shared start or stop flow, which chooses by whether a booking
        // runs.
        streetParkingDetails.parkingBtn.setOnClickListener(view -> {
            onStartStopOnstreetBooking();
        });
    }

    private void checkAndInitFragments() {
        if (needsInitialization()) {
            initFragments();
        }
    }

    private boolean needsInitialization() {
        // All six conditions must hold; any false one makes checkAndInitFragments a no-op until a
        // later callback retries.
        return !isInitialized && isGoogleApiConnected && isFragmentAttached() && mapFragment == null && isFragmentVisible() && isStarted();
    }

    private void initMap() {
        isMapReady = true;

        // Worked example: a 48 px wrapper with 8 px top and bottom margins gives 64, and a
        // topBarHeight of 120 makes the map top padding 184; the bottom padding equals the sheet
        // peek height.
        int searchWrapperHeight = searchWrapper.getHeight();
        int bottomSheetPeekLayout = getResources().getDimensionPixelSize(R.dimen.onstreet_bottom_sheet_peek_height);

        CoordinatorLayout.LayoutParams searchWrapperParams
                = (CoordinatorLayout.LayoutParams) searchWrapper.getLayoutParams();

        int paddingTop = searchWrapperHeight
                + (searchWrapperParams.bottomMargin + searchWrapperParams.topMargin);

        log("initMap :: setting top padding to %s", paddingTop);
        getOnstreetMap().setPadding(0, paddingTop + topBarHeight, 0, bottomSheetPeekLayout);
        takeSnapshotOnceMapIsReady = false;

    }

    private OnstreetFragment resetPhoneAndLisensePlate() {
        // Clears the vehicle and phone entries shown in the details view and the phone fragment.
        streetParkingDetails.reset();
        getPhoneFragment().reset();
        return this;
    }

    private String getLicensePlate() {
        return streetParkingDetails.getLicensePlate();
    }

    private OnstreetFragment setVehicle(final Vehicle vehicle) {
        streetParkingDetails.setVehicle(vehicle);
        return this;
    }

    private boolean hasVehicle() {
        // Asks the vehicle fragment for its selection, unlike hasPhone, which reads the local
        // field.
        return getVehicleFragment().hasSelected();
    }

    private Phone getPhone() {
        return phone;
    }

    private OnstreetFragment setPhone(final Phone phone) {
        this.phone = phone;
        return this;
    }

    private boolean hasPhone() {
        return phone != null;
    }

    private String getPhoneNumber() {
        return hasPhone() ? phone.getPhoneNumber() : null;
    }

    private long getSelectedBookingDuration() {
        return bookingDuration;
    }

    private boolean hasPaymentMethod() {
        // True only when a wrapper is selected and it holds a payment method.
        return getPaymentFragment().getSelected() != null
            && getPaymentFragment().getSelected().getPaymentMethod() != null;
    }

    private PaymentMethod getPaymentMethod() {
        return hasPaymentMethod()
                ? getPaymentFragment().getSelected().getPaymentMethod()
                : null;
    }

    private boolean hasOngoingBooking() {
        // All three must hold: a stored booking, that booking running, and a nonzero state.
        return getBooking() != null && getBooking().isRunning() && getCurrentState() != 0;
    }

    private PhoneFragment getPhoneFragment() {
        return streetParkingDetails.getPhoneFragment();
    }

    private VehicleFragment getVehicleFragment() {
        return streetParkingDetails.getVehicleFragment();
    }

    private PaymentFragment getPaymentFragment() {
        return paymentFragment;
    }

    @SuppressLint("StringFormatMatches")
    private void updateViews(final StateEvent event) {
        // The visibility and enabling steps run first because each reads hasOngoingBooking and the
        // login state for the current StateEvent.
        setViewVisibility();
        setViewAccessibility();
        updateVehicleView();
        updatePhoneView();
        updatePaymentView();
        setupOngoingBookingCounting();

        updateBookingFees();

        // setup view
        Zone zone = event.getZone();
        // The zone comes from the event rather than the field, so the details always match the
        // zone just reported.
        streetParkingDetails.updateZoneInfo(zone.getName(), zone.getPrice().getDescription());
        streetParkingDetails.updateAvailabilityInfo(
            zone.getHoursHtml(),
            TimeUtils.printDuration(TimeUnit.MINUTES.toMillis(zone.getDurationMaxMinutes())));

        // update parking button
        streetParkingDetails.parkingBtn.setBackgroundColor(ContextCompat.getColor(getContext(), getStateColor(event)));
        streetParkingDetails.parkingTxt.setText(getParkingBtnText(event.getState()));

        // update information about active or recent booking
        streetParkingDetails.setupBookingPricePerPeriod(getBooking());

        // show name of selected 'zone'
        toolbar.setTitle(zone.getName());
    }

    private void setViewVisibility() {
        // Without a booking, the zone info, charging text, banners and terms show and the find
        // button hides; a running booking swaps these.
        if (!hasOngoingBooking()) {
            streetParkingDetails.streetParkingInfo.setVisibility(View.VISIBLE);
            streetParkingDetails.chargingTxt.setVisibility(View.VISIBLE);
            streetParkingDetails.vignetteBanner.setVisibility(View.VISIBLE);
            streetParkingDetails.traficpassContainer.setVisibility(View.VISIBLE);
            streetParkingDetails.termsAndConditionsContainer.setVisibility(View.VISIBLE);
            findBookingBtn.setVisibility(View.GONE);

        } else {

            streetParkingDetails.streetParkingInfo.setVisibility(View.GONE);
            streetParkingDetails.chargingTxt.setVisibility(View.GONE);
            streetParkingDetails.vignetteBanner.setVisibility(View.GONE);
            streetParkingDetails.traficpassContainer.setVisibility(View.GONE);
            streetParkingDetails.termsAndConditionsContainer.setVisibility(View.GONE);
            findBookingBtn.setVisibility(View.VISIBLE);

        }
    }

    private void setMapCenteredToBooking(final boolean isBookingCentered) {
        // The flag is the inverse of the argument; the white icon means centered, and the
        // accent-tinted icon means the map has moved away.
        mapMovedAfterOngoingBooking = !isBookingCentered;

        if (isBookingCentered) {
            findBookingBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));
            findBookingBtn.setImageResource(R.drawable.ic_find_parked_car);
        } else {
            findBookingBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.primary_accent)));
            findBookingBtn.setImageResource(R.drawable.find_parked_car_white_ic);
        }
    }

    private void setViewAccessibility() {
        // The details are interactive only when no booking runs and a user is logged in.
        if (!hasOngoingBooking() && isLoggedIn()) {
            streetParkingDetails.setClickable(true);
            streetParkingDetails.setViewVisibility(true);
        } else {
            streetParkingDetails.setClickable(false);
            streetParkingDetails.setViewVisibility(false);
        }
    }

    private void updateVehicleView() {
        streetParkingDetails.updateVehicleView(!hasOngoingBooking() && isLoggedIn());
    }

    private void updatePhoneView() {
        streetParkingDetails.updatePhoneView(!hasOngoingBooking() && isLoggedIn());
    }

    private void updatePaymentView() {
        if (getPaymentFragment() == null) {
            return;
        }

        // Payment choice is shown only to a logged-in user without a running booking.
        Boolean showPaymentFragment = !hasOngoingBooking() && isLoggedIn();
        paymentFragment.setShown(showPaymentFragment);
    }

    private void updateBookingFees() {
        // The fee entries are rebuilt from the current payment method, which may be null, and the
        // stored zone.
        streetParkingDetails.updateTransactionInfoEntries(getPaymentMethod(), getZone());
    }

    private String getParkingBtnText(final int state) {
        // States 1 and 2 both show the stop text; any other nonzero state yields an empty label.
        String parkingTxt = "";

        switch (state) {
            case 0: // no booking
                parkingTxt = getContext().getString(R.string.onstreet_start_button);
                break;
            case 1:
            case 2:
                parkingTxt = getContext().getString(R.string.onstreet_stop_button);
                break;
        }

        return parkingTxt;
    }

    private int getStateColor(final StateEvent event) {
        // The second argument is true when the zone is not currently valid, which selects the
        // disabled blue for state 0.
        return getStateColor(
            event.getState(),
            !event.getZone().isCurrentlyValid());
    }

    private void showProgressBar(final boolean showBar) {
        progressBar.setVisibility(showBar ? View.VISIBLE : View.GONE);
    }

    private void showNoZoneBanner(final boolean showNoZoneBanner) {
        // The banner and the bottom sheet with its parking controls are shown in turn: never both.
        noZoneBanner.setVisibility(showNoZoneBanner ? View.VISIBLE : View.GONE);
        bottomSheet.setVisibility(showNoZoneBanner ? View.GONE : View.VISIBLE);
        streetParkingDetails.parkingBtn.setVisibility(showNoZoneBanner ? View.GONE : View.VISIBLE);
        streetParkingDetails.parkingTxt.setVisibility(showNoZoneBanner ? View.GONE : View.VISIBLE);
        streetParkingDetails.chargingTxt.setVisibility(showNoZoneBanner ? View.GONE : View.VISIBLE);

        if (showNoZoneBanner) {
            // The banner may not be measured yet, right after it becomes visible.
            int height = noZoneBanner.getMeasuredHeight();

            if (height <= 0) {

                // layout not yet got measured, attach listener
                ViewTreeObserver observer = noZoneBanner.getViewTreeObserver();
                // The listener runs until the banner has a height, then removes itself so it acts
                // once; with a 56 px banner and 8 px margins the buttons move up by 72.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (noZoneBanner.getMeasuredHeight() > 0) {
                            noZoneBanner.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            ViewGroup.MarginLayoutParams lps
                                    = (ViewGroup.MarginLayoutParams) noZoneBanner.getLayoutParams();

                            int bannerSpace = (noZoneBanner.getMeasuredHeight() + lps.bottomMargin + lps.topMargin);
                            log(-bannerSpace);
                            fabContainer.setTranslationY(-bannerSpace);
                        }
                    }
                });

            } else {

                // layout is measured, move action buttons above the banner
                ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) noZoneBanner.getLayoutParams();
                // The buttons are lifted by the banner height plus its margins, so a 56 px banner
                // with 8 px margins gives -72.
                int translationY = -(height + (lps.bottomMargin + lps.topMargin));
                log(translationY);
                fabContainer.setTranslationY(translationY);
            }

        } else {

            // realign action buttons with the most bottom position of the bottom sheet
            log(bottomSheetBehavior.getMaxOffset() - fabContainer.getBottom());
            // Aligns the button container's bottom with the collapsed sheet top: a max offset of
            // 1500 and a container bottom of 1600 give -100.
            fabContainer.setTranslationY(bottomSheetBehavior.getMaxOffset() - fabContainer.getBottom());
        }
    }

    private boolean isPaymentMethodUsable() {
        return hasPaymentMethod() && getPaymentMethod().isValidated();
    }

    private boolean hasLicensePlateAndPhoneNumber() {
        return hasVehicle() && hasPhone();
    }

    private boolean hasSelectedBookingDuration() {
        return bookingDurationSelected;
    }

    private boolean isStopBookingConfirmationShown() {
        return stopBookingConfirmationShown;
    }

    private void requestZone() {
        // Nothing is posted without a zone, since the request needs its position.
        if (getZone() == null) {
            return;
        }

        getEventBus().post(new MapLongPressEvent(this, getZone().getLatLng()));
    }

    private void onStartStopOnstreetBooking() {
        // A user who is not logged in gets a message and the login screen, and no booking request
        // is made.
        if (!isLoggedIn()) {
            showToast(getContext().getString(R.string.msg_must_login));
            NavigationService.getInstance().navigateTo(LoginActivity.class);
            return;
        }

        hideProgressDialog();

        // The same button starts or stops, decided by whether a booking is running now.
        if (hasOngoingBooking()) {
            stop();
        } else {
            start();
        }

        isCheckingForPaymentMethod = false;
    }

    private void requestStateChange() {
        log();
        // The progress dialog stays until a StateEvent or an OnstreetBookingEvent hides it.
        showProgressDialog();

        // The payment method and phone number may be null here; the duration is 0 unless one was
        // picked.
        getEventBus().post(
                new StateChangeRequestEvent(
                        this,
                        getZone(),
                        getPaymentMethod(),
                        getLicensePlate(),
                        getPhoneNumber(),
                        getSelectedBookingDuration()));
    }

    /**
     * For a fixed-duration booking that has not reached its end time, the first stop attempt only
     * shows the confirmation. Its positive button sets stopBookingConfirmationShown and re-enters
     * onStartStopOnstreetBooking, which then posts the request. The flag is cleared when the
     * request is posted, so later early stops show the alert again.
     */
    private void stop() {
        // Only a booking with a duration whose end time is still ahead needs confirmation; any
        // other running booking stops at once.
        boolean canStop = hasOngoingBooking();

        if (hasOngoingBookingWithPossibleDuration()) {

            if (TimeUtils.getCurrentDateTime().isBefore(getBooking().getLocalEndDateTime())) {

                if (!isStopBookingConfirmationShown()) {
                    onStopBookingAlert();
                    canStop = false;
                }

            }

        }

        log("Can stop: %s", canStop);

        if (canStop) {
            // The flag is reset before posting, so the next early stop asks again.
            stopBookingConfirmationShown = false;
            requestStateChange();
        }
    }

    private void start() {
        // The checks run in a fixed order and only the first failing one acts; a logged-in user in
        // a valid zone without a phone sees only the phone alert, even if payment is also missing.
        if (canStartBooking()) {

            log("Trying to start");
            requestStateChange();

        } else if (!hasPhone() && isZoneCurrentlyAvailable()) {

            showPhoneNumberMissingAlert();

        } else if (!hasVehicle() && isZoneCurrentlyAvailable()) {

            showVehicleMissingAlert();

        } else if (!isZoneCurrentlyAvailable()) {

            // An invalid or missing zone triggers a refresh event, and the progress bar shows
            // until the next StateEvent hides it.
            log("Trying to start");
            postEvent(new RefreshCurrentZoneEvent(this)); // try to refresh layout
            showProgressBar(true); // show progress bar to indicate refresh is running

        } else if (!isPaymentMethodUsable()) {

            showPaymentMethodMissingAlert();

        } else if (!canIgnoreDurationPicker()) {

            // The picker's answer arrives as a DurationPickerEvent, whose handler retries the
            // start.
            showDurationDialog();
        }
    }

    private boolean canStartBooking() {
        // isZoneCurrentlyAvailable runs first, so canIgnoreDurationPicker never sees a null zone
        // here.
        return isZoneCurrentlyAvailable() && hasLicensePlateAndPhoneNumber() &&
                isPaymentMethodUsable() && canIgnoreDurationPicker();
    }

    private boolean isZoneCurrentlyAvailable() {
        return hasZone() && getZone().isCurrentlyValid();
    }

    private boolean hasZone() {
        return getZone() != null;
    }

    private boolean canIgnoreDurationPicker() {
        // Reads the zone without a null check; its callers reach it only after
        // isZoneCurrentlyAvailable has passed.
        return !getZone().hasPossibleDurations() || hasSelectedBookingDuration();
    }

    private void showDurationDialog() {
        new DurationPicker(getContext()).show(getZone().getPossibleDurations());
    }

    private boolean hasOngoingBookingWithPossibleDuration() {
        return hasOngoingBooking() && getBooking().hasDuration();
    }

    private void onStopBookingAlert() {
        // No dialog is built while the activity is finishing.
        if(getActivity().isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // set title and options
        builder.setTitle(R.string.onstreet_stop_booking_confirmation_title)
                .setMessage(getContext().getString(R.string.onstreet_stop_booking_with_possible_duration_confirmation_body))
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel())
                .setPositiveButton(getContext().getString(R.string.onstreet_stop_booking_with_possible_duration_confirmation_button), (dialog, id) -> {
                    // Confirming sets the flag and re-enters the start or stop flow, which now
                    // goes on to the stop request; cancelling leaves the flag false.
                    dialog.dismiss();
                    stopBookingConfirmationShown = true;
                    onStartStopOnstreetBooking();
                });

        // make dialog instance
        AlertDialog stopBookingDialog = builder.create();

        stopBookingDialog.show();
    }

    private void onStopBookingConfirmation(final OnstreetBooking booking) {
        if (getActivity().isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The amount is formatted into the body; when post-payment is enabled, the post-payment
        // wording replaces it.
        String body = getString(R.string.onstreet_booking_has_been_ended_confirmation_body,
                booking.getTotalAmount());

        if (isPostPaymentEnabled) {
            body = getString(R.string.onstreet_booking_has_been_ended_confirmation_body_post_payment,
                    booking.getTotalAmount());
        }

        // set title and options
        builder.setTitle(R.string.onstreet_booking_has_been_ended_confirmation_title)
               .setMessage(body)
               .setCancelable(true)
               .setNegativeButton(R.string.onstreet_booking_has_been_ended_confirmation_close_button, (dialog, id) -> dialog.cancel())
               .setPositiveButton(getContext().getString(R.string.onstreet_booking_has_been_ended_confirmation_button), (dialog, id) -> {
                   // Confirming opens the details popup for the ended booking.
                   bookingDetailsView.showBookingDetailsPopup(booking);
                   dialog.dismiss();
               });

        // make dialog instance
        AlertDialog bookingStopped = builder.create();

        bookingStopped.show();
    }

    private void showPhoneNumberMissingAlert() {
        streetParkingDetails.showPhoneNumberMissingAlert(getActivity());
    }

    private void showVehicleMissingAlert() {
        streetParkingDetails.showVehicleMissingAlert(getActivity());
    }

    private void showPaymentMethodMissingAlert() {
        if (getActivity().isFinishing()) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.add_payment_method_alert_title)
                .setMessage(R.string.add_payment_method_alert_description).setCancelable(true)
                .setNegativeButton(R.string.close_button_text, (dialog, id) -> dialog.cancel())
                .setPositiveButton(getContext().getString(R.string.add_payment_button_text), (dialog, id) -> {
                   log();
                   // The add button opens the payment fragment's popup so a method can be added.
                   paymentFragment.showPopup();
                   dialog.dismiss();
                }).create();

        alertDialog.show();
        // Dialog buttons exist only after show(), so the negative button is colored afterwards.
        Button negButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negButton.setTextColor(Color.BLACK);
    }

    private void onInformingAboutOngoingBookingAlert() {
        if (getActivity().isFinishing()) {
            return;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

        alertBuilder.setTitle(R.string.onstreet_ongoing_booking_dialog_title)
                    .setMessage(getActivity().getString(R.string.onstreet_ongoing_booking_dialog_body))
                    .setCancelable(true)
                    .setPositiveButton(R.string.picker_ok, null);

        AlertDialog ongoingBookingAlert = alertBuilder.create();
        ongoingBookingAlert.show();
    }

    private boolean closePopupsOnBackPressEvent() {
        // Any sheet state other than collapsed, hidden included, is collapsed first; otherwise an
        // open booking details dialog also consumes the press without being closed here.
        boolean doHandleEvent = false;

        // StreetParking bottom sheet collapses first
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != 5) {
            bottomSheetBehavior.setState(5);
            doHandleEvent = true;

        } else if (bookingDetailsView != null && bookingDetailsView.isDialogVisible()) {
            doHandleEvent = true;
        }

        return doHandleEvent;
    }

    private void setupOngoingBookingCounting() {
        // The counter runs for an ongoing booking and pauses otherwise.
        if (hasOngoingBooking()) {
            streetParkingDetails.setStreetOngoingBooking(getBooking());
        } else {
            streetParkingDetails.onPauseCounter();
        }
    }

    private Zone getZone() {
        return zone;
    }

    private OnstreetBooking getBooking() {
        return onstreetBooking;
    }

    private int getCurrentState() {
        return currentState;
    }

    private void finish() {
        getFragmentManager().popBackStack();
    }

    private void initFragments() {
        log();
        // The flag is set first, so a re-entrant check cannot start a second initialization.
        isInitialized = true;
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // A reinstated fragment first adopts existing children from the activity's fragment
        // manager, so new map and payment fragments are created only where none were found.
        if (isReinstated()) {

            log("REINSTATING");
            initAttachedFragment(fm.findFragmentById(R.id.onstreet_map));
            initAttachedFragment(fm.findFragmentByTag(PaymentFragment.class.getSimpleName()));

        }

        if (mapFragment == null) {

            // The new map fragment reports back through onMapReady, which then sets up padding and
            // listeners.
            mapFragment = new OnstreetMapFragment();
            mapFragment.setCustomParent(this)
                       .attachMapReadyCallback(this)
                       .startLifecycle(fm, R.id.onstreet_map);

        }

        if (paymentFragment == null) {

            // The payment fragment allows selection and quick add but not deletion; PayPal and
            // post-payment follow the feature switches.
            paymentMethodListener = new PaymentMethodListener();
            paymentFragment = new PaymentFragment();
            paymentFragment.setUseIdeal(false)
                    .setUsePayPalOneTime(false)
                    .setUsePayPal(FeatureSwitcher.getInstance().isPaypalPaymentMethodEnabled())
                    .setUsePostPaymentFeature(FeatureSwitcher.getInstance().isPostPaymentEnabled())
                    .setUseCreditCards(true)
                    .setupVisibleEntry(editPaymentRowView)
                    .setQuickAddMode(true)
                    .setSelectionEnabled(true)
                    .setAddEnabled(true)
                    .setDeletionEnabled(false)
                    .addOnItemActionListener(paymentMethodListener)
                    .setCustomParent(this)
                    .startLifecycle(fm);
        }

        streetParkingDetails.setupVehicleFragment(fm);
        streetParkingDetails.setupPhoneFragment(fm);

        // The callback is registered before the first setState, so the initial collapse already
        // drives the UI updates.
        bottomSheetCallback = new BottomSheetCallback();
        bottomSheetBehavior = BottomSheetBehaviorLikeGoogleMap.from(bottomSheet);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);

        toolbar.setVisibility(View.VISIBLE);
        // The toolbar is made visible and placed above the top by its measured height while the
        // measures are reset, then hidden again below.
        toolbar.setY(-toolbar.getMeasuredHeight());

        resetUiMeasures();

        // collapse bottom sheet
        bottomSheetBehavior.setState(5);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setVisibility(View.INVISIBLE);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Created last; the back press and booking-ended alert paths use it.
        bookingDetailsView = new OnstreetBookingDetailsView(getContext());
    }

    private void initAttachedFragment(Fragment childFragment) {

        // A child is adopted only when its field is still null; it gets the same settings as in
        // initFragments but no startLifecycle, since it is already in the manager.
        if (mapFragment == null && (childFragment instanceof OnstreetMapFragment)) {
            mapFragment = (OnstreetMapFragment) childFragment;
            mapFragment.setCustomParent(this).attachMapReadyCallback(this);

        } else if(paymentFragment == null && childFragment instanceof PaymentFragment) {

            // An existing listener is reused, so a payment fragment is never given a second one.
            paymentMethodListener = paymentMethodListener == null
                                  ? new PaymentMethodListener()
                                  : paymentMethodListener;

            paymentFragment = (PaymentFragment) childFragment;
            paymentFragment.setUseIdeal(false)
                    .setUsePayPalOneTime(false)
                    .setUsePayPal(FeatureSwitcher.getInstance().isPaypalPaymentMethodEnabled())
                    .setUsePostPaymentFeature(FeatureSwitcher.getInstance().isPostPaymentEnabled())
                    .setUseCreditCards(true)
                    .setupVisibleEntry(editPaymentRowView)
                    .setQuickAddMode(true)
                    .setSelectionEnabled(true)
                    .setAddEnabled(true)
                    .setDeletionEnabled(false)
                    .addOnItemActionListener(paymentMethodListener)
                    .setCustomParent(this);
        }
    }

    private void resetUiMeasures() {
        log();
        // Worked example: a 1920 px window and a 168 px toolbar give the details a minimum height
        // of 1752.
        if (streetParkingDetails != null && windowSize != null) {
            log("window height: %s, toolbar height: %s",
                    windowSize.height(),
                    toolbar.getHeight());

            streetParkingDetails.setMinimumHeight(windowSize.height() - toolbar.getHeight());
        }

        if (bottomSheet != null && windowSize != null) {
            CoordinatorLayout.LayoutParams bottomSheetParams
                    = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();

            // The sheet height is the window height minus the toolbar's measured height, so a
            // fully raised sheet leaves room for the toolbar.
            bottomSheetParams.height = windowSize.height() - toolbar.getMeasuredHeight();
            log("bottomSheet height: %s", bottomSheetParams.height);
            bottomSheet.setLayoutParams(bottomSheetParams);
        }
    }

    private void resetUI() {
        if (getPaymentFragment() == null) {
            return;
        }

        // With post-payment enabled, the payment fragment is hidden.
        getPaymentFragment().setShown(!isPostPaymentEnabled);
    }

    private GoogleMap getGoogleMap() {
        return getOnstreetMap().getGoogleMap();
    }

    private Drawable getFullscreenIcon(boolean invert) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.minimize_ic);

        return invert ? ImageUtil.invertDrawable(drawable) : drawable;
    }

    private void disableMap(boolean map) {
        // The flag blocks long presses and the settings block gestures; the gesture change is
        // skipped while no map exists.
        mapDisabled = map;
        if (getMap() != null) {
            getGoogleMap().getUiSettings().setAllGesturesEnabled(!map);
        }
    }

    private int getParkingBtnIcon(int state) {
        int parkingBtnIcon = 0;

        switch(state) {
            case 0 : // no booking
                parkingBtnIcon = R.drawable.ic_start;
                break;

            case 1 :
            case 2 :
                parkingBtnIcon = R.drawable.ic_stop;
                break;
        }

        return parkingBtnIcon;
    }

    /**
     * State 1 maps to orange and 2 to red; any other state is primary accent, or disabled blue
     * when the flag is true.
     */
    private int getStateColor(int state, boolean isZoneNotProvided) {
        int resource;

        switch (state) {
            case 1 :
                resource = R.color.orange;
                break;

            case 2 :
                resource = R.color.accent_red;
                break;

            default : // no booking
                resource = isZoneNotProvided
                         ? R.color.accent_blue_disabled
                         : R.color.primary_accent;
                break;
        }

        return resource;
    }

    /**
     * Posted by start() when the zone is missing or not currently valid, to ask for the zone to be
     * reloaded.
     */
    public class RefreshCurrentZoneEvent extends BaseEvent {

        public RefreshCurrentZoneEvent(Object source) {
            super(source);
        }

    }

    /**
     * Forwards payment fragment actions as ItemActionEvents with action 1 for add, 2 for select
     * and 3 for delete; onItemAction here handles action 2 but only acts on Phone and Vehicle
     * items.
     */
    private class PaymentMethodListener implements OnItemActionListener<PaymentMethodWrapper> {

        @Override
        public void onAdd(PaymentMethodWrapper definition) {
            log(definition);
            postEvent(new ItemActionEvent<>(
                    OnstreetFragment.this,
                    1,
                    PaymentMethod.class)
                    .setItem(definition.getPaymentMethod()));
        }

        @Override
        public void onSelect(PaymentMethodWrapper definition) {
            log(definition);
            postEvent(new ItemActionEvent<>(
                    OnstreetFragment.this,
                    2,
                    PaymentMethod.class)
                    .setItem(definition.getPaymentMethod()));

        }

        @Override
        public void onDelete(PaymentMethodWrapper definition) {
            log(definition);
            postEvent(new ItemActionEvent<>(
                    OnstreetFragment.this,
                    3,
                    PaymentMethod.class)
                    .setItem(definition.getPaymentMethod()));

        }
    }

    /**
     * Tracks the last settled sheet state, the slide offset and the direction, and redraws the
     * surrounding UI on each state change or slide.
     */
    private class BottomSheetCallback extends BottomSheetBehaviorLikeGoogleMap.BottomSheetCallback {

        // bottom sheet states: 1 dragging, 3 anchor point, 4 expanded, 5 collapsed, 6 hidden
        private Integer lastCompleteState = 5;
        /**
         * Null until the first state change; slideOffset stays null until the first slide.
         */
        private Integer state;
        private Float slideOffset;
        private boolean directionUp = true;

        /**
         * Search bar height and margin are read once, on the first layout pass that needs them,
         * and reused afterwards.
         */
        private Integer searchHeight;
        private Integer searchMarginTop;

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            state = newState;

            // The UI is recalculated before the state-specific handling, using the new state.
            calculateAndUpdateUi();
            streetParkingDetails.dragIcon.setVisibility(newState == 4 ? View.INVISIBLE : View.VISIBLE);

            switch (newState) {
                case 4:
                    // Expanded: the sheet scrolls freely from the top and the map is disabled
                    // behind it.
                    lastCompleteState = state;
                    log("bottomsheet-%s (%s)", "STATE_EXPANDED", slideOffset);

                    ((LockableScrollView) bottomSheet).setScrollLock(false);
                    bottomSheet.scrollTo(0, 0);
                    disableMap(true);

                    System.gc(); // should free up some memory
                    break;

                case 1:
                    log("bottomsheet-%s (%s)", "STATE_DRAGGING", slideOffset);
                    break;

                case 5:
                    // update map bounds to selected zone when closing bottomsheet
                    if (zone != null && zone.getLatLng() != null
                        && (lastCompleteState == 3 || lastCompleteState == 4)) {
                        // Recentering uses the previous settled state, so it must run before
                        // lastCompleteState is overwritten; it applies only when closing from
                        // anchored or expanded.
                        getOnstreetMap().moveMap(zone.getLatLng());
                    }

                    lastCompleteState = state;
                    log("bottomsheet-%s (%s)", "STATE_COLLAPSED", slideOffset);

                    // update fullScreenButton icon
                    fullscreenBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.white)));
                    fullscreenBtn.setImageResource(R.drawable.minimize_ic);

                    // make sure bottom sheet is scrolled to the top and locked
                    bottomSheet.scrollTo(0,0);
                    ((LockableScrollView) bottomSheet).setScrollLock(true);

                    System.gc(); // should free up some memory
                    // A null offset means no slide has happened yet, as on the first collapse from
                    // initFragments, so the buttons are placed here instead of by onSlide.
                    if (slideOffset == null) {
                        fabContainer.setTranslationY(bottomSheetBehavior.getMaxOffset() - fabContainer.getBottom());
                    }

                    disableMap(false);
                    break;

                case 3:
                    lastCompleteState = state;
                    log("bottomsheet-%s (%s)", "STATE_ANCHOR_POINT", slideOffset);
                    // Anchored: the map is disabled and recentered on the zone, which stays
                    // visible above the sheet.
                    disableMap(true);

                    // update map bounds to selected zone
                    if (zone != null && zone.getLatLng() != null) {
                        getOnstreetMap().moveMap(zone.getLatLng());
                    }

                    System.gc(); // should free up some memory
                    break;

                case 6:
                    // Hidden: the fullscreen button switches to its maximize look and the map
                    // accepts gestures again.
                    lastCompleteState = state;
                    log("bottomsheet-%s (%s)", "STATE_HIDDEN", slideOffset);

                    // update fullScreenButton icon
                    fullscreenBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.primary_accent)));
                    fullscreenBtn.setImageResource(R.drawable.maximize_ic);

                    disableMap(false);

                    System.gc(); // should free up some memory
                    break;

                // Values without their own case, settling among them, are only logged.
                default:
                    log("bottomsheet-%s (%s)", "STATE_SETTLING", slideOffset);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // The first slide counts as up when positive; after that, 0.2 then 0.3 is up, 0.3 then
            // 0.1 is down, and an equal value counts as up.
            directionUp = this.slideOffset == null ? slideOffset > 0 : this.slideOffset <= slideOffset;
            this.slideOffset = slideOffset;

            calculateAndUpdateUi();
        }

        public Integer getLastCompleteState() {
            return lastCompleteState;
        }

        public Integer getState() {
            return state;
        }

        public Float getSlideOffset() {
            return slideOffset;
        }

        public boolean isDirectionUp() {
            return directionUp;
        }

        private void calculateAndUpdateUi() {
            // normal bottomSheet logic for position
            Double totalSize = (double) (bottomSheetBehavior.getMaxOffset() - bottomSheetBehavior.getAnchorPoint());
            Integer currentSize = bottomSheet.getTop() - bottomSheetBehavior.getAnchorPoint();
            Double bottomSheetVisibleRatio = 1 - (currentSize / totalSize);

            // calculate topSearchBar visibility and position
            int mapTopPadding = 0;

            if(this.searchMarginTop == null || this.searchHeight == null) {
                this.searchHeight = searchWrapper.getMeasuredHeight();
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) searchWrapper.getLayoutParams();
                this.searchMarginTop = layoutParams.topMargin;
            }

            // bottom sheet is slideable
            if (bottomSheetVisibleRatio <= 1 && bottomSheetVisibleRatio >= 0) {
                // Worked example: with a margin of 16, a height of 48 and ratio 0.5, top is 64 ×
                // 0.5 − 16 = 16 and the wrapper sits at −16; at ratio 0 it sits at its margin.
                float top = (searchMarginTop + searchHeight) * bottomSheetVisibleRatio.floatValue() - searchMarginTop;

                // update searchWrapper position and visibility
                searchWrapper.setY(-top);
                searchWrapper.setVisibility((searchHeight + searchMarginTop) <= top ? View.GONE : View.VISIBLE);

                // update floatingActionButton container
                if (bottomSheetVisibleRatio == 0) {
                    fabContainer.setY(bottomSheet.getTop() - fabContainer.getMeasuredHeight());
                }

                // Continuing the example, the map top padding is 64 − 16 = 48.
                mapTopPadding = (int) ((searchHeight + searchMarginTop) - top);
            } else if (bottomSheetVisibleRatio < 0 && slideOffset != null) {

                // fab positioning if bottom sheet is at top
                fabContainer.setY(bottomSheet.getTop()- fabContainer.getMeasuredHeight());

                searchWrapper.setY((topBarHeight * slideOffset) + searchMarginTop);
            }

            // bottom sheet is fullscreen ready
            if (bottomSheetVisibleRatio > 1) {

                // count offsets to calculate position
                int scrollLimitTop = bottomSheetBehavior.getMinOffset() + topBarHeight;
                // Worked example: a min offset of 0 and a topBarHeight of 120 give a limit of 120;
                // a sheet top of 60 gives ratio 0.5, 120 gives 1, and 0 gives 0.
                double topBarVisibleRatio = 1 - ((double) (scrollLimitTop - bottomSheet.getTop()) / topBarHeight);

                // topBar is slideable
                if (topBarVisibleRatio <= 1 && topBarVisibleRatio >= 0) {
                    // update topBar position and visibility
                    float top = (topBarHeight * (float) topBarVisibleRatio);
                    toolbar.setY(-top);
                    // At ratio 0.5 in that example, the toolbar moves up by 60 and stays visible
                    // until it has moved by its full height.
                    toolbar.setVisibility(topBarHeight <= top ? View.INVISIBLE : View.VISIBLE);

                    mapTopPadding = (int) (-top - top);
                }
            } else {
                // Outside the fullscreen range, the toolbar is parked above the screen and hidden.
                toolbar.setY(-topBarHeight);
                toolbar.setVisibility(View.INVISIBLE);
            }

            getOnstreetMap().setPaddingTop(mapTopPadding);
            // The bottom padding reaches up to the sheet top, so the map's usable area ends there;
            // this reads windowSize set by WindowSizeChangedEvent.
            getOnstreetMap().setPaddingBottom(windowSize.bottom - bottomSheet.getTop());

            // Broadcasts the full sheet geometry on every change or slide so other components can
            // follow the sheet.
            postEvent(new BottomSheetEvent(OnstreetFragment.this)
                    .setPeek(bottomSheetBehavior.getPeekHeight())
                    .setAnchorPoint(bottomSheetBehavior.getAnchorPoint())
                    .setState(state)
                    .setSlideOffset(slideOffset)
                    .setHideOffset(bottomSheetVisibleRatio)
                    .setDirectionUp(directionUp)
                    .setCurrentTop(bottomSheet.getTop())
                    .setCollapsedTop(bottomSheetBehavior.getMaxOffset())
                    .setExpandedTop(bottomSheetBehavior.getMinOffset())
                    .setScrollVelocity(bottomSheetBehavior.getScrollVelocity()));
        }
    }
}
