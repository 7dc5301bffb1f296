/*
 * Event describing a search: whether the user started it, the resolved location, and two address
 * strings. The single constructor sets all of these, and there are no setters.
 */
package com.belbetia.belbetia_app.event.search;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.SearchLocation;

public class SearchEvent extends BaseEvent {

    private SearchLocation location;
    private boolean searchByUser;
    private LatLngBounds bounds;
    private String searchAddress;
    private String selectedAddress;

    public SearchEvent(Object sender, boolean searchByUser, SearchLocation location, String searchAddress,
                       String selectedAddress) {

        super(sender);
        this.searchByUser = searchByUser;
        this.location = location;
        this.searchAddress = searchAddress;
        // Both address strings are stored without checks, so either getter may return null.
        this.selectedAddress = selectedAddress;
    }

    public boolean isUserSearch() {
        return searchByUser;
    }

    public SearchLocation getSearchLocation() {
        return location;
    }

    public String getSearchAddress() {
        return searchAddress;
    }

    public String getSelectedAddress() {
        return selectedAddress;
    }
}
