package com.belbetia.belbetia_app.utils;

import java.util.Locale;

/**
 * Prints a distance given in metres: "850 m" below one kilometre, "1.2 km" from there on.
 * Negative values (ParkingLocation.getDistance gives -1) mean the distance is unknown.
 */
public class DistanceFormatter {

    /**
     * An unknown distance prints as an empty string.
     */
    public static String print(float meters) {
        return print(meters, false);
    }

    /**
     * With showUnavailable, an unknown (null or negative) distance prints as a long dash instead
     * of an empty string, for places where the distance is always shown.
     */
    public static String print(Float meters, boolean showUnavailable) {
        if (meters == null || meters < 0) {
            return showUnavailable ? PriceFormatter.LONG_DASH : "";
        }
        if (meters < 1000) {
            return String.format(Locale.getDefault(), "%d m", Math.round(meters));
        }
        return String.format(Locale.getDefault(), "%.1f km", meters / 1000f);
    }
}
