/*
 * Carries the outcome of a parking-location request: a type constant picks the event kind, and the
 * constructor used decides which payload is filled (one location, a list of locations with
 * clusters, a Volley error, or a group). Optional extras such as sort option, map bounds and
 * request id are added afterwards with setters that return this, so they can be chained onto the
 * constructor. The two lists are never null, because they start empty and the constructors only
 * replace them with new copies. Receivers test hasError, hasLocations or hasClusters before
 * reading the matching getter.
 */
package com.belbetia.belbetia_service.event;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belbetia.belbetia_app.model.offstreet.Cluster;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.LocationsAndClusters;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ParkingLocationEvent {

    private int type;
    /**
     * Starts empty so hasLocations and hasClusters give false for events built without a list,
     * instead of failing on null.
     */
    private List<ParkingLocation> parkingLocations = new ArrayList<>();
    private List<Cluster> clusters = new ArrayList<>();
    private ParkingLocation parkingLocation;
    /**
     * Null means the request did not fail; hasError tests only this field.
     */
    private VolleyError error = null;
    private Group group;
    private String groupId;
    private int sortOption;
    private LatLngBounds bounds;
    private boolean silent;
    private Integer requestId;

    /**
     * SOURCE retention drops this marker at compile time; it only labels which int parameters
     * expect the constants below and does not itself reject other values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}
    public static final int REQUEST_STARTED = 0;
    public static final int REQUEST_FINISHED = 1;
    public static final int PARKING_LOCATION_UPDATED = 2;
    public static final int PARKING_LOCATION_LIST_UPDATED = 3;
    public static final int PARKING_LOCATION_LIST_SORTED = 4;
    public static final int PARKING_LOCATION_LIST_FILTERED = 5;

    public ParkingLocationEvent(@Type int type) {
        this.type = type;
    }
    public ParkingLocationEvent(@Type int type, ParkingLocation parkingLocation) {
        this.type = type;
        this.parkingLocation = parkingLocation;
    }
    public ParkingLocationEvent(@Type int type, LocationsAndClusters locationsAndClusters) {
        this.type = type;
        // The contents are copied into new lists, so later changes to the source object's lists do
        // not reach the event; a null list from either getter makes the copy throw.
        this.parkingLocations = new ArrayList<>(locationsAndClusters.getParkingLocations());
        this.clusters = new ArrayList<>(locationsAndClusters.getParkingSpaceClusters());
    }
    public ParkingLocationEvent(@Type int type, List<ParkingLocation> list, List<Cluster> clusters) {
        this.type = type;
        this.parkingLocations = new ArrayList<>(list);
        this.clusters = new ArrayList<>(clusters);
    }
    public ParkingLocationEvent(@Type int type, VolleyError e) {
        this.type = type;
        this.error = e;
    }
    public ParkingLocationEvent(@Type int type, Group group) {
        this.type = type;
        this.group = group;
    }

    public int getSortOption() {
        return sortOption;
    }

    /**
     * Returns this so it can follow a constructor, e.g. new
     * ParkingLocationEvent(PARKING_LOCATION_LIST_SORTED, list, clusters).setSortOption(option).
     */
    public ParkingLocationEvent setSortOption(int sortOption) {
        this.sortOption = sortOption;
        return this;
    }

    public boolean hasError() {
        return this.error != null;
    }

    public int getType() {
        return type;
    }

    public boolean hasLocations() {
        return !parkingLocations.isEmpty();
    }

    /**
     * Returns the event's own list rather than a copy, so changes made by a caller are seen by
     * every other holder of this event.
     */
    public List<ParkingLocation> getParkingLocations() {
        return parkingLocations;
    }

    public boolean hasClusters() {
        return !clusters.isEmpty();
    }

    public List<Cluster> getClusters() {
        return clusters;
    }

    /**
     * Adds both counts, e.g. 3 clusters and 5 locations give 8.
     */
    public int getLocationsAndClustersSize() {
        return clusters.size() + parkingLocations.size();
    }

    public Group getGroup() {
        return group;
    }

    public String getGroupId() {
        return groupId;
    }

    public VolleyError getError() {
        return error;
    }

    public boolean isSilent() {
        return silent;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public ParkingLocationEvent setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public ParkingLocationEvent setRequestId(Integer requestId) {
        this.requestId = requestId;
        return this;
    }

    public ParkingLocation getParkingLocation() {
        return parkingLocation;
    }
}
