/*
 * Rectangle given by north-east and south-west corner coordinates, parsed from JSON.
 */
package com.belbetia.google_api.model;

public class BoundsResult {

    public LocationResult northeast;
    public LocationResult southwest;
}
