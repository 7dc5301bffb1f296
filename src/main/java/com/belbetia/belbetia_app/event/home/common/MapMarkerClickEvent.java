/*
 * Carries a marker coordinate and has no BaseEvent parent.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.google.android.gms.maps.model.LatLng;

public class MapMarkerClickEvent {
    private LatLng latLng;

    public MapMarkerClickEvent(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
