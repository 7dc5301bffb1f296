/*
 * Event carrying an optional map position. At construction it turns a camera position, search
 * location or geolocation into a LatLng, so receivers only deal with one type.
 */
package com.belbetia.belbetia_app.event.search;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.SearchLocation;

public class PinUpdateEvent extends BaseEvent {

    /**
     * Null with the sender-only constructor or a null LatLng; hasTarget reports this case.
     */
    private LatLng target = null;

    public PinUpdateEvent(Object sender) {
        super(sender);
    }

    public PinUpdateEvent(Object sender, LatLng target) {
        super(sender);
        this.target = target;
    }

    public PinUpdateEvent(Object sender, CameraPosition cameraPosition) {
        super(sender);
        // The target field is read directly, so a null cameraPosition throws here instead of
        // producing an event without a target.
        target = cameraPosition.target;
    }

    public PinUpdateEvent(Object sender, SearchLocation searchLocation) {
        super(sender);
        target = searchLocation.getLatLng();
    }

    public PinUpdateEvent(Object sender, Geolocation geolocation) {
        super(sender);
        target = geolocation.getLatLng();
    }

    public LatLng getTarget() {
        return target;
    }

    public boolean hasTarget() {
        return target != null;
    }
}
