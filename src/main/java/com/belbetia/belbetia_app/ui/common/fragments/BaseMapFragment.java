package com.belbetia.belbetia_app.ui.common.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.event.common.FragmentLifecycleEvent;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.utils.PermissionChecker;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.sdl_sync.service.EventService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseMapFragment extends MapViewFragment implements
        OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraMoveStartedListener {
    /**
     * Constructor
     */
    public BaseMapFragment() {
        log("connectionId: %s", connectionId);
        // The ready callback arrives asynchronously. Until then map is null and isMapReady is
        // false.
        getMapAsync(this);

        try {
            // EventBus.register throws when the subclass declares no @Subscribe method. The catch
            // lets such subclasses be constructed anyway, just without a subscription.
            getEventBus().register(this);
        } catch (Exception ex) {}
    }

    /**
     * Called when the fragment is created.
     * Connects to the parent on a fresh start, otherwise reinstates
     * the fragment from the saved state.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        log();

        // On a fresh start the fragment connects to its parent right away. On recreation it only
        // marks itself reinstated, and the parent is informed later in onViewCreated, once the
        // view exists.
        if(savedInstanceState == null) {
            connectToParent();
        } else {
            reinstateFragments(savedInstanceState);
        }
    }

    /**
     * Called when the map is ready for usage.
     *
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before the flag is set, so getCameraPosition() and
        // needsInitialization() never see isMapReady true with a null map.
        this.map = googleMap;
        isMapReady = true;
        log();

        if(needsInitialization()) {
            initialize();
        }
    }

    /**
     * Called when the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        log("inflating layout: %s", view.getId());

        return view;
    }

    /**
     * Called after onCreateView is called.
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(savedInstanceState != null) {
            informParentAboutReinstatement();
        }

        log();
    }

    /**
     * Called after onViewCreated was called.
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log();

        if(savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Called when the fragment is visible on the screen.
     */
    @Override
    public void onStart() {
        // Exceptions from the superclass lifecycle call are logged instead of being propagated.
        try {
            super.onStart();
        } catch (Exception ex) {
            log(ex);
        }
        log();
    }

    /**
     * Called when the fragment is visible and actively running.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception ex) {
            log(ex);
        }
        log("visible: %s", isVisible);
        possibleToStartLifecycle = true;
        if(storedTransaction != null) {
            startLifecycle(storedTransaction);
            storedTransaction = null;
        }
    }

    /**
     * Called when the fragment changes from being the top of the fragment operating stack
     * to the background. Either because other fragments were added to the stack or
     * because the screen turned off.
     */
    @Override
    public void onPause() {
        log();
        try {
            super.onPause();
        } catch (Exception ex) {
            log(ex);
        }
    }

    /**
     * Called the fragment is stopped.
     */
    @Override
    public void onStop() {
        log();
        try {
            super.onStop();
        } catch (Exception ex) {
            log(ex);
        }
    }

    /**
     * Called when the view and all children hierarchy are removed.
     */
    @Override
    public void onDestroyView() {
        log();
        super.onDestroyView();
    }

    /**
     * Called when the fragment is destroyed for the last time.
     */
    @Override
    public void onDestroy() {
        log();

        // The listener is detached from the same parent it was attached to, as long as the custom
        // parent has not been changed in between.
        if(parentEventListener != null && getMyParentFragment() != null) {
            ((BaseFragment) getMyParentFragment()).detachParentListener(parentEventListener);
        }

        // Pending map-ready callbacks are dropped, so they are never invoked on a destroyed
        // fragment.
        readyCallbacks.clear();
        getEventBus().unregister(this);

        super.onDestroy();
    }

    /**
     * Called by the OS when the system is running low on active memory
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        log();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once state has been saved, committing a FragmentTransaction throws
        // IllegalStateException. From here until onRestoreInstanceState or onResume, startLifecycle stores the
        // transaction instead of committing it.
        possibleToStartLifecycle = false;
        log();
    }

    public void onFragmentReinstate(Fragment fragment) {
        log(fragment);
        reinstated = true;
    }

    public boolean isReinstated() {
        return reinstated;
    }

    /**
     * Called when the state is restored. Commits a transaction that was
     * stored while it was not possible to start the lifecycle.
     * @param state
     */
    public void onRestoreInstanceState( Bundle state ) {
        // This is reached from onActivityCreated only when there is saved state. It reopens
        // lifecycle starts and commits the transaction that was held back after
        // onSaveInstanceState.
        possibleToStartLifecycle = true;
        log();
        if(storedTransaction != null) {
            startLifecycle(storedTransaction);
            // The transaction is cleared after committing, so a later restore cannot commit it a
            // second time.
            storedTransaction = null;
        }
    }

    public boolean isPossibleToStartLifecycle() {
        return possibleToStartLifecycle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to PermissionChecker, which pairs them with requests made through
        // requestPermissions(int).
        PermissionChecker.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        log();
    }

    /**
     * Sets the visibility of the fragment.
     *
     * @param isVisibleToUser
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // Menu visibility is used as the fragment's visibility signal, and it can trigger map
        // initialization.
        changeVisibility(isVisibleToUser);
        log("visible: %s", isVisibleToUser);
    }

    @Override
    public Context getContext() {
        Context context = null;
        if(super.getContext() == null) {
            log("Context is null. Using fallback.");
            // Falls back first to the hosting activity, then to the activity reported by
            // SystemService, which may still be null.
            context = getActivity() == null ? SystemService.getInstance().getCurrentLocalActivity(): getActivity();
        } else  {
            context = super.getContext();
        }
        return context;
    }

    /**
     * Called when the fragment is shown or hidden.
     * @param hidden - true if hidden, false if shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        log("hidden: %s", hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Gets the MapView async
     *
     * @param callback
     */
    @Override
    public void getMapAsync(OnMapReadyCallback callback) {
        super.getMapAsync(callback);
        log();
    }

    /**
     * Called when the camera stops moving.
     */
    @Override
    public void onCameraIdle() {
        onCameraIdle(getCameraPosition());
    }

    /**
     * Called when the camera moves.
     */
    @Override
    public void onCameraMove() {
        onCameraMove(getCameraPosition());
    }

    /**
     * Called when the camera stops moving abruptly.
     */
    @Override
    public void onCameraMoveCanceled() {
        onCameraMoveCanceled(getCameraPosition());
    }

    /**
     * Called when the camera starts moving.
     *
     * @param reason
     */
    @Override
    public void onCameraMoveStarted(final int reason) {
        onCameraMoveStarted(reason, getCameraPosition());
    }

    /**
     * Adds a map move listener to this BaseMapFragment
     *
     * @param onMapMoveListener
     */
    public void addMapMoveListener(OnMapMoveListener onMapMoveListener) {
        // Because the set is a HashSet, duplicates are decided by equals and hashCode.
        if (!mapMoveListeners.contains(onMapMoveListener)) {
            mapMoveListeners.add(onMapMoveListener);
        }
    }

    /**
     * Removes a specified MapMoveListener from the ones associated within this BaseMapFragment
     *
     * @param onMapMoveListener
     */
    public void removeOnMapMoveListener(OnMapMoveListener onMapMoveListener) {
        if(mapMoveListeners.contains(onMapMoveListener)) {
            mapMoveListeners.remove(onMapMoveListener);
        }
    }

    /**
     * Get the map move listeners set to this BaseMapFragment.
     */
    public HashSet<OnMapMoveListener> getMapMoveListener() {
        // Returns the live set, not a copy, so changes made by callers affect dispatch.
        return mapMoveListeners;
    }

    /**
     * Called when the camera stops moving.
     */
    public void onCameraIdle(CameraPosition cameraPosition) {
        log("Map pos: %s : %s", cameraPosition.target, cameraPosition.zoom);
        // The listener set is iterated directly. Adding or removing a listener from inside a
        // callback throws ConcurrentModificationException, and the call order is unspecified.
        for(OnMapMoveListener onMapMoveListener : mapMoveListeners) {
            onMapMoveListener.OnMapIdle(cameraPosition);
        }
    }

    /**
     * Called when the camera moves.
     */
    public void onCameraMove(CameraPosition cameraPosition) {
        for(OnMapMoveListener onMapMoveListener : mapMoveListeners) {
            onMapMoveListener.OnMapMove(cameraPosition);
        }
    }

    /**
     * Called when the camera stops moving abruptly.
     */
    public void onCameraMoveCanceled(CameraPosition cameraPosition) {
        log("Map pos: %s : %s", cameraPosition.target, cameraPosition.zoom);
        for(OnMapMoveListener onMapMoveListener : mapMoveListeners) {
            onMapMoveListener.OnMapMoveCanceled(cameraPosition);
        }
    }

    /**
     * Called when the camera starts moving.
     *
     * @param reason
     */
    public void onCameraMoveStarted(final int reason, CameraPosition cameraPosition) {
        // The reason is only logged here. Listeners receive the position but not the reason.
        log("Map pos (%s): %s : %s", reason, cameraPosition.target, cameraPosition.zoom);
        for(OnMapMoveListener onMapMoveListener : mapMoveListeners) {
            onMapMoveListener.OnMapMoveStarted(cameraPosition);
        }
    }

    /**
     * Gets the current CameraPosition of this map.
     *
     * @return CameraPosition or null if map isn't ready.
     */
    public CameraPosition getCameraPosition() {
        // Returns null until onMapReady has run.
        CameraPosition cameraPosition = null;

        if(isMapReady) {
            cameraPosition = map.getCameraPosition();
        }

        return cameraPosition;
    }

    /**
     * The map fragments parent.
     *
     * @param customParent
     */
    public BaseMapFragment setCustomParent(Fragment customParent) {
        // This is true only for the first custom parent on an instance that was not reinstated. In
        // that case the connection is left to onCreate, whose connectToParent() reads
        // getMyParentFragment() and so picks up this custom parent if it is set before onCreate.
        // On later calls connectToParent() runs here, but it still does nothing once
        // parentConnected is true.
        boolean noDirectConnectedParent = (this.customParent == null && !isReinstated());
        this.customParent = customParent;

        if(!noDirectConnectedParent) {
            connectToParent();
        }

        return this;
    }

    /**
     * Set the padding of this map in pixels. The bottom and right sides of the map can sometimes
     * be obscured by overlaying UI elements. The padding argument allows the Google Map to shift
     * certain controls to ensure they are not obscured.
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public BaseMapFragment setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left; this.paddingTop = top;
        this.paddingRight = right; this.paddingBottom = bottom;
        return updatePadding();
    }

    /*
     * Gets the top padding
     */
    public int getPaddingTop() {
        return this.paddingTop;
    }

    /**
     * Sets the top padding
     */
    public BaseMapFragment setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return updatePadding();
    }

    /**
     * Gets the bottom padding
     */
    public int getPaddingBottom() {
        return this.paddingBottom;
    }

    /**
     * Sets the bottom padding
     */
    public BaseMapFragment setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        return updatePadding();
    }

    /**
     * Gets the left padding
     */
    public int getPaddingLeft() {
        return this.paddingLeft;
    }

    /**
     * Sets the left padding
     */
    public BaseMapFragment setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        return updatePadding();
    }

    /**
     * Gets the right padding
     */
    public int getPaddingRight() {
        return this.paddingRight;
    }

    /**
     * Sets the right padding
     */
    public BaseMapFragment setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        return updatePadding();
    }

    /**
     * Retrives the parent fragment for this BaseMapFragment.
     *
     * @return Fragment
     */
    public Fragment getMyParentFragment() {
        // A custom parent takes precedence over the framework parent fragment. This is used for
        // connecting, reinstating and detaching.
        return customParent == null ? getParentFragment() : customParent;
    }

    /**
     * Checks if a specified permission ID is permitted.
     *
     * @param permissionId
     * @return boolean
     */
    public boolean isPermissionGranted(int permissionId) {
        return PermissionChecker.hasPermission(getContext(), permissionId);
    }

    /**
     * Requests a runtime permission.
     *
     * @param permissionId constant number identifying the permission defined by the App
     */
    public void requestPermissions(int permissionId) {
        // The request code is derived from the app-defined permission id, so results can be mapped
        // back to that id.
        PermissionChecker.requestPermission(this, permissionId, PermissionChecker.getRequestIdByPermissionId(permissionId));
    }

    /**
     * Notifies the fragment that a child connection is made and stores the child's
     * connection id.
     * Uses the event to notify other fragments that it is connected to the caller
     * @param connectedCaller
     * @param connectedId
     * @return
     */
    public BaseMapFragment onChildFragmentConnected(Object connectedCaller, String connectedId) {
        // Connection ids are deduplicated, so the lifecycle event is posted only on the first
        // connection of each id.
        if(!childConnectionIds.contains(connectedId)) {
            log("connection: %s : %s", connectedCaller.getClass().getName(), connectedId);
            childConnectionIds.add(connectedId);
            postEvent(new FragmentLifecycleEvent(17, this)
                    .setConnectedCaller(connectedCaller.getClass().getName())
                    .setConnectedId(connectedId));
        }

        return this;
    }

    /**
     * Attatch OnMapReadyCallback to this BaseMapFragment
     * @param callback
     * @return
     */
    public BaseMapFragment attachMapReadyCallback(OnMapReadyCallback callback) {
        // Once the map is ready, the callback runs immediately, on the caller's thread, and is not
        // stored. Before that, it is queued once; duplicates are detected with equals. Queued
        // callbacks run in initialize().
        if(isMapReady) {
            callback.onMapReady(getGoogleMap());
        } else if(!readyCallbacks.contains(callback)) {
            readyCallbacks.add(callback);
        }

        return this;
    }

    /**
     * Detatch OnMapReadyCallback from this BaseMapFragment
     * @param callback
     * @return
     */
    public BaseMapFragment detachMapReadyCallback(OnMapReadyCallback callback) {
        if(readyCallbacks.contains(callback)) {
            readyCallbacks.remove(callback);
        }

        return this;
    }

    /**
     * Notify that this fragment is visible if its own or parent's visibility is true.
     * @return boolean
     */
    public boolean isFragmentVisible() {
        // Visible if this fragment or any chain of BaseFragment ancestors reports visible. This
        // follows getParentFragment() only, not the custom parent.
        boolean visible = false;
        if(getParentFragment() != null && getParentFragment() instanceof BaseFragment) {
            visible = isVisible || ((BaseFragment)getParentFragment()).isFragmentVisible();
        } else {
            visible = isVisible;
        }
        return visible;
    }

    /**
     * Gets the default zoom level.
     *
     * @return Zoom level
     */
    public float getDefaultZoomLevel() {
        return defaultZoomLevel;
    }

    /**
     * Set the default zoom level.
     * <br />
     * Defaults to 15.0.
     *
     * @param defaultZoomLevel
     */
    public BaseMapFragment setDefaultZoomLevel(float defaultZoomLevel) {
        this.defaultZoomLevel = defaultZoomLevel;
        return this;
    }

    /**
     * Gets a flag indicating whether the zoomlevel is on city, country, continent or world level.
     */
    public boolean isCityOrGreaterZoomLevel() {
        // At zoom exactly 10 this returns true while isGratertThanCityZoomLevel returns false. At
        // 9.5 both return true. It requires the map to be ready.
        return map.getCameraPosition().zoom <= 10;
    }

    /**
     * Gets a flag indicating whether the zoomlevel is graterr than city.
     */
    public boolean isGratertThanCityZoomLevel() {
        return map.getCameraPosition().zoom < 10;
    }

    /**
     * Gets the GoogleMap.
     *
     * @return
     */
    public GoogleMap getGoogleMap() {
        return this.map;
    }

    /**
     *
     * @return true if the map is ready to be used or false if not.
     */
    public boolean isReady() {
        return this.map != null;
    }

    /**
     * Moves the center of the map to a specified location.
     *
     * @param cameraUpdate Location
     */
    public void moveMap(CameraUpdate cameraUpdate) {
        if(cameraUpdate != null) {
            map.animateCamera(cameraUpdate);
        }
    }

    /**
     * Moves the center of the map to a specified location.
     *
     * @param latLng Location
     */
    public void moveMap(LatLng latLng) {
        if(latLng != null) {
            // Uses the default zoom level, which starts at 15 unless setDefaultZoomLevel changed
            // it.
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    defaultZoomLevel);
            map.animateCamera(cu);
        }
    }

    /**
     * Moves the center of the map to a specified location and zoomLevel.
     *
     * @param latLng Location
     * @param zoomLevel Zoom level
     */
    public void moveMap(LatLng latLng, float zoomLevel) {
        if(latLng != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    zoomLevel);
            map.animateCamera(cu);
        }
    }

    /**
     * Moves the map and sets the bounds of the google map fragment.
     *
     * @param latLngBounds
     */
    public void moveMap(LatLngBounds latLngBounds) {
        if(latLngBounds != null) {
            // newLatLngBounds without view dimensions needs the map view to have been laid out,
            // otherwise animateCamera fails. The 0 means no padding around the bounds.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
                    latLngBounds,
                    0);

                map.animateCamera(cu);
        }
    }

    /**
     * Moves the map to the specified camera position.
     * @param cameraPosition
     */
    public void moveMap(CameraPosition cameraPosition) {
        if(cameraPosition != null) {
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(cameraPosition);

            map.animateCamera(cu);
        }
    }

    /**
     * Reloads the map by animating the camera to its current position.
     */
    public void reload() {
        // Animating to the current position makes the map redraw without moving. This does nothing
        // until the map is ready.
        if(getCameraPosition() != null)
            moveMap(getCameraPosition());
    }

    /**
     * Gets the VisibleRegion of the map
     * @return
     */
    public VisibleRegion getVisibleRegion() {
        GoogleMap map = getGoogleMap();
        return map == null ? null : getGoogleMap().getProjection().getVisibleRegion();
    }

    /**
     * Gets the bounds of the map
     * @return
     */
    public LatLngBounds getBounds() {
        GoogleMap map = getGoogleMap();
        return map == null ? null : getVisibleRegion().latLngBounds;
    }

    /**
     * Gets the center location of the map
     * @return
     */
    public LatLng getCenter() {
        GoogleMap map = getGoogleMap();
        return map == null ? null : getCameraPosition().target;
    }

    /**
     * Gets the zoom-level of the map
     * @return
     */
    public float getZoomLevel() {
        GoogleMap map = getGoogleMap();
        // Returns -1 while no map is set, which is outside the valid zoom range, so callers can
        // tell "not ready" apart from a real zoom.
        return map == null ? -1 : getCameraPosition().zoom;
    }

    public String getConnectionId() {
        return connectionId;
    }

    /**
     * Start lifecycle of a fragment
     * @param manager
     * @return this BaseMapFragment
     */
    public BaseMapFragment startLifecycle(FragmentManager manager) {
        return startLifecycle(manager, null);
    }

    /**
     * Start lifecycle of a fragment
     * @param manager
     * @param containerId
     * @return this BaseMapFragment
     */
    public BaseMapFragment startLifecycle(FragmentManager manager, Integer containerId) {
        FragmentTransaction ft = manager.beginTransaction();
        if(containerId != null) {
            ft.replace(containerId, this);
        } else {
            // Without a container the fragment is added with no view slot, tagged with the
            // subclass's simple name. With a container it replaces whatever fragment is in that
            // container.
            ft.add(this, getClass().getSimpleName());
        }
        if(isPossibleToStartLifecycle()) {
            startLifecycle(ft);
        } else  {
            // Only one pending transaction is kept. A second call before restoration replaces the
            // first, so the first is never committed.
            storedTransaction = ft;
        }
        return this;
    }

    /**
     * Reinstate connected and visible views when onCreate is called.
     */
    protected void reinstateFragments(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            onFragmentReinstate(this);
        }
    }

    /**
     * Informs the parent that this fragment is reinstated by recreating its connection and
     * invoking the parent's onChildFragmentReinstated.
     */
    private void informParentAboutReinstatement() {
        log();

        // connectToParent() does nothing if the connection was already made in this instance. The
        // parent is informed either way, and the activity only when there is no BaseFragment
        // parent.
        if(getMyParentFragment() instanceof BaseFragment) {
            connectToParent();
            ((BaseFragment)getMyParentFragment()).onChildFragmentReinstated(this);
        } else if(getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).onChildFragmentReinstated(this);
        }
    }

    /**
     * Creates relation to the parent of this Fragment.
     */
    private void connectToParent() {
        Fragment parentFragment = getMyParentFragment();

        // The parentConnected flag makes this run at most once per instance, so repeated calls
        // from onCreate, setCustomParent or reinstatement attach only one listener. Parents that
        // are not a BaseFragment are never connected.
        if(!parentConnected && parentFragment != null && parentFragment instanceof BaseFragment) {
            parentConnected = true;
            BaseFragment parent = (BaseFragment) getMyParentFragment();
            parentConnectionId = parent.getConnectionId();

            // Attach parent's event listener.
            parentEventListener = new ParentEventListener();
            parent.attachParentListener(parentEventListener);

            // Set initial visibility state.
            changeVisibility(isVisible());

            // Notify connection.
            parent.onChildFragmentConnected(this, connectionId);
        }
    }

    /**
     * Starts the lifecycle of the fragment
     */
    private void startLifecycle(FragmentTransaction ft) {
        try {
            // Commit failures are logged and swallowed, so the caller still gets this back as if
            // the start had succeeded.
            ft.commit();
        } catch (Exception ex) {
            log(ex);
        }
    }

    /**
     * Logs that specified function was called.
     */
    protected void log() {
        Log.functionCall(getClass());
    }

    /**
     * Logs an object as debug
     *
     * @param object
     */
    protected void log(Object object) {
        log(object, "");
    }

    /**
     * Handles exceptions
     *
     * @param ex
     */
    protected void log(final Exception ex) {
        Log.e(ex);
    }

    /**
     * Writes a debug message to the log consisting of a formatted string including paramters.
     * <br />
     * Example:
     * log("Button pressed: %s", "BLUE")
     * <br />
     * Which will produce the output:
     * Button pressed: BLUE
     *
     * @param str
     *      the string to be formatted.
     * @param args
     *      contains 0:n number object to be fitted in to the string.
     */
    protected void log(Object str, Object ... args) {
        Log.d(getClass(), str, args);
    }

    protected String logTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Posts a sticky event.
     *
     * @param event
     */
    protected void postStickyEvent(Object event) {
        getEventBus().postSticky(event);
    }

    /**
     * Posts an event on the event bus
     * @param event
     */
    protected void postEvent(Object event) {
        getEventBus().post(event);
    }

    /**
     * Get the EventBus for this BaseMapFragment
     * @return Instance of EventBus
     */
    protected EventBus getEventBus() {
        return EventService.getInstance().getEventBus();
    }

    /**
     * Evaluete wheather or not a BaseEvent is intended for this BaseMapFragment
     * to process.
     * @param event
     * @return True/False
     */
    protected boolean isEventForMe(BaseEvent event) {
        boolean listed = isListedAsEventReceiver(event);
        if(listed) return true;

        String myConnectionId = getConnectionId();
        return event.isDirectionToPresenter() ? false: false ||
                event.getConnectionId().equals(myConnectionId);
    }

    /**
     * Evaluete wheather or not a BaseEvent is intended for a child of this BaseMapFragment
     * to process.
     * @param event
     * @return True/False
     */
    protected boolean isEventForMyChild(BaseEvent event) {
        boolean listed = isListedAsEventReceiver(event);
        if(listed) return true;
        return event.isDirectionToPresenter() ? false: false ||
                childConnectionIds.contains(event.getConnectionId());
    }

    /**
     * Evaluate wheather or not a BaseEvent includes this BaseMapFragment
     * in its receivers list.
     * @param event
     * @return True/False
     */
    protected boolean isListedAsEventReceiver(BaseEvent event) {
        return event.isListedAsReceiver(this.getClass());
    }

    /**
     * Updates the padding of this map.
     */
    private BaseMapFragment updatePadding() {
        // Requires getGoogleMap() to be non-null, so the padding setters are meant for use after
        // onMapReady. The four fields always hold the last values passed in.
        getGoogleMap().setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        return this;
    }

    /**
     * Changes the visibilty of the fragment, logs it if the visibility changed
     * and initializes the map if needed.
     * @param visible
     */
    private void changeVisibility(boolean visible) {
        boolean visibilityChanged = this.isVisible != visible;

        this.isVisible = visible;

        if(visibilityChanged) {
            log("visible: %s", visible);
        }

        if(needsInitialization()) {
            initialize();
        }
    }

    /**
     * @return boolean - True if the map needs to be initialized.
     */
    private boolean needsInitialization() {
        // Initialization needs onMapReady to have run, and it happens at most once. onMapReady,
        // setMenuVisibility and parent visibility changes all come through here.
        return !isInitialized && isMapReady;
    }

    private void initialize() {
        log();
        // The flag is set before listeners and callbacks run, so a callback that changes
        // visibility cannot start a second initialization.
        isInitialized = true;

        // Camera listeners are registered only here, after the map exists. The camera callbacks
        // below therefore always get a non-null CameraPosition.
        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveCanceledListener(this);
        map.setOnCameraMoveListener(this);
        map.setOnCameraMoveStartedListener(this);

        for(OnMapReadyCallback callback : readyCallbacks) {
            callback.onMapReady(getGoogleMap());
        }

        // Queued callbacks run exactly once. Callbacks attached later are invoked directly by
        // attachMapReadyCallback.
        readyCallbacks.clear();
    }

    private class ParentEventListener implements BaseFragment.OnParentEvent {
        /**
         * Set visibility of this fragment based on its parent.
         * @param parent
         * @param visible
         */
        @Override
        public void onParentVisibilityChanged(BaseFragment parent, boolean visible) {
            // The parent's visibility overwrites this fragment's own flag, and it can trigger
            // initialization.
            changeVisibility(visible);
        }
    }

    /**
     * Interface definition for callbacks to be invoked when a map move happends.
     * onCameraIdle,
     * onCameraMove,
     * onCameraMoveCanceled,
     * onCameraMoveStarted.
     * <br />
     * See {@link BaseMapFragment BaseMapFragment} for example how to implement.
     */
    public interface OnMapMoveListener {

        /**
         * Called when the map motion stops. This callback may not be called if the motion stopped
         * before it was ready to be reported. In particular, if the next motion begins before the
         * previous one is ready, this callback will not be made.
         */
        void OnMapIdle(CameraPosition cameraPosition);

        /**
         * Called repeatedly as the map project changes.
         */
        void OnMapMove(CameraPosition cameraPosition);

        /**
         * Called when a motion is canceled. A motion is canceled by a subsequent motion, by a touch
         * event, or by an animateCamera call with a duration.
         */
        void OnMapMoveCanceled(CameraPosition cameraPosition);

        /**
         * Called when a motion starts. A motion is initiated by a gesture, a touch event, an
         * animateCamera call with no duration, or a moveCamera call.
         */
        void OnMapMoveStarted(CameraPosition cameraPosition);
    }

    /** Variables **/
    protected GoogleMap map;
    private boolean isMapReady = false;
    private boolean syncRequested = false;
    protected boolean isVisible;
    private boolean reinstated;
    private boolean parentConnected;
    private String parentConnectionId;
    protected List<String> childConnectionIds = new ArrayList<String>();
    private List<OnMapReadyCallback> readyCallbacks = new ArrayList<>();
    private Fragment customParent;
    private ParentEventListener parentEventListener;
    private float defaultZoomLevel = 15;
    private boolean isInitialized = false;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private HashSet<OnMapMoveListener> mapMoveListeners = new HashSet<>();
    private FragmentTransaction storedTransaction;
    private boolean possibleToStartLifecycle = true;
    /**
     * This is generated per instance and is not saved in the bundle, so a recreated fragment gets
     * a new id.
     */
    private String connectionId = UUID.randomUUID().toString();
}
