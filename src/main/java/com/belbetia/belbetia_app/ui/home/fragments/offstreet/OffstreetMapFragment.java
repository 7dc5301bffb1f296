/*
 * Shows off-street parking locations as pins on a Google map, keeps a single selected pin, and
 * reports map actions through the event bus. The fragment sets up the map in onMapReady through
 * init, which builds MapPinManager. MapPinManager is both the cluster renderer and the click
 * listener, and it drives a PinClusterManager that holds the items. Data comes in through
 * updateLocationsAndClustersEvent, which hands the items to the manager and re-clusters. Camera
 * idles, popup open and close, long presses and search moves go out as events. The search pin is a
 * plain marker kept outside the clustering, and the public update methods rely on the map and
 * manager set up in onMapReady.
 */
package com.belbetia.belbetia_app.ui.home.fragments.offstreet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.home.common.CameraChangeEvent;
import com.belbetia.belbetia_app.event.home.common.MapLongPressEvent;
import com.belbetia.belbetia_app.event.home.common.MapPopupClosedEvent;
import com.belbetia.belbetia_app.event.home.common.MapPopupOpenEvent;
import com.belbetia.belbetia_app.event.permission.PermissionResponseEvent;
import com.belbetia.belbetia_app.model.SearchLocation;
import com.belbetia.belbetia_app.model.offstreet.Cluster;
import com.belbetia.belbetia_app.model.offstreet.LocationsAndClusters;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.ui.common.fragments.BaseMapFragment;
import com.belbetia.belbetia_app.utils.TextHelper;
import com.belbetia.belbetia_app.utils.map.CustomClusterAlgorithm;
import com.belbetia.belbetia_app.utils.map.MapHelper;
import com.belbetia.belbetia_service.event.MapMovedBySearchLocationEvent;
import com.belbetia.belbetia_service.event.ParkingLocationEvent;
import com.belbetia.belbetia_service.parking.OffstreetParkingService;
import com.belbetia.belbetia_service.system.SystemService;
import com.shamanland.fonticon.FontIconTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OffstreetMapFragment extends BaseMapFragment {

    /**
     * Request code given to isPermissionGranted and requestPermissions in init, and matched in
     * onPermissionResponseEvent, which turns on the my-location layer once the permission is
     * granted.
     */
    public static final int BLANKO = 0;
    public static final int NON_BOOKABLE = 1;

    /**
     * Screen distance below which two pins count as overlapping, used by isOverLapping and
     * getAlternativeMarker; pins 10 px apart overlap, while pins 15 px apart do not, because the
     * test is strictly less than.
     */
    private static final int OVERLAPPING_MARKER_THRESHOLD_PIXELS = 15;

    /**
     * Visible region, taken in init and refreshed on every camera idle; it stays null until the
     * map is ready and is what getBounds returns.
     */
    private LatLngBounds bounds;

    /**
     * One marker reused for every search or long-press position; it is created hidden on first use
     * and is never added to the cluster manager, so the marker click listener handles it
     * separately.
     */
    private Marker searchPin;

    private MapPinManager mapPinManager;

    /**
     * clusterText and clusterImage live inside the view given to availableClusterIconGenerator, so
     * changing them changes the next icon it makes.
     */
    private TextView clusterText;
    private ImageView clusterImage;
    private IconGenerator availableClusterIconGenerator;

    /**
     * Kept from onCreateView and used later to inflate marker and cluster icon layouts, so icons
     * can only be built after the view exists.
     */
    private LayoutInflater inflater;

    /**
     * Created on the first non-bookable icon and reused for all later ones, so the dimension
     * lookup happens only once.
     */
    private ViewGroup.LayoutParams nonBookableLayoutParams;

    public OffstreetMapFragment() {
        super();
        log("construct");
    }

    // -------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // init works on the map field and its projection, so it runs after the base class has
        // handled the ready map.
        super.onMapReady(googleMap);
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Unregisters and drops the pin manager before the base teardown; because init only builds
        // a manager when the field is null, a later onMapReady would create a fresh one.
        destroy();
        super.onDestroy();
    }
    
    // -------------------------------------------------------------------------

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        log();
        // Stored for icon inflation, which happens later while markers render.
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // -------------------------------------------------------------------------

    @Override
    public LatLngBounds getBounds() {
        return bounds;
    }

    // -------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionResponseEvent(final PermissionResponseEvent event) {
        // Only granted responses to the BLANKO request enable the location layer, and only if the
        // map has already arrived; otherwise init handles it when the map is ready.
        if (event.getEvent() == BLANKO && event.isGranted()) {
            if (map != null) {
                log("Setting my location enabled to map");
                map.setMyLocationEnabled(true);
            }
        }
    }

    // -------------------------------------------------------------------------
    // --- Event handling --------------------------------------------------

    @Override
    public void onCameraIdle(final CameraPosition position) {
        super.onCameraIdle(position);
        // The bounds are read from the projection after the camera settles, so getBounds and the
        // posted event describe the area now on screen.
        bounds = map.getProjection().getVisibleRegion().latLngBounds;
        // The event names the parent fragment as its source when there is one, and this fragment
        // otherwise.
        Fragment parent = getMyParentFragment();
        if (parent == null) {
            parent = this;
        }
        postEvent(new CameraChangeEvent(parent, position, bounds));
    }

    public OffstreetMapFragment clearSelection() {
        log();
        // Restores the selected pin's normal icon and then re-clusters so the markers render again
        // without a selection.
        mapPinManager.resetSelection();
        mapPinManager.update();
        return this;
    }

    public OffstreetMapFragment updateLocationsAndClustersEvent(final LocationsAndClusters locationsAndClusters) {
        log();
        // An empty payload removes every pin first. If shouldZoomOut also holds, the camera zooms
        // out one level instead of redrawing pins, and the camera idle that follows posts a new
        // CameraChangeEvent. Otherwise the received items replace the current ones.
        if (locationsAndClusters.isEmpty()) {
            removeAllMarkers();
        }
        if (!shouldZoomOut(locationsAndClusters.isEmpty())) {
            updatePins(locationsAndClusters);
        } else {
            map.animateCamera(CameraUpdateFactory.zoomOut());
        }
        return this;
    }

    public OffstreetMapFragment zoomMapToAddress(final SearchLocation searchLocation) {
        // The bounds are captured before the thread starts, so every fallback event reports the
        // view as it was at call time.
        LatLngBounds currentBounds = getBounds();
        informMapPopupClosed();
        // Runs on a new thread so that a geocoding lookup does not block the UI thread; map
        // changes are posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = searchLocation.getAddressLine1();
                // With no address, nothing is looked up and the map does not move; the event
                // carries a null address and the bounds from before the call.
                if (address == null) {
                    getEventBus().post(new MapMovedBySearchLocationEvent(OffstreetMapFragment.this, searchLocation, null, currentBounds));
                } else {
                    SystemService service = SystemService.getInstance();
                    // Bounds already carried by the search location are used directly; the address
                    // is geocoded only when they are missing.
                    LatLngBounds bounds = searchLocation.getBounds() != null ?
                            searchLocation.getBounds() :
                            service.getGoogleMapsApi().geocodeAddressForBounds(address, null);
                    if (bounds != null) {
                        // Copied into a local that is never reassigned so the inner Runnable can
                        // capture it.
                        LatLngBounds latLngBounds = bounds; // To be able to reference in UI thread
                        service.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The centre is stored on the search location before the event is
                                // posted, so subscribers see it. The map is then moved with no
                                // padding, and finally the search pin is placed, which also resets
                                // the parking pins.
                                searchLocation.setLatLng(latLngBounds.getCenter());
                                moveMap(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
                                getEventBus().post(new MapMovedBySearchLocationEvent(OffstreetMapFragment.this, searchLocation, address, latLngBounds));
                                updateSearchPin(latLngBounds.getCenter());
                            }
                        });
                    } else {
                        // When geocoding finds nothing, the event still goes out with the address
                        // and the bounds from before the call, and the map stays where it is.
                        getEventBus().post(new MapMovedBySearchLocationEvent(OffstreetMapFragment.this, searchLocation, address, currentBounds));
                        log("GoogleMapsApi().geocodeAddressForBounds returned null for %s", address);
                    }
                }
            }
        }).start();
        return this;
    }

    public OffstreetMapFragment hideSearchPin() {
        return updateSearchPin(null);
    }

    public OffstreetMapFragment updateSearchPin(final LatLng latLng) {
        // Creates the marker on first use, so this also works before any search has happened.
        initSearchPin();
        log("onUpdatePinUpdateEvent: %s", (latLng == null ? "Removing pin" : ("Adding pin to " + latLng)));
        // Showing the pin closes any popup, and mapPinManager.reset clears the selection and every
        // parking pin until the next data update arrives.
        if (latLng != null) {
            informMapPopupClosed();
            mapPinManager.reset();
            searchPin.setPosition(latLng);
            searchPin.setVisible(true);
        } else {
            searchPin.setVisible(false);
        }
        return this;
    }

    public OffstreetMapFragment updateZoomLevel(final float zoomLevel) {
        // The zoom level is only stored; the null check covers calls made before the map is ready.
        if (mapPinManager != null) {
            mapPinManager.updateZoomLevel(zoomLevel);
        }
        return this;
    }
    
    // -------------------------------------------------------------------------
    
    public boolean shouldZoomOut(final boolean noLocationsReceived) {
        // Zooms out only when nothing was received and the map is not past city zoom level; a
        // non-empty payload never triggers a zoom out.
        return noLocationsReceived && (! isGratertThanCityZoomLevel());
    }
    
    // -------------------------------------------------------------------------

    @Override
    public boolean isReady() {
        return map != null;
    }

    // -------------------------------------------------------------------------

    public boolean isEventForMap(final ParkingLocationEvent event) {
        // Only events of type 1 concern this map.
        return event.getType() == 1;
    }

    // -------------------------------------------------------------------------
    // --- Initialization --------------------------------------------------
    // -------------------------------------------------------------------------

    @SuppressLint("MissingPermission")
    private void init() {
        log("init");
        // Normal tiles, with the built-in zoom, my-location and toolbar controls turned off.
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        // Seeds bounds so getBounds has a value before the first camera idle.
        bounds = map.getProjection().getVisibleRegion().latLngBounds;
        // The manager is built once and reused on later onMapReady calls unless destroy has
        // cleared it.
        if (mapPinManager == null) {
            initClusterManager(map);
        }
        initAvailableClusterIcon();
        initSearchPin();
        // The my-location layer needs location permission. Without it a request is made, and
        // onPermissionResponseEvent enables the layer if the user grants it.
        if (isPermissionGranted(BLANKO)) {
            map.setMyLocationEnabled(true);
        } else {
            requestPermissions(BLANKO);
        }
    }

    // -------------------------------------------------------------------------

    private void destroy() {
        log("destroy");
        if (mapPinManager != null) {
            getEventBus().unregister(mapPinManager);
            mapPinManager = null;
        }
    }

    private void updatePins(final LocationsAndClusters locationsAndClusters) {
        // Clusters and locations are handed over in that order, and update then re-runs clustering
        // so the renderer draws the items it holds.
        mapPinManager.setClusters(locationsAndClusters.getParkingSpaceClusters());
        mapPinManager.setLocations(locationsAndClusters.getParkingLocations());
        mapPinManager.update();
    }

    private void informMapPopupClosed() {
        log();
        // Subscribers use this event to hide any popup tied to a selected pin.
        postEvent(new MapPopupClosedEvent(this));
    }

    private void initSearchPin() {
        if (searchPin == null) {
            // Placed at the current camera target only because a marker needs a position; the
            // position is overwritten whenever the pin is shown.
            searchPin = map.addMarker(new MarkerOptions().position(map.getCameraPosition().target));
            searchPin.setVisible(false);
        }
    }

    private void initAvailableClusterIcon() {

        // The generator draws the inflated cluster layout with no background; setIcon for clusters
        // puts the cluster image in as background for each icon and then removes it again.
        availableClusterIconGenerator = new IconGenerator(getContext());
        View clusterView = inflater.inflate(R.layout.map_cluster_icon_layout, null);
        clusterText = (TextView) clusterView.findViewById(R.id.text);
        clusterText.setTypeface(TextHelper.getRegularFont());
        clusterImage = (ImageView) clusterView.findViewById(R.id.image);
        clusterImage.setImageResource(R.drawable.ic_cluster);
        availableClusterIconGenerator.setContentView(clusterView);
        availableClusterIconGenerator.setBackground(null);
    }

    private void zoomIn(final LatLng latLng) {
        // Two zoom levels in one step, centred on the tapped pin; at zoom 14 the camera moves to
        // 16.
        float zoomLevel = map.getCameraPosition().zoom + 2; // Zoom in 2 levels in one go.
        log("%s (zoom: %s)", latLng, zoomLevel);
        moveMap(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
    }

    // -------------------------------------------------------------------------
    // --- Clusters --------------------------------------------------------
    // -------------------------------------------------------------------------

    private void initClusterManager(final GoogleMap map) {
        mapPinManager = new MapPinManager(getContext(), map);
    }

    private void removeAllMarkers() {
        // reset clears the selection, closes the popup, removes every item and re-clusters, so the
        // map is left with no parking pins.
        mapPinManager.reset();
    }

    private void addClusters(final Collection<Cluster> clusters) {
        mapPinManager.setClusters(clusters);
    }

    private boolean isActivePin(final ParkingLocation location) {
        // Available or possibly available locations get the blue icon and the "active" cache key;
        // all others get grey.
        return location.isAvailable() || location.isPotentiallyAvailable();
    }

    // -------------------------------------------------------------------------

    @Retention(RetentionPolicy.SOURCE)
    public @interface PinProvider {
    }

    // -------------------------------------------------------------------------

    private class MapPinManager extends DefaultClusterRenderer<ClusterItem>
            implements ClusterManager.OnClusterItemClickListener<ClusterItem>,
            GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener{

        /**
         * Library clusters with at least this many items are recorded in clusterMap; shouldZoomIn
         * needs MIN_CLUSTER_SIZE - 1 (that is 2) other overlapping items.
         */
        private static final int MIN_CLUSTER_SIZE = 3;
        /**
         * Title, that is the location id, of the selected marker; null means nothing is selected.
         */
        private String selectedSpot;
        /**
         * Copy of selectedSpot taken at each setLocations, so the renderer can reopen the info
         * window when that pin is drawn again.
         */
        private String reselection;
        private Marker selectedMarker;
        /**
         * Icon cache keyed by getTypeIconListKey, so each mix of state, type and selection is
         * drawn into a bitmap only once.
         */
        private Map<String, BitmapDescriptor> typeIcons = new ArrayMap<>();
        private float zoomLevel = -1.0F;

        /**
         * Maps each item title to the library cluster of size MIN_CLUSTER_SIZE or more that
         * contains it. It is filled in shouldRenderAsCluster, read in shouldZoomIn and emptied at
         * every setLocations.
         */
        private volatile Map<String, com.google.maps.android.clustering.Cluster<ClusterItem>> clusterMap = Collections.synchronizedMap(new HashMap<>());
        private PinClusterManager pinManager;
        private InfoAdapter infoAdapter;

        // ---------------------------------------------------------------------

        public MapPinManager(final Context context, final GoogleMap map) {
            // The cluster manager is created first so that the same instance can be passed to the
            // renderer superclass and also kept in pinManager.
            this(context, map, new PinClusterManager(context, map));
        }

        private MapPinManager(final Context context, final GoogleMap map, final PinClusterManager pinManager) {
            super(context, map, pinManager);
            this.pinManager = pinManager;
            // This object becomes the manager's renderer and item-click listener, and grouping is
            // done by CustomClusterAlgorithm.
            this.pinManager.setRenderer(this);
            this.pinManager.setAlgorithm(new CustomClusterAlgorithm<>());
            this.pinManager.setOnClusterItemClickListener(this);
            setOnClusterItemClickListener(this);
            infoAdapter = new InfoAdapter();
            // The info adapter always returns an invisible window; opening a window is what
            // selects a pin and posts MapPopupOpenEvent.
            map.setInfoWindowAdapter(infoAdapter);
            map.setOnInfoWindowCloseListener(infoAdapter);
            map.setOnInfoWindowClickListener(this);
            map.setOnMapClickListener(this);
            // Clicks on the search pin are consumed (returning true skips the default info window
            // and camera move) and only close the popup. All other clicks go to the cluster
            // manager, which passes item clicks to onClusterItemClick.
            map.setOnMarkerClickListener(marker -> {
                if (marker.getId().equals(searchPin.getId())) {
                    informMapPopupClosed();
                    return true;
                } else {
                    return pinManager.onMarkerClick(marker);
                }
            });
            // A long press posts its position and moves the search pin there, which also removes
            // the parking pins through reset.
            map.setOnMapLongClickListener(latLng -> {
                getEventBus().post(new MapLongPressEvent(OffstreetMapFragment.this, latLng));
                updateSearchPin(latLng);
            });
        }

        // ---------------------------------------------------------------------
        // --- Map cluster manager ---------------------------------------------
        // ---------------------------------------------------------------------

        public void updateZoomLevel(float zoomLevel) {
            this.zoomLevel = zoomLevel;
        }

        public void update() {
            log();
            // Re-runs the clustering algorithm, and with it the renderer callbacks below.
            pinManager.cluster();
        }

        public void clear() {
            log();
            pinManager.clearItems();
        }

        public void reset() {
            log();
            // The selection is reset first, while the selected marker still maps to its item, so
            // its icon can be set back to unselected before the items are cleared.
            resetSelection();
            informMapPopupClosed();
            clear();
            update();
        }

        public void resetSelection() {
            log();
            // The icon is restored only while the marker still maps to a cluster item; either way
            // the selection is forgotten.
            if (selectedMarker != null && getClusterItem(selectedMarker) != null) {
                selectedMarker.setIcon(getTypeIcon(selectedMarker, false));
                selectedMarker = null;
            }
            selectedSpot = null;
        }

        public void setLocations(final Collection<ParkingLocation> locations) {
            clusterMap.clear();
            // The current selection is remembered before the items are cleared. If the new list
            // lacks that id, addUpdatedItem fetches the location so the selected pin stays on the
            // map. For example, with "A" selected and a new list of B and C, reselected stays
            // false and A is looked up.
            reselection = selectedSpot;
            clear();
            boolean reselected = false;
            for (ParkingLocation location: locations) {
                pinManager.addItem(location);
                if (location.getId().equals(reselection)) {
                    reselected = true;
                }
            }
            if (!reselected && reselection != null) {
                log("%s was not part of received locations - adding back to the list", reselection);
                addUpdatedItem(reselection);
            }
        }

        public void setClusters(final Collection<Cluster> locations) {
            // Adds each server cluster as an item without clearing anything, so the caller decides
            // what is removed.
            for (Cluster cluster: locations) {
                pinManager.addItem(cluster);
            }
        }

        @Override
        public void onAdd() {
            super.onAdd();
        }

        @Override
        public void onRemove() {
            super.onRemove();
        }

        // ---------------------------------------------------------------------
        // --- GoogleMap.OnInfoWindowClickListener -----------------------------
        // ---------------------------------------------------------------------

        @Override
        public void onMapClick(final LatLng latLng) {
            // A tap on empty map clears the selection and closes the popup.
            log("Clearing selection");
            resetSelection();
            informMapPopupClosed();
        }

        @Override
        public void onInfoWindowClick(Marker marker) {
            // Info windows are invisible, so a click on one only hides it.
            marker.hideInfoWindow();
            log("Should not happen");
        }

        // ---------------------------------------------------------------------
        // --- ClusterManager.OnClusterItemClickListener -----------------------
        // ---------------------------------------------------------------------

        @Override
        public boolean onClusterItemClick(ClusterItem clusterItem) {
            log(clusterItem.getTitle());
            // A server cluster zooms the camera to its bounding box with no padding, and returning
            // true stops the default marker handling.
            if (clusterItem instanceof Cluster) {
                Cluster cluster = (Cluster) clusterItem;
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(cluster.getBoundingBox(), 0));
                return true;
            } else if (clusterItem instanceof ParkingLocation) {
                ParkingLocation location = (ParkingLocation)clusterItem;
                boolean zoomIn = false;
                float zoom = getGoogleMap().getCameraPosition().zoom;
                Marker marker = getMarker(clusterItem);
                boolean reselected = false;
                // Find alternative marker
                if (! location.isAvailable() || ! location.isBookable()) {
                    Collection<Marker> markers = pinManager.getMarkerCollection().getMarkers();
                    Marker alternative = null;
                    for (Marker markerOnMap: markers) {
                        if (MapHelper.equals(markerOnMap.getPosition(), location.getPosition())) {
                            reselected = true;
                        } else if (alternative == null) {
                            alternative = getAlternativeMarker(location, markerOnMap, zoom);
                        }
                        if (reselected && alternative != null) {
                            break;
                        }
                    }
                    if (reselected && alternative != null) {
                        marker = alternative;
                    }
                }
                if (selectedSpot != null && ! clusterItem.getTitle().equals(selectedSpot)) {
                    log("selection changed: %s", clusterItem.getTitle());
                }
                // setSelected ignores a null marker and a marker that is already selected, and it
                // opens the marker's info window.
                setSelected(marker);
                // When the pin sits among overlapping recorded pins, the camera zooms in and true
                // consumes the click. Otherwise false lets the default marker handling go ahead.
                if (shouldZoomIn(marker)) {
                    log("Should just zoom in because of clustering");
                    OffstreetMapFragment.this.zoomIn(marker.getPosition());
                    zoomIn = true;
                }
                return zoomIn;
            }
            return false;
        }

        private boolean shouldZoomIn(Marker marker) {
            // Only markers in a recorded cluster are checked. At the current zoom the loop counts
            // the other items lying within the overlap threshold and returns as soon as there are
            // 2; a cluster of four where two others are 10 px away returns true.
            if (clusterMap.containsKey(marker.getTitle())) {
                com.google.maps.android.clustering.Cluster<ClusterItem> cluster = clusterMap.get(marker.getTitle());
                float zoom = getGoogleMap().getCameraPosition().zoom;
                int overLappingCount = 0;
                for (ClusterItem clusterItem : cluster.getItems()) {
                    if (! clusterItem.getTitle().equals(marker.getTitle())) {
                        if (isOverLapping(marker.getPosition(), clusterItem.getPosition(), zoom)) {
                            overLappingCount++;
                        }
                    }
                    log(overLappingCount);
                    if (overLappingCount >= MIN_CLUSTER_SIZE - 1) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean isOverLapping(final LatLng item, final LatLng other, final Float zoomLevel) {
            // The distance at the given zoom is cut to whole pixels before the strictly-less-than
            // comparison.
            int sizeInPixels = MapHelper.pixelDistance(item, other, zoomLevel).intValue();
            return OVERLAPPING_MARKER_THRESHOLD_PIXELS > sizeInPixels;
        }

        // ---------------------------------------------------------------------
        // --- DefaultClusterRenderer ------------------------------------------
        // ---------------------------------------------------------------------

        @Override
        protected void onBeforeClusterItemRendered(ClusterItem clusterItem, MarkerOptions markerOptions) {
            if (reselection != null && clusterItem.getTitle().equals(reselection)) {
                log("reselected: %s", reselection);
            }
            // Chooses the icon and sets the marker title to the location id, which the selection
            // logic compares against.
            setIcon(clusterItem, markerOptions);
        }

        @Override
        protected void onClusterItemRendered(ClusterItem clusterItem, Marker marker) {
            // When the remembered selection is drawn again, its info window is hidden and reopened
            // so the adapter reselects it and posts the popup event again. Other bookable
            // locations are raised one z-index so they draw above non-bookable pins.
            if (reselection != null && marker.getTitle().equals(reselection)) {
                log("reselected: %s (%s)", reselection, marker.getPosition());
                marker.hideInfoWindow();
                marker.showInfoWindow();
            } else {
                if (clusterItem instanceof ParkingLocation && ((ParkingLocation)clusterItem).isBookable()) {
                    marker.setZIndex(marker.getZIndex() + 1);
                }
            }
        }

        /**
         * Determine if the cluster should be rendered as individual markers (false) or a cluster (true).
         * Clusters of at least {@link #MIN_CLUSTER_SIZE} items are only recorded so that overlapping
         * pins can trigger a zoom in.
         *
         * @param cluster cluster to evaluate for whether it should be rendered as a cluster.
         * @return always false.
         */
        @Override
        protected synchronized boolean shouldRenderAsCluster(final com.google.maps.android.clustering.Cluster<ClusterItem> cluster) {
            if (cluster.getSize() >= MIN_CLUSTER_SIZE) {
                for (ClusterItem clusterItem : cluster.getItems()) {
                    // When clusters overlap, a title that appears again points to the cluster
                    // recorded last.
                    clusterMap.put(clusterItem.getTitle(), cluster);
                }
                log("%s (%s)", cluster.getPosition(), cluster.getSize());
            }
            return false;
        }

        /**
         * Set custom options for cluster markers.
         *
         * @param cluster             The cluster being rendered.
         * @param markerOptions       Marker options to be customised.
         */
        @Override
        protected void onBeforeClusterRendered(com.google.maps.android.clustering.Cluster cluster, MarkerOptions markerOptions) {
            log("Clusters are not rendered. this should not happen !!!!");
        }

        // -----------------------------------------------------------------
        // --- State of pins -----------------------------------------------
        // -----------------------------------------------------------------

        private void addUpdatedItem(final String spaceId) {
            if (spaceId != null) {
                // The lookup runs away from the main thread and the result is added on the main
                // thread, where markers are changed.
                Observable.just(spaceId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.computation())
                        .map(space -> findParkingLocation(space))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(location -> addLocationIfExisting(location));
            }
        }

        @NonNull
        private Object findParkingLocation(String space) {
            log("finding: %s", space);
            Object location = OffstreetParkingService.getInstance().getLocation(space);
            // RxJava 2 does not allow null to be emitted, so a missing location comes back as
            // Boolean false and addLocationIfExisting tells the cases apart by type.
            return (location != null) ? location : false;
        }

        private synchronized void addLocationIfExisting(final Object location) {
            log("found %s", location);
            // A found location is added and re-clustered so its pin appears. Otherwise the
            // selected spot no longer exists and its popup is closed.
            if (location instanceof ParkingLocation) {
                pinManager.addItem((ParkingLocation)location);
                pinManager.cluster();
            } else {
                log("!!!!!!!! - should close");
                informMapPopupClosed();
            }
        }

        private void setSelected(ClusterItem item) {
            setSelected(getMarker(item));
        }

        private void setSelected(Marker marker) {
            // Selecting the marker that is already selected does nothing. Any earlier selection is
            // reset first so that only one pin shows the selected icon. Showing the info window
            // goes through InfoAdapter.getInfoWindow, which calls this again with no effect and
            // posts MapPopupOpenEvent.
            if (marker != null && ! marker.getTitle().equals(selectedSpot)) {
                if (selectedSpot != null) {
                    resetSelection();
                }
                selectedSpot = marker.getTitle();
                selectedMarker = marker;
                selectedMarker.setIcon(getTypeIcon(selectedMarker, true));
                if (! selectedMarker.isInfoWindowShown()) {
                    selectedMarker.showInfoWindow();
                }
                log(selectedSpot);
            }
        }

        private void setIcon(final ClusterItem clusterItem, final MarkerOptions markerOptions) {
            if (clusterItem instanceof ParkingLocation) {
                setIcon(markerOptions, (ParkingLocation) clusterItem);
            } else if (clusterItem instanceof Cluster) {
                setIcon(markerOptions, (Cluster) clusterItem);
            }
        }

        private void setIcon(final MarkerOptions markerOptions, final ParkingLocation location) {
            BitmapDescriptor descriptor = getTypeIcon(location, isSelectedSpot(location));
            // A null descriptor, which happens when the location is null, leaves the options
            // untouched, so the marker keeps the default icon and gets no title.
            if (descriptor != null) {
                try {
                    markerOptions
                            .icon(descriptor)
                            .title(location.getId());
                } catch (Exception e) {
                    log("Error when adding a marker from bitmap");
                }
            }
        }

        private boolean isSelectedSpot(final ParkingLocation location) {
            return selectedSpot != null && selectedSpot.equals(location.getId());
        }

        private void setIcon(final MarkerOptions markerOptions, final Cluster cluster) {
            // Text size is chosen from the count, the cluster image is used as background for this
            // icon only, and the count is drawn as its text. Cluster markers get no title, so the
            // info adapter treats them as untitled.
            int count = cluster.getCount();
            setClusterText(cluster.getCount());
            availableClusterIconGenerator.setBackground(clusterImage.getDrawable());
            Bitmap clusterIcon = availableClusterIconGenerator.makeIcon(String.valueOf(count));
            availableClusterIconGenerator.setBackground(null);
            try {
                markerOptions
                        .icon(BitmapDescriptorFactory.fromBitmap(clusterIcon));
            } catch (Exception e) {
                log("Error when adding a marker from bitmap");
            }
        }

        private void setIcon(final ClusterItem clusterItem, final boolean isSelected) {
            setIcon(getMarker(clusterItem), isSelected);
        }

        private void setIcon(final Marker marker, final boolean isSelected) {
            marker.setIcon(getTypeIcon(marker, isSelected));
        }

        private ParkingLocation getParkingLocation(final Marker marker) {
            return getParkingLocation(getClusterItem(marker));
        }

        private ParkingLocation getParkingLocation(final ClusterItem clusterItem) {
            return (clusterItem instanceof ParkingLocation) ? (ParkingLocation) clusterItem : null;
        }

        private void setClusterText(final int size) {
            // Fewer than 10 items give size 20, 10 to 99 give 18, and 100 or more give 14; a count
            // of 42 is drawn at 18.
            int textSize = 14;
            if (size < 10) {
                textSize = 20;
            } else if (size >= 10 && size < 100){
                textSize = 18;
            }
            clusterText.setTextSize(textSize);
        }

        private Marker switchMarkerInfoWindow(final Marker oldMarker, final Marker markerOnMap, final float zoom) {
            log("Switching to available parking space: %s", markerOnMap.getTitle());
            oldMarker.hideInfoWindow();
            markerOnMap.showInfoWindow();
            getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(markerOnMap.getPosition(), zoom));
            return markerOnMap;
        }

        private Marker getAlternativeMarker(final ClusterItem oldMarker, final Marker markerOnMap, final float zoom) {
            ParkingLocation location = (ParkingLocation) oldMarker;
            int sizeInPixels = MapHelper.pixelDistance(location.getPosition(), markerOnMap.getPosition(), zoom).intValue();
            // An alternative must be drawn within the overlap threshold, be a parking location
            // with a different id, and be available; anything else gives null.
            if (OVERLAPPING_MARKER_THRESHOLD_PIXELS > sizeInPixels) {
                ParkingLocation other = getParkingLocation(markerOnMap);
                return (other != null) && (! other.getId().equals(location.getId())) && other.isAvailable() ?
                    markerOnMap : null;
            } else {
                return null;
            }
        }

        // -----------------------------------------------------------------

        private BitmapDescriptor getTypeIcon(final ParkingLocation location, final boolean isSelected) {
            // A null location gets no icon. Otherwise the icon is read from the cache by key, and
            // on a miss it is built from the layout and stored.
            if (location == null) {
                log("location null - cannot set icon");
                return null;
            } else if (isSelected) {
                log("Showing selected: %s", location.getId());
            }
            final String typeIconListKey = getTypeIconListKey(location, isSelected);
            if (! typeIcons.isEmpty() && typeIcons.containsKey(typeIconListKey)) {
                return typeIcons.get(typeIconListKey);
            } else {
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(getParkingSpaceIcon(location, isSelected));
                typeIcons.put(typeIconListKey, descriptor);
                return descriptor;
            }
        }

        private BitmapDescriptor getTypeIcon(final ClusterItem clusterItem, final boolean isSelected) {
            // Only parking locations have type icons; server clusters and other items give null.
            return clusterItem instanceof ParkingLocation ?
                getTypeIcon(getParkingLocation(clusterItem), isSelected) :
                null;
        }

        private BitmapDescriptor getTypeIcon(final Marker marker, final boolean isSelected) {
            return getTypeIcon(getClusterItem(marker), isSelected);
        }

        private Bitmap getParkingSpaceIcon(final ParkingLocation location, final boolean isSelected) {
            if (location == null) {
                return null;
            }

            // A fresh layout and generator are used for each icon. Bookable locations show their
            // type glyph in the icon font over the state image, while non-bookable ones hide the
            // glyph and take the fixed size from dimension resources.
            View view = inflater.inflate(R.layout.marker_icon_layout, null);
            ImageView availableImage = (ImageView) view.findViewById(R.id.stateImage);
            FontIconTextView typeImage = (FontIconTextView) view.findViewById(R.id.typeImage);

            IconGenerator iconFactory = new IconGenerator(getContext());

            int stateImageId = getImageStateId(location, isSelected);
            typeImage.setTypeface(TextHelper.getBelbetiaIconFont());
            availableImage.setImageResource(stateImageId);
            if (location.isBookable()) {
                typeImage.setText(location.getTypeImageFontId());
            } else {
                typeImage.setVisibility(View.GONE);
                if (nonBookableLayoutParams == null) {
                    nonBookableLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    nonBookableLayoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.map_icon_nonbookable_width);
                    nonBookableLayoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.map_icon_nonbookable_height);
                }
                view.setLayoutParams(nonBookableLayoutParams);
            }

            iconFactory.setContentView(view);
            iconFactory.setBackground(null);
            return iconFactory.makeIcon();
        }

        private String getTypeIconListKey(final ParkingLocation location, final boolean isSelected) {
            // The key has the form "state-type-selection", such as "active-7-selected". All
            // non-bookable locations share "non-bookable" as their type, so they use the same
            // icons per state and selection.
            String stateKey = isActivePin(location) ? "active" : "inactive";
            String typeKey = location.isBookable() ?
                    String.valueOf(location.getTypeImageFontId()) :
                    "non-bookable";
            String selectionKey = isSelected ? "selected" : "unselected";
            return String.format("%s-%s-%s", stateKey, typeKey, selectionKey);
        }

        private int getImageStateId(final ParkingLocation location, final boolean selected) {
            // Blue for active pins and grey otherwise, each with its own selected version.
            return isActivePin(location) ?
                selected ?
                    R.drawable.map_icon_blue_selected :
                    R.drawable.map_icon_blue :
                selected ?
                    R.drawable.map_icon_grey_selected :
                    R.drawable.map_icon_grey;
        }

        // ---------------------------------------------------------------------
        // ---------------------------------------------------------------------
        // ---------------------------------------------------------------------

        private class InfoAdapter implements GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowCloseListener {

            @Override
            public View getInfoWindow(final Marker marker) {
                View view = null;
                // Untitled markers, such as the search pin and cluster icons, get only the
                // invisible window. Titled markers are selected and MapPopupOpenEvent carries
                // their parking location, or null if the marker is not a location, so a subscriber
                // can show the real popup.
                if (marker.getTitle() == null) {
                    view = getInvisibleWindow();
                } else {
                    setSelected(marker);
                    ParkingLocation parkingLocation = getParkingLocation(marker);
                    postEvent(new MapPopupOpenEvent(OffstreetMapFragment.this)
                        .setParkingLocation(parkingLocation));
                    view = getInvisibleWindow();
                }
                return view;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                // getInfoWindow always returns a view, so the map never asks for these contents.
                return null;
            }

            @Override
            public void onInfoWindowClose(final Marker marker) {
            }

            private View getInvisibleWindow() {
                View view;
                // A transparent single space at text size 1 makes a window that cannot be seen but
                // still counts as shown, which setSelected relies on through isInfoWindowShown.
                TextView text = new TextView(getActivity());
                text.setText(" ");
                text.setBackgroundColor(Color.TRANSPARENT);
                text.setTextSize(1);
                view = text;
                return view;
            }
        }
    }

    // -------------------------------------------------------------------------
    // -------------------------------------------------------------------------

    private class PinClusterManager extends ClusterManager<ClusterItem> {

        public PinClusterManager(Context context, GoogleMap map) {
            // Both constructors pass straight through; the map pin manager uses the two-argument
            // one.
            super(context, map);
        }

        public PinClusterManager(Context context, GoogleMap map, MarkerManager markerManager) {
            super(context, map, markerManager);
        }

        @Override
        public void addItem(ClusterItem myItem) {
            super.addItem(myItem);
        }

        @Override
        public void addItems(Collection<ClusterItem> items) {
            super.addItems(items);
        }

        @Override
        public boolean onMarkerClick(final Marker marker) {
            // Logs the clicked title and lets ClusterManager route the click, which ends in
            // onClusterItemClick for cluster items.
            log(marker.getTitle());
            return super.onMarkerClick(marker);
        }
    }
}
