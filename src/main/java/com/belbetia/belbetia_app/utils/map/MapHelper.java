/*
 * Geometry helpers for Google Maps coordinates. They convert longitudes and latitudes to Mercator
 * pixel positions at the deepest zoom, turn zoom levels into bounding boxes and back, compare
 * positions and geocode a place name. lonToX and latToY feed pixelDistance, which measures at
 * ZOOM_MAX and scales the result down to the requested zoom. getBoundsZoomLevel runs the same
 * Mercator formula the other way to find a zoom that fits given bounds into a view. toBounds and
 * its zoom-based variants build square boxes around a center, and every member is static with only
 * final fields.
 */
package com.belbetia.belbetia_app.utils.map;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.utils.CrashlyticsHelper;
import com.belbetia.belbetia_service.system.SystemService;

import java.io.IOException;
import java.util.List;

public class MapHelper {
    /**
     * Width of the whole world in pixels at zoom 0, used by getBoundsZoomLevel to turn a covered
     * fraction of the globe into a zoom level.
     */
    private static final int GLOBE_WIDTH = 256;
    /**
     * Deepest zoom handled: pixelDistance measures at this level and shifts down from it, and
     * getBoundsZoomLevel never returns more.
     */
    private static final int ZOOM_MAX = 21;
    public static final LatLng BERLIN = new LatLng(52.52001, 13.40495);
    public static final LatLng ZURICH = new LatLng(47.36865, 8.53918);
    public static final LatLng AMSTERDAM = new LatLng(52.37026, 4.89517);
    public static final LatLng VIENNA = new LatLng(48.20817, 16.37382);
    /**
     * lonToX and latToY map longitude 0 and latitude 0 to this pixel value, so the projected world
     * spans twice this width.
     */
    private static final Float HALF_WORLD_PX = 256 * 1048576f;
    /**
     * Pixels per radian: HALF_WORLD_PX divided by pi, so pi radians (180 degrees) of longitude
     * cover exactly HALF_WORLD_PX.
     */
    private static final Float HALF_WORLD_RAD = 256 * 1048576f / (float) Math.PI;

    // zoom level from which markers are no longer clustered
    public static final float NO_CLUSTERING_LEVEL = 17.5f;

    // street zoom level
    public static final float STREET_ZOOM_LEVEL = 15f;
    // city zoom level
    public static final float CITY_ZOOM_LEVEL = 10f;
    // streetDetails  zoom level
    public static final float STREET_DETAILS_ZOOM_LEVEL = 18.5f;

    /**
     * Lowers mid in proportion to the smaller of the two decimal-place counts of the center. With
     * mid 15, min 10 and center (52.52, 13.4) the counts are 2 and 1, so the result is 15 - (5/15)
     * * 1 = 14.67. The result equals min only when that count equals mid, and drops below min for
     * larger counts.
     */
    public static float calculateZoomLevel(LatLng center, float mid, float min) {
        double decimalPlacesLat = getDecimalPlaces(center.latitude);
        double decimalPlacesLong = getDecimalPlaces(center.longitude);

        double maxDecimalsEffect = decimalPlacesLat > decimalPlacesLong ? decimalPlacesLong : decimalPlacesLat;
        return mid - ((mid - min) / mid) * (float) maxDecimalsEffect;
    }

    /**
     * Returns true only when the bounds lie completely inside a fixed latitude/longitude box;
     * bounds that merely overlap the box return false.
     */
    public static boolean isHamburgArea(LatLngBounds bounds) {
        if (bounds.northeast.latitude <= 53.88289272171268
                && bounds.northeast.longitude <= 10.634078979492188
                && bounds.southwest.latitude >= 53.28984728016674
                && bounds.southwest.longitude >= 9.16534423828125) {
            return true;
        }
        return false;
    }

    /**
     * Same containment test as isHamburgArea, against a different fixed box.
     */
    public static boolean isBerlinArea(LatLngBounds bounds) {
        if (bounds.northeast.latitude <= 52.856693393534734
                && bounds.northeast.longitude <= 14.139404296875
                && bounds.southwest.latitude >= 52.188246675897176
                && bounds.southwest.longitude >= 12.641143798828125) {
            return true;
        }
        return false;
    }

