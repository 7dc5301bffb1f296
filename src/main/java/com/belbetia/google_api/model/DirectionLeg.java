/*
 * One leg of a route: distance, duration, start and end addresses and coordinates, and its list of
 * steps.
 */
package com.belbetia.google_api.model;

import java.util.List;

public class DirectionLeg {

    public DirectionDistance distance;
    public DirectionDuration duration;
    public String end_address;
    public String start_address;
    public LocationResult end_location;
    public LocationResult start_location;
    public List<DirectionStep> steps;

}
