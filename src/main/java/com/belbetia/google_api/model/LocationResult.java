/*
 * Latitude and longitude pair, kept as Number as parsed from JSON.
 */
package com.belbetia.google_api.model;

public class LocationResult {

    public Number lat;
    public Number lng;
}
