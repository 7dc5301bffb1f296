/*
 * Requests a map move described in one of several ways: a point with an optional zoom, a camera
 * position, a SearchLocation, or bounds. Each constructor fills only its own group of fields. The
 * rest stay null, and the zoom stays 0.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.SearchLocation;

public class MapMoveEvent extends  BaseEvent {
    private LatLng latLng;
    private float zoomLevel;
    private CameraPosition cameraPosition;
    private LatLngBounds bounds;
    private SearchLocation searchLocation;

    /**
     * Only latLng is set here. getZoomLevel then returns 0.0f, and the bounds, camera position and
     * search location getters return null.
     */
    public MapMoveEvent(Object source, LatLng latLng) {
        super(source);
        this.latLng = latLng;
    }

    /**
     * Delegates to the point constructor first and then adds the zoom. For example, (src, p, 15f)
     * gives getLatLng() == p and getZoomLevel() == 15f.
     */
    public MapMoveEvent(Object source, LatLng latLng, float zoomLevel) {
        this(source, latLng);
        this.zoomLevel = zoomLevel;
    }

    /**
     * Leaves latLng null, so receivers must check which getter holds a value.
     */
    public MapMoveEvent(Object source, CameraPosition cameraPosition) {
        super(source);
        this.cameraPosition = cameraPosition;
    }

    public MapMoveEvent(Object source, SearchLocation searchLocation) {
        super(source);
        this.searchLocation = searchLocation;
    }

    public MapMoveEvent(Object source, LatLngBounds bounds) {
        super(source);
        this.bounds = bounds;
    }

    public LatLng getLatLng() {
        return this.latLng;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public SearchLocation getSearchLocation() {
        return searchLocation;
    }
}
