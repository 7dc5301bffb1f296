/*
 * Hands a SupportMapFragment to receivers with its source. Its fields match MapInitialisingEvent,
 * so receivers tell the two apart only by type.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.google.android.gms.maps.SupportMapFragment;
import com.belbetia.belbetia_app.event.common.BaseEvent;

public class SupportMapFragmentEvent extends BaseEvent {
    private SupportMapFragment supportMapFragment;

    public SupportMapFragmentEvent(Object source, SupportMapFragment supportMapFragment) {
        super(source);
        this.supportMapFragment = supportMapFragment;
    }

    public SupportMapFragment getSupportMapFragment() {
        return supportMapFragment;
    }
}