    public static Integer pixelDistance(LatLng latlng1, LatLng latlng2, Float zoom) {
        return pixelDistance(latlng1.latitude, latlng1.longitude, latlng2.latitude, latlng2.longitude, zoom);
    }

    /**
     * Projects both points to pixel coordinates at ZOOM_MAX, takes the Euclidean distance and
     * truncates it to int. It then shifts right by ZOOM_MAX minus the whole part of zoom, halving
     * the distance for each level below ZOOM_MAX. For example, 4096 px becomes 4096 >> 6 = 64 px
     * at zoom 15.9, because 15.9 is truncated to 15.
     */
    public static Integer pixelDistance(Double lat1, Double lon1, Double lat2, Double lon2, Float zoom) {
        Integer x1 = lonToX(lon1);
        Integer y1 = latToY(lat1);

        Integer x2 = lonToX(lon2);
        Integer y2 = latToY(lat2);

        return (int) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2)) >> (ZOOM_MAX - zoom.intValue());
    }

    /**
     * Linear in longitude: -180 maps to 0, 0 maps to HALF_WORLD_PX and 180 maps to twice that. The
     * value passes through float before Math.round turns it into an int.
     */
    public static Integer lonToX(Double lon) {
        return Math.round(Double
                .valueOf(MapHelper.HALF_WORLD_PX + MapHelper.HALF_WORLD_RAD * lon * Math.PI / 180).floatValue());
    }

    /**
     * Mercator projection: half of ln((1 + sin) / (1 - sin)) of the latitude, scaled by
     * HALF_WORLD_RAD and subtracted from HALF_WORLD_PX. Latitude 0 maps to HALF_WORLD_PX, and
     * northern latitudes give smaller y.
     */
    public static Integer latToY(Double lat) {
        return Math.round(Double.valueOf(MapHelper.HALF_WORLD_PX - MapHelper.HALF_WORLD_RAD * Math
                .log((1 + Math.sin(lat * Math.PI / 180)) / (1 - Math.sin(lat * Math.PI / 180))) / 2).floatValue());
    }

    /**
     * Builds a Geolocation for each point and returns whatever distance the first one's distanceTo
     * reports for the second.
     */
    public static Float calculationByDistance(double lat1, double lon1, double lat2, double lon2) {
        return Geolocation.from(lat1, lon1).distanceTo(Geolocation.from(lat2, lon2));
    }

    /**
     * Exact comparison: both coordinates must compare equal with ==.
     */
    public static boolean equals(LatLng one, LatLng two) {
        return                 equals(one, two, false);
    }

    /**
     * With precisionSafe, each coordinate pair is rounded to the fewer decimal places of the two
     * values before comparing. For example, 52.52 and 52.5249 both format as 52.52 and match,
     * while 52.52 and 52.526 give 52.52 and 52.53 and do not.
     */
    public static boolean equals(LatLng one, LatLng two, boolean precisionSafe) {

        if (precisionSafe) {
            // find the precision with least decimal places
            // more lenient than checking two LatLng objects are exactly the same

            int onelat = getDecimalPlaces(one.latitude);
            int twolat = getDecimalPlaces(two.latitude);

            int onelong = getDecimalPlaces(one.longitude);
            int twolong = getDecimalPlaces(two.longitude);

            int latDecimals = onelat > twolat ? twolat : onelat;
            int longDecimals = onelong > twolong ? twolong : onelong;

            // String.format uses the default locale, but both sides of each comparison are
            // formatted the same way, so the decimal separator does not change the outcome.
            String diffLatOne = String.format("%." + latDecimals + "f", one.latitude);
            String diffLatTwo = String.format("%." + latDecimals + "f", two.latitude);

            String diffLongOne = String.format("%." + longDecimals + "f", one.longitude);
            String diffLongTwo = String.format("%." + longDecimals + "f", two.longitude);

            return diffLatOne.equalsIgnoreCase(diffLatTwo) && diffLongOne.equalsIgnoreCase(diffLongTwo);
        }

        return one.latitude == two.latitude && one.longitude == two.longitude;
    }

    /**
     * Moves radius * sqrt(2) from the center toward the south-west (heading 225) and the
     * north-east (heading 45). These are the half-diagonals of a square whose sides lie about
     * radiusMeters from the center; for example, 1000 m puts each corner about 1414 m away.
     */
    public static LatLngBounds toBounds(LatLng center, double radiusMeters) {
        LatLng southwest = SphericalUtil.computeOffset(center, radiusMeters * Math.sqrt(2.0), 225);
        LatLng northeast = SphericalUtil.computeOffset(center, radiusMeters * Math.sqrt(2.0), 45);
        return new LatLngBounds(southwest, northeast);
    }

    public static LatLngBounds toBounds(Geolocation center, double radiusMeters) {
        return toBounds(getLatLng(center), radiusMeters);
    }

    public static LatLng getLatLng(Geolocation geo) {
        return geo.getLatLng();
    }


    public static LatLngBounds toBoundsByZoomLevel(Geolocation center, float zoom) {
        return toBoundsByZoomLevel(getLatLng(center), zoom);
    }

    public static LatLngBounds toBoundsByZoomLevel(LatLng center, float zoom) {
        return toBounds(center, zoomLevelRadius(zoom));
    }

    /**
     * Asks the platform Geocoder for at most one match and returns its position. A null list, an
     * empty list or an IOException (passed to CrashlyticsHelper.logException) all yield LatLng(0,
     * 0), so callers cannot tell a failure from a real result at that point.
     */
    public static LatLng geoCodeSearchLocation(final String locationName) {
        Geocoder geocoder = new Geocoder(SystemService.getInstance().getContext());

        try {
            List<Address> addresses = geocoder.getFromLocationName(locationName, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
            }
        } catch (IOException e) {
            CrashlyticsHelper.logException(e);
        }

        return new LatLng(0, 0);
    }


    // radius for the given zoom level, halved with each zoom step
    public static double zoomLevelRadius(float zoom) {
        // For example, zoom 10 gives 16384000 / 1024 = 16000 and zoom 15 gives 500;
        // toBoundsByZoomLevel passes this to toBounds as the radius in meters.
        return 16384000 / Math.pow(2, zoom);
    }

    /**
     * Finds the fraction of the world's height and width the bounds cover, then the zoom at which
     * each fraction fills mapPixelHeight or mapPixelWidth. It takes the smaller zoom, caps it at
     * ZOOM_MAX and truncates it to int. Example: 0.5 degrees of longitude is 1/720 of the world,
     * and in a 1080 px wide map log2(1080 / 256 * 720) = 11.57, so the width allows zoom 11.
     */
    public static int getBoundsZoomLevel(LatLngBounds bounds, int mapPixelWidth, int mapPixelHeight) {

        double latFraction = (latRad(bounds.northeast.latitude) - latRad(bounds.southwest.latitude)) / Math.PI;

        double lngDiff = bounds.northeast.longitude - bounds.southwest.longitude;
        // A negative difference means the bounds cross the 180th meridian, so 360 is added; for
        // example, 170 to -170 gives -340 + 360 = 20 degrees.
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

        double latZoom = zoom(mapPixelHeight, MapHelper.GLOBE_WIDTH, latFraction);
        double lngZoom = zoom(mapPixelWidth, MapHelper.GLOBE_WIDTH, lngFraction);

        // Zero-size bounds give a fraction of 0, so zoom() returns infinity and the cap of
        // ZOOM_MAX applies.
        return (int) Math.min(Math.min(latZoom, lngZoom), ZOOM_MAX);
    }

    /**
     * Mercator y of the latitude in radians, clamped to [-pi, pi] so latitudes near the poles stay
     * finite, then halved.
     */
    private static double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    /**
     * Base-2 logarithm of how many times the fraction, drawn at worldPx, fits into mapPx; each
     * zoom step doubles the world width.
     */
    private static double zoom(double mapPx, double worldPx, double fraction) {
        return Math.log(mapPx / worldPx / fraction) / Math.log(2);
    }

    /**
     * Counts the characters after the '.' in Double.toString of the absolute value. So 52.52 gives
     * 2, and 52.0 gives 1 because toString keeps one trailing zero.
     */
    private static int getDecimalPlaces(double myNumber) {
        String doubleAsString = Double.toString(Math.abs(myNumber));
        int indexOfDecimal = doubleAsString.indexOf('.');
        return doubleAsString.length() - indexOfDecimal - 1;
    }

    public static double toRadians(double degrees) {
        return degrees * (Math.PI / 180);
    }
}
