/*
 * Describes a location search: either a SearchLocation or plain address strings, optional start
 * and end times, map bounds, a request id and two option flags. When a SearchLocation is set, it
 * overrides the plain address strings in both address getters. A missing request id falls back to
 * the object's hash code. Setters return the same instance for chaining.
 */
package com.belbetia.belbetia_service.event;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.SearchLocation;

import org.joda.time.DateTime;

public class GlobalSearchEvent extends BaseEvent {
    private SearchLocation searchLocation;
    private String         searchAddress;
    private String         selectedAddress;
    private DateTime       start;
    private DateTime       end;
    private Integer        requestId;
    private LatLngBounds   searchBounds;
    /**
     * Both option flags default to true, so a caller must switch them off explicitly.
     */
    private boolean        searchFilteres = true;
    private boolean        compactResults = true;

    public GlobalSearchEvent(Object requestContext) {
        super(requestContext);
    }

    public SearchLocation getSearchLocation() {
        return searchLocation;
    }

    /**
     * Requires setSearchBounds to have been called first, since this reads the centre of the
     * bounds directly.
     */
    public LatLng getSearchCenter() {
        return getSearchBounds().getCenter();
    }

    public String getSearchAddress() {
        return (searchLocation != null)
            ? searchLocation.getQuery()
            : searchAddress;
    }

    /**
     * With a SearchLocation, a first address line of nonzero length wins, and otherwise its name
     * is used; for example, a line of length 0 and the name "Station" give "Station". Without a
     * SearchLocation, the plain selectedAddress is returned.
     */
    public String getSelectedAddress() {
        return (searchLocation != null)
            ? (searchLocation.getAddressLine1().length() > 0 ? searchLocation.getAddressLine1() : searchLocation.getName())
            : selectedAddress;
    }

    public DateTime getStart() {
        return start;
    }

    public GlobalSearchEvent setStart(DateTime start) {
        this.start = start;
        return GlobalSearchEvent.this;
    }

    public DateTime getEnd() {
        return end;
    }

    public GlobalSearchEvent setEnd(DateTime end) {
        this.end = end;
        return GlobalSearchEvent.this;
    }

    /**
     * Falls back to hashCode() when no id is set, so this getter never returns null; an explicit
     * id such as 12 is returned unchanged.
     */
    public Integer getRequestId() {
        return (requestId == null)
            ? hashCode()
            : requestId;
    }

    public GlobalSearchEvent setRequestId(Integer requestId) {
        this.requestId = requestId;
        return GlobalSearchEvent.this;
    }

    public LatLngBounds getSearchBounds() {
        return searchBounds;
    }

    public GlobalSearchEvent setSearchBounds(LatLngBounds searchBounds) {
        this.searchBounds = searchBounds;
        return GlobalSearchEvent.this;
    }

    public GlobalSearchEvent setSearchLocation(SearchLocation searchLocation) {
        this.searchLocation = searchLocation;
        return GlobalSearchEvent.this;
    }

    public GlobalSearchEvent setSearchAddress(String searchAddress) {
        this.searchAddress = searchAddress;
        return GlobalSearchEvent.this;
    }

    public GlobalSearchEvent setSelectedAddress(String selectedAddress) {
        this.selectedAddress = selectedAddress;
        return GlobalSearchEvent.this;
    }

    /**
     * Returns true only when both ends of the range are set, so a start alone counts as no dates.
     */
    public boolean hasDates() {
        return ( start != null && end != null );
    }

    public boolean useSearchFilteres() {
        return searchFilteres;
    }

    public GlobalSearchEvent setSearchFilteres(boolean searchFilteres) {
        this.searchFilteres = searchFilteres;
        return GlobalSearchEvent.this;
    }

    public boolean useCompactResults() {
        return compactResults;
    }

    public GlobalSearchEvent setCompactResults(boolean compactResults) {
        this.compactResults = compactResults;
        return GlobalSearchEvent.this;
    }
}
