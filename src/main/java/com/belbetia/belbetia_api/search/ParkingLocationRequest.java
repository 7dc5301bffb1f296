/*
 * Fetches one parking location as a ParkingLocation through the generic GET request; the URL
 * template holds placeholders for the location id and the start and end dates.
 */
package com.belbetia.belbetia_api.search;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;

public class ParkingLocationRequest extends GetRequest<ParkingLocation> {
    private static Class<ParkingLocation> OBJ_CLASS = ParkingLocation.class;
    private static final String URL = "/locations/{location_id}?date_start={date_start}&date_end={date_end}";
    public ParkingLocationRequest(Response.Listener<ParkingLocation> successListener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, successListener, errorListener);
    }
}
