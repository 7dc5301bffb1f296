/*
 * Asks for distances to be recalculated around an optional Geolocation, built from a map LatLng, a
 * camera position's target or a search location.
 */
package com.belbetia.belbetia_app.event.common;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.SearchLocation;

public class DistanceRecalculationEvent {

    private Geolocation location = null;

    /**
     * Leaves location null, so getGeoLocation returns null.
     */
    public DistanceRecalculationEvent() {

    }

    public DistanceRecalculationEvent(LatLng position) {
        location = Geolocation.from(position);
    }

    public DistanceRecalculationEvent(Geolocation location) {
        this.location = location;
    }

    /**
     * The CameraPosition and SearchLocation forms both delegate with their inner position; a null
     * argument throws here.
     */
    public DistanceRecalculationEvent(CameraPosition position) {
        this(position.target);
    }

    public DistanceRecalculationEvent(SearchLocation location) {
        this(location.getLocation());
    }

    public Geolocation getGeoLocation() {
        return location;
    }
}
