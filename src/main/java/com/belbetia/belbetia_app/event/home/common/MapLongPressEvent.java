/*
 * Carries the map coordinate of a long press along with the source object.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.google.android.gms.maps.model.LatLng;
import com.belbetia.belbetia_app.event.common.BaseEvent;

public class MapLongPressEvent extends BaseEvent {

    private LatLng latLng;

    public MapLongPressEvent(Object source, LatLng latLng) {
        super(source);
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
