/*
 * Holds one place autocomplete prediction: description, types, id and place_id come from JSON,
 * while query and latLngBounds are attached afterwards through chained setters that return this.
 * The is... methods classify the prediction by exact membership tests on types, and the categories
 * can overlap.
 */
package com.belbetia.google_api.model;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

public class Prediction {

    public String description;
    public List<String> types;
    /**
     * Private, yet filled from JSON by matching the field names id and place_id.
     */
    private String id;
    private String place_id;

    private String query;
    private LatLngBounds latLngBounds;

    public Prediction() {

    }

    public String getDescription() {
        return description;
    }

    /**
     * types must not be null when any of these checks run. Example: types ["locality",
     * "political", "geocode"] makes isGeocode and isCityLevel true and isStreetLevel false.
     */
    public boolean isGeocode() {
        return types.contains("geocode");
    }

    public boolean isEstablishment() {
        return types.contains("establishment");
    }

    public boolean isCityAreaLevel() {
        // True if any one of the listed types is present; matching is case-sensitive, unlike
        // AddressComponent.getType.
        return types.contains("postal_code") ||
                types.contains("airport") ||
                types.contains("neighborhood") ||
                types.contains("sublocality") ||
                types.contains("sublocality_level_1") ||
                types.contains("sublocality_level_2") ||
                types.contains("sublocality_level_3") ||
                types.contains("sublocality_level_4") ||
                types.contains("sublocality_level_5");
    }

    public boolean isCityLevel() {
        return types.contains("locality");
    }

    public boolean isCountryLevel() {
        return types.contains("country");
    }

    public boolean isContinentLevel() {
        return types.contains("continent");
    }

    public boolean isStreetLevel() {
        // point_of_interest counts as street level alongside street_address, premise and
        // subpremise.
        return types.contains("street_address")
                || types.contains("premise")
                || types.contains("subpremise")
                || types.contains("point_of_interest");
    }

    public LatLngBounds getLatLngBounds() {
        return latLngBounds;
    }

    public Prediction setLatLngBounds(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
        return this;
    }

    public String getQuery() {
        return query;
    }

    public Prediction setQuery(String query) {
        this.query = query;
        return this;
    }

    public List<String> getTypes() {
        return types;
    }

    public String getId() {
        return id;
    }

    public String getPlaceId(){
        return place_id;
    }
}
