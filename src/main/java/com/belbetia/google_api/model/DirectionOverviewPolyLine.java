/*
 * Holds a polyline's points string exactly as received in the JSON.
 */
package com.belbetia.google_api.model;

public class DirectionOverviewPolyLine {

    public String points;

}
