package com.belbetia.belbetia_app.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Plays the device's geocoding service behind android.location.Geocoder, which has no backend
 * here (Robolectric's own shadow answers only an instance the test holds, and the app makes its
 * own). It knows the addresses a test gave: a position gets the nearest of them, a name those
 * whose first address line holds it. Register it on a test class with
 * {@code @Config(shadows = GeocoderHost.class)}.
 */
@Implements(Geocoder.class)
public class GeocoderHost {

    private static final List<Address> known = new ArrayList<>();

    /** An address the service knows: its first line, at a position. */
    public static Address know(String addressLine, double latitude, double longitude) {
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, addressLine);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        known.add(address);
        return address;
    }

    @Resetter
    public static void reset() {
        known.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> nearest = new ArrayList<>(known);
        nearest.sort(Comparator.comparingDouble(address -> distance(address, latitude, longitude)));
        return new ArrayList<>(nearest.subList(0, Math.min(maxResults, nearest.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : known) {
            if (found.size() < maxResults && address.getAddressLine(0).toLowerCase(Locale.ROOT)
                    .contains(locationName.toLowerCase(Locale.ROOT))) {
                found.add(address);
            }
        }
        return found;
    }

    private static float distance(Address address, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), result);
        return result[0];
    }
}
