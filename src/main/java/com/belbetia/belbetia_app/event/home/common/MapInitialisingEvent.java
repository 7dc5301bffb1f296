/*
 * Hands a SupportMapFragment to receivers together with the source object. The fragment is stored
 * once and returned unchanged by the getter.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.google.android.gms.maps.SupportMapFragment;
import com.belbetia.belbetia_app.event.common.BaseEvent;

public class MapInitialisingEvent extends BaseEvent {
    private SupportMapFragment supportMapFragment;

    public MapInitialisingEvent(Object source, SupportMapFragment supportMapFragment) {
        super(source);
        this.supportMapFragment = supportMapFragment;
    }

    public SupportMapFragment getSupportMapFragment() {
        return supportMapFragment;
    }
}
