/*
 * Passes a GoogleMap instance to receivers along with the source object.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.google.android.gms.maps.GoogleMap;
import com.belbetia.belbetia_app.event.common.BaseEvent;

public class MapSetupEvent extends BaseEvent {

    private GoogleMap map;

    public MapSetupEvent(Object source, GoogleMap map) {
        super(source);
        this.map = map;
    }

    public GoogleMap getMap() {
        return map;
    }
}
