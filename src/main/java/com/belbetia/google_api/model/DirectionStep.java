/*
 * One step within a leg, with distance, duration, endpoints, polyline, travel mode and instruction
 * text in HTML.
 */
package com.belbetia.google_api.model;

public class DirectionStep {

    public DirectionDistance distance;
    public DirectionDuration duration;
    public LocationResult end_location;
    public LocationResult start_location;
    public DirectionOverviewPolyLine polyline;
    public String travel_mode;
    public String html_instructions;

}
