/*
 * Carries a map camera position together with the geographic bounds visible at that moment. Both
 * values are set once in the constructor and then only read through getters. The source object is
 * passed on to BaseEvent.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.belbetia_app.event.common.BaseEvent;

public class CameraChangeEvent extends BaseEvent {
    private CameraPosition cameraPosition;

    private LatLngBounds bounds;

    public CameraChangeEvent(Object source, CameraPosition cameraPosition, LatLngBounds bounds) {
        super(source);
        this.cameraPosition = cameraPosition;
        this.bounds = bounds;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
