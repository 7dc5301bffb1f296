package com.belbetia.belbetia_app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;

/**
 * Turn-by-turn navigation to a parking location in an external maps app (Google Maps navigation
 * link; a plain geo link for other map apps when no app handles that one).
 */
public class NavigationUtil {

    public enum Mode {
        DRIVE, WALK
    }

    public static void startNavigation(Activity activity, ParkingLocation location, Mode mode) {
        Intent intent = getNavigationIntent(location, mode);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = getGeoIntent(location);
        }
        activity.startActivity(intent);
    }

    /**
     * True when the location has coordinates and an installed app can navigate there.
     */
    public static boolean navigationIsAvailable(Context context, ParkingLocation location) {
        if (location == null || location.getLatitude() == null || location.getLongitude() == null) {
            return false;
        }
        return getNavigationIntent(location, Mode.DRIVE).resolveActivity(context.getPackageManager()) != null
                || getGeoIntent(location).resolveActivity(context.getPackageManager()) != null;
    }

    private static Intent getNavigationIntent(ParkingLocation location, Mode mode) {
        String uri = "google.navigation:q=" + location.getLatitude() + "," + location.getLongitude()
                + "&mode=" + (mode == Mode.WALK ? "w" : "d");
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static Intent getGeoIntent(ParkingLocation location) {
        String coordinates = location.getLatitude() + "," + location.getLongitude();
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coordinates + "?q=" + coordinates));
    }
}
