/*
 * Location point plus bounds and viewport rectangles of a geocoding result.
 */
package com.belbetia.google_api.model;

public class GeometryResult {

    public LocationResult location;
    public BoundsResult bounds;
    public BoundsResult viewport;

}
