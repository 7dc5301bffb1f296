/*
 * Runs the off-street parking screen: a map child fragment, a location list, a filters panel and a
 * parking-location details fragment shown in a draggable bottom sheet, plus a date range picker.
 * The children are created lazily in initFragments, and only once the Google location API is
 * connected, the fragment is attached and visible, and no map fragment exists yet; onCreateView,
 * visibility changes and the connection callbacks all recheck this. EventBus handlers, delivered
 * on the main thread, move the map, place search pins, toggle progress indicators and open or
 * close the details sheet. The inner BottomSheetCallback turns each sheet position into offsets
 * for the search bar, toolbar, images and map padding, and rebroadcasts the sheet geometry as a
 * BottomSheetEvent.
 */
package com.belbetia.belbetia_app.ui.home.fragments.offstreet;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.belbetia.bottomsheetbehavior.BottomSheetBehaviorLikeGoogleMap;
import com.belbetia.google_api.ApiClientHelper;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.common.TopBarSizeEvent;
import com.belbetia.belbetia_app.event.common.WindowSizeChangedEvent;
import com.belbetia.belbetia_app.event.home.common.CameraChangeEvent;
import com.belbetia.belbetia_app.event.home.common.LocalEvent;
import com.belbetia.belbetia_app.event.home.common.MapMoveEvent;
import com.belbetia.belbetia_app.event.home.common.MapMovedEvent;
import com.belbetia.belbetia_app.event.home.common.MapPopupClosedEvent;
import com.belbetia.belbetia_app.event.home.common.MapPopupOpenEvent;
import com.belbetia.belbetia_app.event.home.offstreet.ShowCurrentBookingEvent;
import com.belbetia.belbetia_app.event.home.onstreet.BottomSheetEvent;
import com.belbetia.belbetia_app.event.picker.VisibleTimePickerUpdateEvent;
import com.belbetia.belbetia_app.event.search.PinUpdateEvent;
import com.belbetia.belbetia_app.model.SearchLocation;
import com.belbetia.belbetia_app.model.offstreet.LocationsAndClusters;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.booking.fragments.ParkingLocationFragment;
import com.belbetia.belbetia_app.ui.booking.views.ParkingSpaceImagesView;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.common.views.DateRangePickerView;
import com.belbetia.belbetia_app.ui.common.views.LockableScrollView;
import com.belbetia.belbetia_app.ui.home.interfaces.MapFilterLocationInterface;
import com.belbetia.belbetia_app.ui.home.interfaces.MapSearchInterface;
import com.belbetia.belbetia_app.ui.home.views.offsteet.CurrentBookingView;
import com.belbetia.belbetia_app.ui.home.views.offsteet.DateTimeEntryView;
import com.belbetia.belbetia_app.ui.home.views.offsteet.FilterFloatingActionButton;
import com.belbetia.belbetia_app.utils.time.TimeUtils;
import com.belbetia.belbetia_service.event.GlobalSearchEvent;
import com.belbetia.belbetia_service.event.MapMovedBySearchLocationEvent;
import com.belbetia.belbetia_service.event.NetworkEvent;
import com.belbetia.belbetia_service.event.OffstreetBookingEvent;
import com.belbetia.belbetia_service.event.ParkingLocationEvent;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.SystemService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class OffstreetFragment extends BaseFragment
    implements MapFilterLocationInterface, MapSearchInterface, OnMapReadyCallback, ApiClientHelper.GoogleApiConnectionCallbacks {

  // bottom sheet states as reported by BottomSheetBehaviorLikeGoogleMap
  private static final int STATE_DRAGGING = 1;
  /**
   * The sheet's state is compared against these codes in getState() checks and in onStateChanged;
   * value 2 has no constant here, so it reaches the default branch, which is logged as settling.
   */
  private static final int STATE_ANCHOR_POINT = 3;
  private static final int STATE_EXPANDED = 4;
  private static final int STATE_COLLAPSED = 5;
  private static final int STATE_HIDDEN = 6;

  /**
   * Each child reference is filled either by initAttachedFragment, when the framework attaches or
   * reinstates an existing child, or by initFragments, which creates it; both check for null
   * first, so the first instance found is kept.
   */
  private FiltersFragment filtersFragment;
  private LocationListFragment locationListFragment;
  private ParkingLocationFragment parkingLocationFragment;
  private OffstreetMapFragment mapFragment;
  private BottomSheetBehaviorLikeGoogleMap bottomSheetBehavior;

  /**
   * Views bound by ButterKnife in onCreateView; they stay null until then, which is why
   * initFragments also refuses to run while bottomSheet or toolbar is null.
   */
  @BindView(R.id.offstreet_floating_top_bar)
  public LinearLayout floatingTopBar;

  @BindView(R.id.date_time_menu_view)
  public DateTimeEntryView dateTimeMenu;

  @BindView(R.id.location_details_wrapper)
  public FrameLayout locationDetailsWrapper;

  @BindView(R.id.offstreet_progress_bar)
  public ProgressBar progressBar;

  @BindView(R.id.fab_button_container)
  public RelativeLayout fabContainer;

  @BindView(R.id.offstreet_tool_bar)
  public Toolbar toolbar;

  @BindView(R.id.parking_location_images)
  public ParkingSpaceImagesView imagesView;

  @BindView(R.id.drag_icon)
  public ImageView dragIcon;

  @BindView(R.id.offstreet_bottom_sheet)
  public LockableScrollView bottomSheet;

  @BindView(R.id.offstreet_sort_button)
  public FloatingActionButton sortButton;

  @BindView(R.id.offstreet_mylocation_button)
  public FloatingActionButton myLocationButton;

  @BindView(R.id.offstreet_filter_button)
  public FilterFloatingActionButton filterButton;

  @BindView(R.id.current_booking_view)
  public CurrentBookingView currentBookingView;

  private BottomSheetCallback bottomSheetCallback;
  /**
   * Written together by executeSearch from the current projection and camera; zoomLevel is also
   * refreshed by onMapMovedEvent, and bounds is exposed through getBounds.
   */
  private VisibleRegion visibleRegion;
  private LatLngBounds bounds;
  private LatLng mapCenter;
  private float zoomLevel;
  private DateRangePickerView dateTimePicker;
  private boolean mapDisabled;
  private boolean isNotificationShown = false;
  /**
   * Stays null until a WindowSizeChangedEvent from the parent arrives, and resetUiMeasures leaves
   * the sheet sizes alone while it is null.
   */
  private Rect windowSize;
  private Rect statusBarSize;
  /**
   * Set by initMap and never cleared here; it gates every map padding change in the top bar
   * handler and the sheet callback.
   */
  private boolean isMapReady;
  /**
   * Guards initFragments against a second run; onDestroy clears it together with
   * isGoogleApiConnected so a new lifecycle can initialise again.
   */
  private boolean isInitialized;
  private boolean isGoogleApiConnected;
  /**
   * Starts at 0 and is replaced by each TopBarSizeEvent; it is added to the map's top padding and
   * is the distance over which the toolbar slides in above the anchor point.
   */
  private Integer topBarHeight = 0;

  /**
   * Builds the fragment with its page index stored under the "PAGE_INDEX" argument key.
   */
  public static OffstreetFragment newInstance(int pageIndex) {
    OffstreetFragment f = new OffstreetFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("PAGE_INDEX", pageIndex);
    f.setArguments(bundle);
    f.setHasOptionsMenu(false);
    return f;
  }

  public OffstreetFragment() {
    super(true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      log(savedInstanceState);
    }

    setHasOptionsMenu(false);
    // This runs again from onViewCreated; startGoogleApi starts no new connection when the flag or
    // the helper already reports one, so repeated calls only refresh the flag and retry
    // initialisation.
    startGoogleApi();
  }

  @Override
  public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(rootView, savedInstanceState);
    startGoogleApi();
    // The picker must exist before onResume, because checkAndUpdateDateTime and savePreferences
    // dereference dateTimePicker without a null check.
    setupDateTimeMenu();
    initActionButtons();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(getFragmentLayout(), parent, false);
    ButterKnife.bind(this, view);
    // Binding comes first because initFragments needs the bound bottomSheet and toolbar; if the
    // API is not yet connected this call does nothing and onConnected retries.
    checkAndInitFragments();
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    // The map child gets its resume before this fragment's own, and only once it has been added.
    if (mapFragment != null && mapFragment.isAdded()) {
      mapFragment.onResume();
    }
    super.onResume();
    checkAndUpdateDateTime();
  }

  @Override
  public void onPause() {
    if (mapFragment != null) {
      mapFragment.onPause();
    }
    super.onPause();
    if (currentBookingView != null) {
      currentBookingView.onPause();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Persists the picker's times and, when a map exists, the camera position each time the
    // fragment stops.
    savePreferences();
  }

  @Override
  public boolean onBackPressed() {
    // Returns true only when a popup was actually closed, so the caller stops handling the press
    // there.
    boolean stopPropagation = closePopupsOnBackPressEvent();
    log("stop propagation: %s", stopPropagation);
    return stopPropagation;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    // The picker is re-initialised and saved before finish, so its last times survive the destroy.
    if (dateTimePicker != null) {
      dateTimePicker.initDateTimes();
      dateTimePicker.savePreferences();
      dateTimePicker.finish();
    }
    super.onDestroy();

    // Only mapFragment is cleared; the other child references stay set, so a later initFragments
    // reuses them instead of creating new ones.
    isInitialized = false;
    isGoogleApiConnected = false;
    mapFragment = null;
    log("resetting all");
  }

  @Override
  public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    // Wires up each child the framework attaches, so instances restored by the system are adopted
    // rather than duplicated.
    initAttachedFragment(fragment);
    log(fragment);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  @Override
  public void onChildFragmentReinstated(Fragment fragment) {
    super.onChildFragmentReinstated(fragment);
    initAttachedFragment(fragment);
  }

  @Override
  protected int getFragmentLayout() {
    return R.layout.offstreet_fragment;
  }

  @Override
  protected void onVisibilityChanged(boolean isVisible) {
    super.onVisibilityChanged(isVisible);
    // Visibility is one of the initialisation conditions, so setup is retried here; becoming
    // visible reloads parking locations, and hiding collapses any sheet that is not already
    // hidden.
    checkAndInitFragments();
    if (isVisible) {
      updateAvailableParkingLocations();
    }
    if (!isVisible) {
      if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != STATE_HIDDEN) {
        log("reset bottom sheet");
        bottomSheetBehavior.setState(STATE_COLLAPSED);
      }
    }
  }

  /**
   * Matches by type and fills only an empty slot, so a second child of the same type is ignored; a
   * null argument fails every instanceof test and changes nothing. The details fragment gets UI
   * mode 1, the same mode initFragments uses when it creates one.
   */
  private void initAttachedFragment(Fragment fragment) {
    if (parkingLocationFragment == null && fragment instanceof ParkingLocationFragment) {
      parkingLocationFragment = (ParkingLocationFragment) fragment;
      parkingLocationFragment.setUiMode(1).setCustomParent(this);
    }
    else if (mapFragment == null && fragment instanceof OffstreetMapFragment) {
      mapFragment = (OffstreetMapFragment) fragment;
      mapFragment.setCustomParent(this).attachMapReadyCallback(this);
    }
    else if (locationListFragment == null && fragment instanceof LocationListFragment) {
      locationListFragment = (LocationListFragment) fragment;
      locationListFragment.setCustomParent(this);
    }
    else if (filtersFragment == null && fragment instanceof FiltersFragment) {
      filtersFragment = (FiltersFragment) fragment;
      filtersFragment.attachMapFilterLocationListener(this).setCustomParent(this);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onTopBarSizeEvent(TopBarSizeEvent event) {
    // The bar's top margin and the map's top padding are increased by the event's height rather
    // than set to it, so every delivered event shifts them further; for example, a margin of 16
    // and a bottom of 72 give 88 after one event.
    if (!isEventForMe(event)) {
      return;
    }
    topBarHeight = event.getBottom();
    log("topPadding to %s", topBarHeight);
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) floatingTopBar.getLayoutParams();
    layoutParams.topMargin += topBarHeight;
    floatingTopBar.setLayoutParams(layoutParams);
    if (isMapReady) {
      getOffstreetMap().setPaddingTop(getOffstreetMap().getPaddingTop() + topBarHeight);
    }
    // Sheet sizing depends on the toolbar and window height, so it is recomputed through deferred
    // after the new margin is in place.
    deferred(this::resetUiMeasures);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCameraChangeEvent(CameraChangeEvent event) {
    // Only the visible page reacts; times are adjusted first, then the camera change is
    // rebroadcast as a MapMovedEvent, which onMapMovedEvent here uses to record the zoom.
    if (!isFragmentVisible()) {
      return;
    }
    dateTimePicker.checkAndAdjustTimes();
    getOffstreetMap().updateZoomLevel(event.getCameraPosition().zoom);
    postEvent(new MapMovedEvent(event.getCameraPosition().target, event.getCameraPosition().zoom, event.getBounds()));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMapMoveRequestEvent(MapMoveEvent event) {
    // A move request carries one of four targets, checked in this order: lat/lng with zoom, camera
    // position, bounds, then search location; the first non-null one wins and the rest are
    // ignored.
    if (!isEventForMe(event) || getOffstreetMap() == null) {
      return;
    }
    log();
    if (event.getLatLng() != null) {
      getOffstreetMap().moveMap(event.getLatLng(), event.getZoomLevel());
    }
    else if (event.getCameraPosition() != null) {
      getOffstreetMap().moveMap(event.getCameraPosition());
    }
    else if (event.getBounds() != null) {
      getOffstreetMap().moveMap(event.getBounds());
    }
    else if (event.getSearchLocation() != null) {
      getOffstreetMap().zoomMapToAddress(event.getSearchLocation());
    }
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onBookingEvent(OffstreetBookingEvent event) {
    // Only a type 1 event that reports an error closes the progress dialog; this handler is
    // sticky, so an event posted earlier is also delivered on registration.
    if (event.getType() == 1 && event.hasError()) {
      hideProgressDialog();
    }
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onNetworkEvent(NetworkEvent event) {
    // The progress bar is hidden only when checkAndShowOfflineWarning returns false.
    if (!NetworkService.getInstance().checkAndShowOfflineWarning()) {
      showProgressBar(false);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowCurrentBookingEvent(ShowCurrentBookingEvent event) {
    if (isEventForMe(event) && event.getOffstreetBooking() != null) {
      currentBookingView.setCurrentOffstreetBooking(event.getOffstreetBooking());
      currentBookingView.setVisibility(View.VISIBLE);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onParkingSpaceEvent(ParkingLocationEvent event) {
    // Type 0 shows the progress bar and re-arms the no-parking toast; type 1 hides it. The toast
    // is considered only for a type 1 event aimed at this map that has no locations, at city zoom
    // or closer, while the page is visible.
    if (event.getType() == 0) {
      showProgressBar(true);
      setNotificationShown(false);
    }
    else if (event.getType() == 1) {
      showProgressBar(false);
    }

    if (getOffstreetMap() != null && getOffstreetMap().isEventForMap(event) && event.getType() == 1 && !event.hasLocations() && getOffstreetMap().isCityOrGreaterZoomLevel() && isFragmentVisible()) {
      showNotificationForNoAvailableParkingSpaces(event.getLocationsAndClustersSize());
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMapMovedBySearchLocationEvent(MapMovedBySearchLocationEvent event) {
    hideProgressDialog();
  }

  public void onMyLocationMenuItemClick() {
    // Needs a live GoogleMap; it posts a LocalEvent with code 0 and removes the search pin.
    if (getMap() != null) {
      postEvent(new LocalEvent(this, 0));
      getOffstreetMap().hideSearchPin();
    }
  }

  public void onOpenFilterLocationsMenuItemClick() {
    showFilters(true);
  }

  @SuppressLint("ClickableViewAccessibility")
  public View.OnTouchListener onCloseFilterTouchListener() {
    // Returns false so the touch is not consumed and still reaches other views; the filter
    // selection is re-initialised and the views refreshed while the panel closes.
    return (view, event) -> {
      showFilters(false);
      filtersFragment.initFilter();
      filtersFragment.updateSelectedViews();
      return false;
    };
  }

  /**
   * Closes at most one popup per press, with the details sheet taking priority over the filters
   * panel.
   */
  private boolean closePopupsOnBackPressEvent() {
    boolean stopPropagation = false;
    if (bottomSheet.getVisibility() == View.VISIBLE && bottomSheetBehavior.getState() != STATE_HIDDEN) {
      bottomSheetBehavior.setState(STATE_HIDDEN);
      stopPropagation = true;
    }
    else if (filtersFragment.isShowing()) {
      showFilters(false);
      filtersFragment.updateSelectedViews();
      filtersFragment.initFilter();
      stopPropagation = true;
    }
    return stopPropagation;
  }

  private void hideActionButtons() {
    filterButton.hide();
    myLocationButton.hide();
    sortButton.hide();
  }

  private void showActionButtons() {
    filterButton.show();
    myLocationButton.show();
    sortButton.show();
  }

  private void showActionButtons(boolean show) {
    if (show) {
      showActionButtons();
    }
    else {
      hideActionButtons();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLocationsAndClustersEvent(LocationsAndClusters locationsAndClusters) {
    if (getOffstreetMap() != null) {
      getOffstreetMap().updateLocationsAndClustersEvent(locationsAndClusters);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGlobalSearchEvent(GlobalSearchEvent event) {
    // A pin is placed only when the search has a location, but the map always moves to the search
    // bounds.
    if (!isFragmentVisible() || getOffstreetMap() == null) {
      return;
    }
    log("onGlobalSearchEvent :: requestId: %s", event.getRequestId());
    if (event.getSearchLocation() != null) {
      getOffstreetMap().updateSearchPin(event.getSearchCenter());
    }
    getOffstreetMap().moveMap(event.getSearchBounds());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdatePinUpdateEvent(PinUpdateEvent event) {
    if (!isEventForMe(event) || getOffstreetMap() == null) {
      return;
    }
    log("target: %s", event.getTarget());
    getOffstreetMap().updateSearchPin(event.getTarget());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMapMovedEvent(MapMovedEvent event) {
    if (!isFragmentVisible() || getOffstreetMap() == null) {
      return;
    }
    zoomLevel = event.getZoomLevel();
    Log.d("zoom level updated: " + zoomLevel);
  }

  @Override
  public void onMapReady(GoogleMap map) {
    super.onMapReady(map);
    initMap();
  }

  /**
   * The dialog shown here is closed by onMapMovedBySearchLocationEvent, or by a failed type 1
   * booking event.
   */
  public void zoomMapToAddress(SearchLocation location) {
    showProgressDialog();
    getOffstreetMap().zoomMapToAddress(location);
  }

  private void setupDateTimeMenu() {
    // Each new view gets a fresh picker with default times, and the date/time menu shows its start
    // and end.
    dateTimePicker = new DateRangePickerView(getContext());
    dateTimePicker.setDefaultDateTimes();
    dateTimeMenu.setPicker(dateTimePicker);
    dateTimeMenu.updateShownTimes(dateTimePicker.getStartDateTime(), dateTimePicker.getEndDateTime());
  }

  private void initMap() {
    // Top padding is the bar's height plus both of its vertical margins plus topBarHeight, with a
    // fixed 100 at the bottom; for example, a height of 56, margins of 16 and 8 and topBarHeight
    // 72 give 152.
    isMapReady = true;
    int topPadding = floatingTopBar.getHeight();
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) floatingTopBar.getLayoutParams();
    topPadding += layoutParams.bottomMargin + layoutParams.topMargin;
    log("setting top padding to %s", topPadding);
    getOffstreetMap().setPadding(0, topPadding + topBarHeight, 0, 100);
  }

  @Override
  public void executeSearch() {
    if (getMap() == null) {
      return;
    }
    visibleRegion = getMap().getProjection().getVisibleRegion();
    bounds = visibleRegion.latLngBounds;
    mapCenter = getMap().getCameraPosition().target;
    zoomLevel = getMap().getCameraPosition().zoom;
    if (bounds != null) {
      getOffstreetMap().moveMap(bounds);
    }
  }

  public LatLngBounds getBounds() {
    return bounds;
  }

  @Override
  public void showFilterNotificationView() {
    filterButton.updateNotificationNumber();
  }

  @Override
  public void showFilterView(boolean show) {
    showFilters(show);
  }

  private void showFilters(boolean visible) {
    // Returns without showing or hiding while needsInitialization() still reports pending setup.
    if (needsInitialization()) {
      return;
    }
    if (visible) {
      filtersFragment.show();
    }
    else {
      filtersFragment.hide();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVisibleTimePickerUpdateEvent(VisibleTimePickerUpdateEvent event) {
    DateTime start = event.getStart();
    DateTime end = event.getEnd();
    log("%s - %s", start, end);
    dateTimeMenu.setPicker(dateTimePicker);
    dateTimeMenu.updateShownTimes(start, end);
    dateTimePicker.updatePickerFromHome(start, end);
    executeSearch();
  }

  public void onLaunchDateRangePicker(int type) {
    dateTimePicker.setVisibility(View.VISIBLE);
    dateTimePicker.onLaunchDateRangePicker(type);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onWindowSizeChangedEvent(WindowSizeChangedEvent event) {
    if (!isEventFromMyParent(event)) {
      return;
    }
    log();
    windowSize = event.getWindowRect();
    statusBarSize = event.getStatusBarRect();
    resetUiMeasures();
  }

  /**
   * Three cases: start a connection when neither the flag nor the helper reports one and an
   * activity exists; mark as connected and initialise when the helper already is; otherwise do
   * nothing.
   */
  public void startGoogleApi() {
    boolean isConnected = ApiClientHelper.isConnected(LocationServices.API);
    if (!isGoogleApiConnected && getActivity() != null && !isConnected) {
      ApiClientHelper.startGoogleApi(getActivity(), LocationServices.API, this);
    }
    else if (isConnected) {
      isGoogleApiConnected = true;
      checkAndInitFragments();
    }
  }

  /**
   * The connection was the last missing condition for initialisation, so setup is retried at once.
   */
  @Override
  public void onConnected(@Nullable Bundle bundle) {
    isGoogleApiConnected = true;
    log("connected");
    checkAndInitFragments();
  }

  @Override
  public void onConnectionSuspended(int i) {
    log("%s", i);
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    if (!isFragmentVisible()) {
      return;
    }
    log();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMapPopupOpenEvent(MapPopupOpenEvent event) {
    if (!isEventFromMyChild(event)) {
      return;
    }
    boolean isNew = !parkingLocationFragment.hasParkingLocation();
    if (isNew) {
      bottomSheetBehavior.setState(STATE_HIDDEN);
      bottomSheet.setVisibility(View.VISIBLE);
    }
    ParkingLocation parkingLocation = event.getParkingLocation();
    isNew = isNew ||
        !parkingLocationFragment.getParkingLocation().getId().equals(parkingLocation.getId()) ||
        bottomSheetBehavior.getState() == STATE_HIDDEN;
    if (isNew) {
      imagesView.setVisibility(View.GONE);
      imagesView.reset();
      log(parkingLocation.getId());
      parkingLocationFragment.setup(parkingLocation);
      toolbar.setTitle(parkingLocation.getAddressLine1());
      fabContainer.setVisibility(View.GONE);
      bottomSheetBehavior.setState(STATE_COLLAPSED);
      // Re-arms the one-shot full-content load that the callback fires on the next upward drag
      // from collapsed.
      bottomSheetCallback.resetContent();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMapPopupClosedEvent(MapPopupClosedEvent event) {
    if (!isEventFromMyChild(event)) {
      return;
    }
    log();
    // Hiding the sheet makes the callback clear the map selection and bring the floating buttons
    // back.
    bottomSheetBehavior.setState(STATE_HIDDEN);
  }

  public void showNotificationForNoAvailableParkingSpaces(int locationsAndClustersSize) {
    // The toast needs city zoom or closer and zero results, and either no toast shown since the
    // last type 0 event or an applied filter; with a filter applied it repeats on every empty
    // result.
    if (!getOffstreetMap().isCityOrGreaterZoomLevel() || locationsAndClustersSize != 0 || (isNotificationShown() && !filtersFragment.isFilterApplied())) {
      return;
    }
    showToast(R.string.filter_locations_no_parking_available);
    setNotificationShown(true);
  }

  public boolean isNotificationShown() {
    return isNotificationShown;
  }

  public void setNotificationShown(boolean notificationShown) {
    isNotificationShown = notificationShown;
  }

  public GoogleMap getMap() {
    // Null while there is no map fragment; otherwise whatever GoogleMap the map fragment currently
    // holds.
    return getOffstreetMap() != null ? getOffstreetMap().getGoogleMap() : null;
  }

  public OffstreetMapFragment getOffstreetMap() {
    return mapFragment;
  }

  private void checkAndInitFragments() {
    if (needsInitialization()) {
      initFragments();
    }
  }

  private void updateAvailableParkingLocations() {
    // Reloads only when the map fragment reports ready and the network is online and usable.
    if (mapFragment != null && mapFragment.isReady() && NetworkService.getInstance().isOnlineAndUsable()) {
      getOffstreetMap().reload();
    }
  }

  private void checkAndUpdateDateTime() {
    // Once the stored start time has passed, the picker is re-initialised, its shown times
    // refreshed and the search re-run.
    if (needsDateTimePickerUpdate()) {
      log();
      dateTimePicker.initDateTimes();
      dateTimePicker.updateShownTimes();
      executeSearch();
    }
  }

  private boolean needsDateTimePickerUpdate() {
    // plus(7) on a Joda DateTime adds 7 milliseconds, so this is true once the start is more than
    // 7 ms behind belbetiaNow; a null start never triggers an update.
    return dateTimePicker.getStartDateTime() != null && dateTimePicker.getStartDateTime().plus(7).isBefore(TimeUtils.belbetiaNow());
  }

  private void savePreferences() {
    dateTimePicker.savePreferences();

    if (getMap() != null) {
      AppSettings.getInstance().getMapSettings().saveCameraPosition(getMap().getCameraPosition());
    }
  }

  private boolean needsInitialization() {
    // All five must hold: not yet initialised, API connected, fragment attached, no map fragment
    // and page visible.
    return !isInitialized && isGoogleApiConnected && isFragmentAttached() && mapFragment == null && isFragmentVisible();
  }

  private AppSettings getAppSettings() {
    return SystemService.getInstance().getAppSettings();
  }

  /**
   * The sort and filter buttons do nothing until their child fragments exist, and the filter badge
   * is refreshed both on setup and after each open.
   */
  private void initActionButtons() {
    // floating menu
    sortButton.setOnClickListener(v -> {
      if (locationListFragment == null) {
        return;
      }
      locationListFragment.show();
    });
    myLocationButton.setOnClickListener(v -> {
      onMyLocationMenuItemClick();
    });
    showFilterNotificationView();
    filterButton.setOnClickListener(v -> {
      if (filtersFragment == null) {
        return;
      }
      onOpenFilterLocationsMenuItemClick();
      showFilterNotificationView();
    });
  }

  private void showProgressBar(boolean show) {
    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  private void initFragments() {
    // Bails out when already initialised, detached from the activity, or before the views are
    // bound, leaving a later trigger to retry.
    boolean dieAndRetry = isInitialized || getActivity() == null || bottomSheet == null || toolbar == null;
    log(!dieAndRetry);
    if (dieAndRetry) {
      return;
    }
    isInitialized = true;
    // The activity's support FragmentManager is used both to find restored children and to start
    // new ones.
    FragmentManager childFragmentManager = getActivity().getSupportFragmentManager();

    // On reinstatement, existing children are adopted by view id or by class-name tag before
    // anything is created, so restored instances are not duplicated.
    if (isReinstated()) {
      log("REINSTATING");
      initAttachedFragment(childFragmentManager.findFragmentById(R.id.offstreet_map_fragment));
      initAttachedFragment(childFragmentManager.findFragmentByTag(LocationListFragment.class.getSimpleName()));
      initAttachedFragment(childFragmentManager.findFragmentByTag(FiltersFragment.class.getSimpleName()));
      initAttachedFragment(childFragmentManager.findFragmentById(R.id.location_details_wrapper));
    }

    if (mapFragment == null) {
      mapFragment = new OffstreetMapFragment();
      mapFragment.setCustomParent(this).attachMapReadyCallback(this).startLifecycle(childFragmentManager, Integer.valueOf(R.id.offstreet_map_fragment));
    }

    if (locationListFragment == null) {
      locationListFragment = new LocationListFragment();
      locationListFragment.setCustomParent(this).startLifecycle(childFragmentManager);
    }

    if (filtersFragment == null) {
      filtersFragment = new FiltersFragment();
      filtersFragment.attachMapFilterLocationListener(this).setCustomParent(this).startLifecycle(childFragmentManager);
    }

    if (parkingLocationFragment == null) {
      parkingLocationFragment = new ParkingLocationFragment();
      parkingLocationFragment.setUiMode(1).setCustomParent(this).startLifecycle(childFragmentManager, 1, R.id.location_details_wrapper);
    }

    // The reveal listener runs once per opened location, on the first upward movement from
    // collapsed, and loads the image group and the complete details content.
    bottomSheetCallback = new BottomSheetCallback();
    bottomSheetBehavior = BottomSheetBehaviorLikeGoogleMap.from(bottomSheet);
    bottomSheetBehavior.setHideable(true);
    bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
    bottomSheetCallback.setListener(() -> {
      imagesView.setGroup(parkingLocationFragment.getGroup());
      parkingLocationFragment.loadCompleteContent();
    });
    // The toolbar is moved up by its own measured height and then made INVISIBLE rather than GONE,
    // so it keeps its layout size and can be slid down by the sheet callback.
    toolbar.setVisibility(View.VISIBLE);
    toolbar.setY(-toolbar.getMeasuredHeight());
    resetUiMeasures();
    imagesView.setVisibility(View.GONE);
    // Starting collapsed, before any location is set, drives the callback once so its flags and
    // button visibility are initialised.
    bottomSheetBehavior.setState(STATE_COLLAPSED);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
    toolbar.setVisibility(View.INVISIBLE);
    toolbar.setNavigationOnClickListener(v -> {
      onBackPressed();
    });
  }

  /**
   * The sheet's height is the window height minus the toolbar's measured height; for example, a
   * window of 1920 and a toolbar of 168 give 1752. The details wrapper gets the same difference as
   * its minimum, using the toolbar's laid-out height.
   */
  private void resetUiMeasures() {
    log();
    if (locationDetailsWrapper != null && windowSize != null) {
      locationDetailsWrapper.setMinimumHeight(windowSize.height() - toolbar.getHeight());
    }
    if (bottomSheet != null && windowSize != null) {
      CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
      layoutParams.height = windowSize.height() - toolbar.getMeasuredHeight();
      bottomSheet.setLayoutParams(layoutParams);
    }
  }

  private GoogleMap getGoogleMap() {
    return getOffstreetMap().getGoogleMap();
  }

  /**
   * Turns every map gesture on or off; it needs both the map fragment and its GoogleMap to exist.
   */
  private void disableMap(boolean disable) {
    mapDisabled = disable;
    getGoogleMap().getUiSettings().setAllGesturesEnabled(!disable);
  }

  private interface BottomSheetContentRevealedListener {

    void onCompleteContentRevealed();
  }

  /**
   * Keeps the sheet's latest state, offset and drag direction, and recomputes every dependent view
   * after each state change and each slide.
   */
  private class BottomSheetCallback extends BottomSheetBehaviorLikeGoogleMap.BottomSheetCallback {

    /**
     * Measured from the floating top bar on the first calculation and reused after that.
     */
    private Integer searchMarginTop;
    private Integer searchHeight;
    private Integer state;
    private Float slideOffset;
    /**
     * directionUp is true for upward or unchanged movement; firstTimeCollapsed keeps the images
     * hidden until the sheet has been collapsed once; lastCompleteState records only settled
     * states, never dragging or settling.
     */
    private boolean directionUp = true;
    private boolean firstTimeCollapsed = false;
    private BottomSheetContentRevealedListener listener;
    private boolean completeContentRevealed = false;
    private Integer lastCompleteState = STATE_HIDDEN;

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
      // The state is stored and the layout recomputed before the per-state work, so the posted
      // event already carries the new state.
      state = newState;
      calculateAndUpdateUi();
      switch (newState) {
        // Scrolling is locked so drags move the sheet rather than its content; the map regains its
        // gestures and the buttons and images are hidden.
        case STATE_COLLAPSED:
          lastCompleteState = newState;
          firstTimeCollapsed = true;
          log("bottomsheet-%s (%s)", "STATE_COLLAPSED", slideOffset);
          bottomSheet.scrollTo(0, 0);
          ((LockableScrollView) bottomSheet).setScrollLock(true);
          System.gc();
          fabContainer.setVisibility(View.GONE);
          imagesView.setVisibility(View.GONE);
          disableMap(false);
          break;
        // Content scrolling is unlocked from the top, and map gestures stay off while the sheet
        // covers the map.
        case STATE_EXPANDED:
          lastCompleteState = newState;
          log("bottomsheet-%s (%s)", "STATE_EXPANDED", slideOffset);
          fabContainer.setVisibility(View.GONE);
          ((LockableScrollView) bottomSheet).setScrollLock(false);
          bottomSheet.scrollTo(0, 0);
          disableMap(true);
          System.gc();
          break;
        // The buttons return, the images are cleared and the map's selection is removed.
        case STATE_HIDDEN:
          lastCompleteState = newState;
          log("bottomsheet-%s (%s)", "STATE_HIDDEN", slideOffset);
          disableMap(false);
          fabContainer.setVisibility(View.VISIBLE);
          imagesView.setVisibility(View.GONE);
          imagesView.reset();
          getOffstreetMap().clearSelection();
          System.gc();
          break;
        case STATE_DRAGGING:
          log("bottomsheet-%s (%s)", "STATE_DRAGGING", slideOffset);
          break;
        // The map stays locked and the buttons stay hidden while the sheet rests at the anchor
        // point.
        case STATE_ANCHOR_POINT:
          lastCompleteState = newState;
          log("bottomsheet-%s (%s)", "STATE_ANCHOR_POINT", slideOffset);
          disableMap(true);
          fabContainer.setVisibility(View.GONE);
          System.gc();
          break;
        default:
          log("bottomsheet-%s (%s)", "STATE_SETTLING", slideOffset);
          break;
      }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
      if (this.slideOffset == null) {
        directionUp = slideOffset > 0;
      }
      else {
        directionUp = this.slideOffset <= slideOffset;
      }
      this.slideOffset = slideOffset;
      calculateAndUpdateUi();
    }

    public void resetContent() {
      completeContentRevealed = false;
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

    public BottomSheetContentRevealedListener getListener() {
      return listener;
    }

    public void setListener(BottomSheetContentRevealedListener listener) {
      this.listener = listener;
    }

    /**
     * hide is 1 minus the sheet top's distance below the anchor divided by the anchor-to-collapsed
     * range: 0 when collapsed, 1 at the anchor, above 1 higher up, below 0 when hiding. For
     * example, anchor 600, maximum offset 1500 and top 1050 give 1 - 450/900 = 0.5.
     */
    private void calculateAndUpdateUi() {
      int anchorPoint = bottomSheetBehavior.getAnchorPoint();
      Integer maxOffsetRange = bottomSheetBehavior.getMaxOffset() - anchorPoint;
      Integer currentOffset = bottomSheet.getTop() - bottomSheetBehavior.getAnchorPoint();

      Double hide = 1 - (double) currentOffset / maxOffsetRange;
      if (searchMarginTop == null || searchHeight == null) {
        searchHeight = floatingTopBar.getMeasuredHeight();
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) floatingTopBar.getLayoutParams();
        searchMarginTop = layoutParams.topMargin;
      }
      int padding = 0;
      // Between collapsed and anchor the search bar slides up in proportion; with height 120,
      // margin 40 and hide 0.5, maxY is 160, currentY is 40, so it sits at -40 and the padding is
      // 120.
      if (hide <= 1 && hide >= 0) {
        float maxY = (float) (searchHeight + searchMarginTop);
        Float currentY = hide.floatValue() * maxY - searchMarginTop;
        floatingTopBar.setY(-currentY);
        floatingTopBar.setVisibility(maxY <= currentY ? View.GONE : View.VISIBLE);
        padding = (int) ((-currentY) + maxY);
      }
      // This reduces to sheet top minus hide times anchor, so top 1050, hide 0.5 and anchor 600
      // give 750. The images stay hidden until a slide offset exists and the sheet has been
      // collapsed once, and move only while the value is not negative.
      float imageViewY = -hide.floatValue() * (float) anchorPoint + (float) anchorPoint + (float) currentOffset;
      if (slideOffset == null || !firstTimeCollapsed) {
        imagesView.setVisibility(View.GONE);
      }
      else if (imageViewY >= 0) {
        imagesView.setY(imageViewY);
        imagesView.setVisibility(View.VISIBLE);
      }
      dragIcon.setVisibility(imageViewY > 0 ? View.VISIBLE : View.INVISIBLE);
      // Above the anchor the toolbar slides over the last topBarHeight pixels; at the expanded top
      // it sits at 0 and is visible, and 36 px below it with topBarHeight 72 it sits at -36. While
      // topBarHeight is 0 the ratio falls outside 0..1, so the toolbar is left as it is.
      if (hide > 1) {
        Double offset = 1 - (double) (bottomSheetBehavior.getMinOffset() + topBarHeight - bottomSheet.getTop()) / topBarHeight;
        if (offset <= 1 && offset >= 0) {
          Float currentY = topBarHeight * offset.floatValue();
          toolbar.setY(-currentY);
          toolbar.setVisibility(topBarHeight <= currentY ? View.INVISIBLE : View.VISIBLE);
          padding = (int) ((-currentY) - currentY);
        }
      }
      else {
        toolbar.setY(-topBarHeight);
        toolbar.setVisibility(View.INVISIBLE);
      }
      // Map padding changes only at or below the collapsed position; there hide is at most 0, so
      // the top padding is the bar's height plus twice its margin at exactly collapsed and 0 below
      // it, and the bottom padding is the visible part of the sheet.
      if (isMapReady && hide <= 0) {
        getOffstreetMap().setPaddingTop(padding);
        int paddingBottom = windowSize.bottom - bottomSheet.getTop();
        getOffstreetMap().setPaddingBottom(paddingBottom);
      }
      // Fires the reveal listener once after a collapse when movement turns upward; resetContent
      // re-arms it for the next location.
      if (getLastCompleteState() == STATE_COLLAPSED && isDirectionUp() && !completeContentRevealed) {
        completeContentRevealed = true;
        if (listener != null) {
          listener.onCompleteContentRevealed();
        }
      }
      OffstreetFragment offstreetFragment = OffstreetFragment.this;

      // Every state change and slide rebroadcasts the full sheet geometry, so other components can
      // follow the sheet without their own callback.
      postEvent(new BottomSheetEvent(offstreetFragment).setPeek(bottomSheetBehavior.getPeekHeight()).setAnchorPoint(bottomSheetBehavior.getAnchorPoint()).setState(state).setSlideOffset(slideOffset).setHideOffset(hide).setDirectionUp(directionUp).setCurrentTop(bottomSheet.getTop()).setCollapsedTop(bottomSheetBehavior.getMaxOffset()).setExpandedTop(bottomSheetBehavior.getMinOffset()).setScrollVelocity(bottomSheetBehavior.getScrollVelocity()));
    }
  }
}
