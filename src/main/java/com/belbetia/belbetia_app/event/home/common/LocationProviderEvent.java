/*
 * Holds a location provider name and answers which of the three platform providers it is.
 */
package com.belbetia.belbetia_app.event.home.common;

import android.location.LocationManager;

public class LocationProviderEvent {
    private String provider;

    public LocationProviderEvent(String provider) {
        this.provider = provider;
    }

    public boolean isGPSProvider() {
        // equals is called on the LocationManager constant, so a null provider gives false from
        // every check rather than throwing.
        return LocationManager.GPS_PROVIDER.equals(provider);
    }

    public boolean isNetworkProvider() {
        return LocationManager.NETWORK_PROVIDER.equals(provider);
    }

    public boolean isPassiveProvider() {
        return LocationManager.PASSIVE_PROVIDER.equals(provider);
    }
}
