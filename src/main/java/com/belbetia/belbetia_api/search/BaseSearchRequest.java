/*
 * Shared base for location searches that answer with a JSON array. Subclasses give the URL
 * template. The setters here add the map-bounds, bookability and availability query params, and
 * the static helper turns the returned array into Group objects with Gson.
 */
package com.belbetia.belbetia_api.search;

import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetJsonArrayRequest;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.LocationsAndClusters;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public abstract class BaseSearchRequest extends GetJsonArrayRequest {
    public BaseSearchRequest(String requestUrl, Response.Listener<LocationsAndClusters> successListener, ApiErrorListener errorListener) {
        super(requestUrl, successListener, errorListener);
    }

    /**
     * Each corner is sent as "lat,lng" with six decimals. Locale.ENGLISH keeps a dot as the
     * decimal separator, so northeast 52.5, 13.4 gives ne=52.500000,13.400000.
     */
    public void setBounds(LatLngBounds bounds) {
        addParam("ne", String.format(Locale.ENGLISH, "%f,%f", bounds.northeast.latitude, bounds.northeast.longitude));
        addParam("sw", String.format(Locale.ENGLISH, "%f,%f", bounds.southwest.latitude, bounds.southwest.longitude));
    }

    public void setBookabilityAll() {
        setBookability(null);
    }

    /**
     * A null value means no filter and is sent as "all", while true or false are sent as their
     * text. setAvailability below follows the same rule.
     */
    public void setBookability(Boolean bookability) {
        if (bookability != null) {
            addParam("bookability", bookability.toString());
        } else {
            addParam("bookability", "all");
        }
    }

    public void setAvailabilityAll() {
        setAvailability(null);
    }

    public void setAvailability(Boolean isAvailable) {
        if (isAvailable != null) {
            addParam("availability", isAvailable.toString());
        } else {
            addParam("availability", "all");
        }
    }

    public static List<Group> getList(JSONArray jsonArray) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<Group> element type that erasure would
        // drop, so Gson builds Group objects. An empty array yields an empty list.
        Type listType = new TypeToken<List<Group>>(){}.getType();
        return gson.fromJson(jsonArray.toString(), listType);
    }
}
