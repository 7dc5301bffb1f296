/*
 * Builds a GET for the onstreet path whose reply is a Zone. A position is added by either
 * setLocation overload; the Geolocation form converts to LatLng and delegates. Each coordinate is
 * registered with addRequestUrlParam and then stored with addParam under the same name.
 */
package com.belbetia.belbetia_api.onstreet;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.onstreet.Zone;

import java.util.Locale;

public class ZoneRequest extends GetRequest<Zone> {

    private static final String URL = "/onstreet";
    private static Class<Zone> OBJ_CLASS = Zone.class;

    public ZoneRequest(Response.Listener<Zone> listener,
                       ApiErrorListener errorListener
    ) {
        super(URL, OBJ_CLASS, listener, errorListener);
    }

    /**
     * Latitude and longitude are sent separately as lat and lon, each through "%f" under
     * Locale.ENGLISH. That gives a dot decimal and six places, so 48.8566 becomes "48.856600".
     */
    public void setLocation(LatLng latlng) {
        String LATITUDE = "lat";
        addRequestUrlParam(LATITUDE);
        addParam(LATITUDE, String.format(Locale.ENGLISH, "%f", latlng.latitude));

        String LONGITUDE = "lon";
        addRequestUrlParam(LONGITUDE);
        addParam(LONGITUDE, String.format(Locale.ENGLISH, "%f", latlng.longitude));
    }

    /**
     * Relies on getLatLng; a null location throws NullPointerException.
     */
    public void setLocation(Geolocation location) {
        setLocation(location.getLatLng());
    }

}
