/*
 * Map fragment for on-street parking that shows one movable pin, whose icon reflects a zone state,
 * and reports camera changes. Once the base class delivers the map, init sets UI options and the
 * location layer. Each camera idle records zoom and bounds and posts a CameraChangeEvent.
 * zoomMapToAddress resolves an address to bounds on a worker thread, then moves the camera on the
 * UI thread and posts a MapMovedBySearchLocationEvent. getPin creates the pin on first use, sets
 * its icon from currentZoneState and installs the marker click listener, so pin methods need the
 * map ready.
 */
package com.belbetia.belbetia_app.ui.home.fragments.onstreet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.home.common.CameraChangeEvent;
import com.belbetia.belbetia_app.event.permission.PermissionResponseEvent;
import com.belbetia.belbetia_app.model.SearchLocation;
import com.belbetia.belbetia_app.ui.common.fragments.BaseMapFragment;
import com.belbetia.belbetia_service.event.MapMovedBySearchLocationEvent;
import com.belbetia.belbetia_service.system.SystemService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnstreetMapFragment extends BaseMapFragment {

    // States
    public static final int ZONE_NONE = 0;
    /**
     * Zone state values accepted wherever ZoneState is used. getStateIcon maps each one to an
     * icon, and any other value falls back to the grey icon.
     */
    public static final int ZONE_VIEWED = 1;
    public static final int ZONE_LOCKED = 2;

    /**
     * Marks int parameters that hold a zone state. With source retention it is dropped at compile
     * time and enforces nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ZoneState {}

    /**
     * The single pin. getPin creates it on first access and reuses it afterwards; clearing it only
     * hides it.
     */
    private Marker pin;
    private ClusterManager<ClusterItem> pinManager;

    // States - Pins
    private BitmapDescriptor greyPin;
    private BitmapDescriptor greenPin;
    private BitmapDescriptor blackPin;
    /**
     * Last applied state. It is reapplied when the pin is created and when updatePin moves it, so
     * the icon stays consistent.
     */
    private int currentZoneState = ZONE_NONE;

    // Camera state
    private LatLngBounds bounds;
    /**
     * Refreshed on every camera idle. bounds is first set in init so getBounds has a value before
     * the camera ever moves.
     */
    private float currentZoomLevel;

  public OnstreetMapFragment() {
    log("OnstreetMapFragment :: construct");
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
  }

  @Override
  public void onMapReady(GoogleMap map) {
    super.onMapReady(map);
    // init touches the map, so it runs only after the base class has handled map readiness.
    init();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

    @Override
    public void onDestroy() {
        destroy();
        super.onDestroy();
    }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    log("onCreateView");
    return super.onCreateView(inflater, container, savedInstanceState);
  }

    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }

  @Override
  public void onCameraMoveStarted(int reason, CameraPosition position) {
    super.onCameraMoveStarted(reason, position);
  }

  @Override
  public void onCameraIdle(CameraPosition position) {
    super.onCameraIdle(position);
    currentZoomLevel = position.zoom;
    // These bounds are what getBounds returns and what zoomMapToAddress captures at call time.
    bounds = map.getProjection().getVisibleRegion().latLngBounds;

    // The event names the parent fragment as its source when there is one, and this fragment
    // otherwise, so listeners can tell which screen's map moved.
    Fragment parentFragment = getMyParentFragment();
    if(parentFragment==null) {
      parentFragment = this;
    }
    postEvent(new CameraChangeEvent(parentFragment, position, bounds));
  }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionResponseEvent(PermissionResponseEvent event) {
        // Reacts only to a grant for request code 0, the code init passes to requestPermissions.
        // The map check covers a response that arrives before the map is ready.
        if (event.getEvent() == 0 && event.isGranted()) {
          if(map != null) {
              log("Setting my location enabled to map");
              map.setMyLocationEnabled(true);
          }
        }
    }

    //============================================================================================
    //
    // Public Fragment Methods
    //
    //============================================================================================

    public OnstreetMapFragment zoomMapToAddress(SearchLocation searchLocation) {
        // Capture the bounds at the time of the call
        LatLngBounds currentBounds = getBounds();
        // Geocoding runs on a new thread so the lookup does not block the UI. The method returns
        // at once, and the outcome arrives only as a MapMovedBySearchLocationEvent. currentBounds
        // is read before the thread starts, so it reflects the view at call time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = searchLocation.getAddressLine1();

                // Nothing to geocode without an address
                if (address == null) {
                    // With no address the camera is not moved. The event carries a null address
                    // and the captured bounds.
                    getEventBus().post(new MapMovedBySearchLocationEvent(OnstreetMapFragment.this, searchLocation, null, currentBounds));
                    return;
                }

                LatLngBounds bounds;
                SystemService systemService = SystemService.getInstance();

                // We will use the provided bounds if available
                if (searchLocation.getBounds() != null)
                    bounds = searchLocation.getBounds();
                else
                    bounds = systemService.getGoogleMapsApi().geocodeAddressForBounds(address, null);

                // When bounds are found, the map is moved and the search location is updated on
                // the UI thread. The location's position becomes the centre of those bounds.
                if (bounds != null) {
                    // Copied into an effectively final local so the inner Runnable can capture it.
                    LatLngBounds capturedBounds = bounds;
                    systemService.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchLocation.setLatLng(capturedBounds.getCenter());
                            // Padding 0 fits the bounds to the map edges.
                            moveMap(CameraUpdateFactory.newLatLngBounds(capturedBounds, 0));
                            getEventBus().post(new MapMovedBySearchLocationEvent(OnstreetMapFragment.this, searchLocation, address, capturedBounds));
                        }
                    });
                } else {
                    // If geocoding yields nothing, the camera stays put and the event carries the
                    // address with the bounds captured at call time. This post is made from the
                    // worker thread.
                    getEventBus().post(new MapMovedBySearchLocationEvent(OnstreetMapFragment.this, searchLocation, address, currentBounds));
                    log("GoogleMapsApi().geocodeAddressForBounds returned null for %s", address);
                }
            }
        }).start();
        return this;
    }

    /**
     * Moves and shows the pin, then records the state and sets its icon.
     */
    public OnstreetMapFragment showPin(LatLng latLng, @ZoneState int state){
        showPin(latLng);
        updateCurrentZoneState(state);
        return this;
    }

    public OnstreetMapFragment showPin(LatLng latLng){
        getPin().setPosition(latLng);
        getPin().setVisible(true);
        return this;
    }

    /**
     * A null position hides the pin but keeps the pin and its state. A non-null one moves and
     * shows the pin and reapplies the last state's icon.
     */
    public OnstreetMapFragment updatePin(LatLng latLng) {
        log("onUpdatePinUpdateEvent: %s", latLng == null ? "Removing pin" : "Adding pin to " + latLng);
        if (latLng != null) {
            getPin().setPosition(latLng);
            getPin().setVisible(true);
            updateCurrentZoneState(currentZoneState);
        }
        else
            getPin().setVisible(false);
        return this;
    }

    //============================================================================================
    //
    // Support Methods
    //
    //============================================================================================

    public void updateCurrentZoneState(@ZoneState int state) {
        currentZoneState = state;
        // getPin may create the pin here, and pin creation itself calls this method. The field is
        // assigned before that call, so the nested call finds the pin and does not recurse again.
        getPin().setIcon(getStateIcon(state));
    }

    @SuppressLint("MissingPermission")
    private void init() {
        log("init");
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);

        setDefaultZoomLevel(18.5f);
        // Read right after setup so getBounds is not null before the first camera idle.
        bounds = map.getProjection().getVisibleRegion().latLngBounds;

        // If permission 0 is already granted the location layer is enabled now. Otherwise it is
        // requested, and onPermissionResponseEvent enables the layer on a grant.
        if (isPermissionGranted(0)) {
            map.setMyLocationEnabled(true);
        }
        else {
            requestPermissions(0);
        }
  }

  private void destroy() {
    log("destroy");
    pinManager = null;
  }

  private Marker getPin(){
      if (this.pin == null) {
          // The new pin starts at the current camera target.
          this.pin = map.addMarker(new MarkerOptions()
                  .position(map.getCameraPosition().target));
          updateCurrentZoneState(currentZoneState); // Update current zone state
          // The click listener is installed once, together with pin creation.
          initPinClick(pin);
      }
      return this.pin;
  }

  private void initPinClick(Marker pin){
      // Set marker click listener to handle onMarkerClick event
      map.setOnMarkerClickListener(marker -> {
          // Clicks on the pin itself are consumed
          if (marker.getId().equals(pin.getId())) {
              return true;
          }

          return pinManager.onMarkerClick(marker);
      });
  }

  private BitmapDescriptor getStateIcon(@ZoneState int state) {
      BitmapDescriptor pin;
      switch (state) {

          // Each icon is decoded from its drawable on first need and cached in its field for later
          // calls.
          case ZONE_VIEWED:
              if (greenPin == null)
                  greenPin = BitmapDescriptorFactory.fromResource(R.drawable.ic_street_parking_pin_blue);
              pin = greenPin;
              break;

          case ZONE_LOCKED:
              if (blackPin == null)
                  blackPin = BitmapDescriptorFactory.fromResource(R.drawable.ic_street_parking_pin_black);
              pin = blackPin;
              break;

          case ZONE_NONE:
          default:
              if (greyPin == null)
                  greyPin = BitmapDescriptorFactory.fromResource(R.drawable.ic_street_parking_pin_grey);
              pin = greyPin;
              break;
      }
      return pin;
  }
}
