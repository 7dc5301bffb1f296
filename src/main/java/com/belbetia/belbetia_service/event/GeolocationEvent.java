/*
 * Mutable, chainable bundle of route data: the raw LatLng points, ready-made PolylineOptions for
 * drawing them, distance and duration both as numbers and as display text, plus the origin, the
 * destination and the booking the route relates to. Every setter returns the same instance, so one
 * expression can fill the event. There is no constructor, so every field holds its default until
 * it is set.
 */
package com.belbetia.belbetia_service.event;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;

import java.util.ArrayList;

public class GeolocationEvent {
    // Points
    private ArrayList<LatLng> points = null;

    public ArrayList<LatLng> getPoints() {
        return points;
    }

    public GeolocationEvent setPoints(ArrayList<LatLng> points) {
        this.points = points;
        return GeolocationEvent.this;
    }

    // Line options
    private PolylineOptions lineOptions = null;

    public PolylineOptions getLineOptions() {
        return lineOptions;
    }

    public GeolocationEvent setLineOptions(PolylineOptions lineOptions) {
        this.lineOptions = lineOptions;
        return GeolocationEvent.this;
    }

    // Distance text
    private String distanceText = "";

    public String getDistanceText() {
        return distanceText;
    }

    public GeolocationEvent setDistanceText(String distanceText) {
        this.distanceText = distanceText;
        return GeolocationEvent.this;
    }

    // Duration text
    private String durationText = "";

    public String getDurationText() {
        return durationText;
    }

    public GeolocationEvent setDurationText(String durationText) {
        this.durationText = durationText;
        return GeolocationEvent.this;
    }

    // Distance
    private Integer distance;

    public Integer getDistance() {
        return distance;
    }

    public GeolocationEvent setDistance(Integer distance) {
        this.distance = distance;
        return GeolocationEvent.this;
    }

    // Duration
    private Integer duration;

    public Integer getDuration() {
        return duration;
    }

    public GeolocationEvent setDuration(Integer duration) {
        this.duration = duration;
        return GeolocationEvent.this;
    }

    // Booking
    private OffstreetBooking offstreetBooking;

    public OffstreetBooking getOffstreetBooking() {
        return offstreetBooking;
    }

    public GeolocationEvent setOffstreetBooking(OffstreetBooking offstreetBooking) {
        this.offstreetBooking = offstreetBooking;
        return GeolocationEvent.this;
    }

    // Booking ID
    private String bookingId;

    public String getBookingId() {
        return bookingId;
    }

    public GeolocationEvent setBookingId(String bookingId) {
        this.bookingId = bookingId;
        return GeolocationEvent.this;
    }

    // Coordinates
    private LatLng origin;

    public LatLng getOrigin() {
        return origin;
    }

    public GeolocationEvent setOrigin(LatLng origin) {
        this.origin = origin;
        return GeolocationEvent.this;
    }

    // Coordinates
    private LatLng destination;

    public LatLng getDestination() {
        return destination;
    }

    public GeolocationEvent setDestination(LatLng destination) {
        this.destination = destination;
        return GeolocationEvent.this;
    }
}
