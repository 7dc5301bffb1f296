/*
 * Loads the app Settings with a GET on /settings, optionally narrowed to a position when
 * setLocation gets a geolocation.
 */
package com.belbetia.belbetia_api.settings;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.Settings;

public class SettingsRequest extends GetRequest {
    private static Class<Settings> OBJ_CLASS = Settings.class;
    private static final String URL = "/settings";

    public SettingsRequest(Response.Listener<Settings> successListener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, successListener, errorListener);
    }

    public void setLocation(Geolocation geolocation) {
        // With no geolocation the plain /settings URL stays unchanged. With one, the URL becomes a
        // template whose latitude and longitude placeholders match the names of the two params
        // added next.
        if(geolocation != null) {
            setRequestUrl("/settings?lat={latitude}&lon={longitude}");
            addParam("latitude", geolocation.getLatitude());
            addParam("longitude", geolocation.getLongitude());
        }
    }
}
