/*
 * Read-only record of a map move driven by a search: the SearchLocation, an address string and the
 * resulting bounds, all fixed at construction.
 */
package com.belbetia.belbetia_service.event;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.SearchLocation;

public class MapMovedBySearchLocationEvent extends BaseEvent {
    private String         address;
    private LatLngBounds   latLngBounds;
    private SearchLocation searchLocation;

    /**
     * Arguments come in the order location, address, bounds, which differs from the field order,
     * and since there are no setters this is the only place they are set.
     */
    public MapMovedBySearchLocationEvent(Object requestContext, SearchLocation searchLocation, String address, LatLngBounds latLngBounds) {
        super(requestContext);
        this.address        = address;
        this.searchLocation = searchLocation;
        this.latLngBounds   = latLngBounds;

    }

    public String getAddress() {
        return address;
    }

    public LatLngBounds getBounds() {
        return latLngBounds;
    }

    public SearchLocation getSearchLocation() {
        return searchLocation;
    }
}
