/*
 * Reports where the map settled: centre, zoom and visible bounds, optionally with a start and end
 * time.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.joda.time.DateTime;

public class MapMovedEvent {
    private LatLng latLng;
    private float zoomLevel;
    private LatLngBounds visibleBounds;
    private DateTime start;
    private DateTime end;

    public MapMovedEvent(LatLng latLng, float zoomLevel, VisibleRegion visibleRegion) {
        // Takes latLngBounds from the VisibleRegion, so a null region throws NullPointerException
        // here.
        this(latLng, zoomLevel, visibleRegion.latLngBounds);
    }

    public MapMovedEvent(LatLng latLng, float zoomLevel, LatLngBounds visibleBounds) {
        this.latLng = latLng;
        this.zoomLevel = zoomLevel;
        this.visibleBounds = visibleBounds;
    }

    /**
     * Reuses the three-argument constructor and then stores both times. Either time may still be
     * null.
     */
    public MapMovedEvent(LatLng latLng, float zoomLevel, LatLngBounds visibleBounds, DateTime start, DateTime end) {
        this(latLng, zoomLevel, visibleBounds);
        this.start = start;
        this.end = end;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public LatLngBounds getVisibleBounds() {
        return visibleBounds;
    }

    /**
     * True only when both times are present. With start set and end null, it returns false.
     */
    public boolean hasDates() {
        return start != null && end != null;
    }

    public DateTime getStart() {
        return start;
    }

    public DateTime getEnd() {
        return end;
    }
}
