/*
 * Android Location subclass with factories that build it from another Location, a Maps LatLng, raw
 * coordinates or SmartDeviceLink GPSData; getLatLng converts back to a LatLng. The provider name
 * shows the source: "unknown" for a null Location, empty for inputs with only coordinates, and
 * "sdl_gps" for GPSData.
 */
package com.belbetia.belbetia_app.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.smartdevicelink.proxy.rpc.GPSData;

import java.util.Calendar;
import java.util.TimeZone;

public class Geolocation extends Location {
    private static final String UNKNOWN_PROVIDER = "unknown";

    public static Geolocation from(Location aLocation) {
        // Never returns null: a null input gives a location with the unknown provider and
        // Location's default zero coordinates.
        return aLocation != null ? new Geolocation(aLocation) : new Geolocation(UNKNOWN_PROVIDER);
    }

    public static Geolocation from(LatLng aLatLng) {
        // Only latitude and longitude are set; time, accuracy and the other values keep Location
        // defaults.
        Geolocation location = new Geolocation("");
        location.setLatitude(aLatLng.latitude);
        location.setLongitude(aLatLng.longitude);
        return location;
    }
    
    public static Geolocation from(double aLat, double aLng) {
        Geolocation location = new Geolocation("");
        location.setLatitude(aLat);
        location.setLongitude(aLng);
        return location;
    }

    public static Geolocation from(GPSData gpsData) {
        // Unlike the other factories, this one returns null for null input.
        Geolocation location = null;

        if (gpsData != null) {
            location = new Geolocation("sdl_gps");
            location.setLatitude(gpsData.getLatitudeDegrees());
            location.setLongitude(gpsData.getLongitudeDegrees());
            // The boxed speed, heading, PDOP and altitude values are unboxed without null checks,
            // so GPSData missing any of them throws a NullPointerException.
            location.setSpeed(gpsData.getSpeed().floatValue());
            location.setBearing(gpsData.getHeading().floatValue());
            // PDOP, a dilution-of-precision figure, is stored as the location's accuracy.
            location.setAccuracy(gpsData.getPdop().floatValue());
            location.setAltitude(gpsData.getAltitude());

            // Starts from the current time, so milliseconds keep their current value. The fields
            // are set in UTC.
            Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            time.setTimeInMillis(System.currentTimeMillis());
            time.set(Calendar.YEAR, gpsData.getUtcYear());
            // Maps a 1-based month onto Calendar's 0-based field: month 3 becomes 2, which is
            // MARCH.
            time.set(Calendar.MONTH, gpsData.getUtcMonth() - 1);
            time.set(Calendar.DAY_OF_MONTH, gpsData.getUtcDay());
            time.set(Calendar.HOUR_OF_DAY, gpsData.getUtcHours());
            time.set(Calendar.MINUTE, gpsData.getUtcMinutes());
            time.set(Calendar.SECOND, gpsData.getUtcSeconds());
            location.setTime(time.getTimeInMillis());
        }

        return location;
    }

    public Geolocation(String provider) {
        super(provider);
    }

    public Geolocation(Location aLocation) {
        super(aLocation);
    }

    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }
}
