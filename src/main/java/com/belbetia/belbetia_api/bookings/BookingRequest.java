/*
 * Fetches one booking by its {booking_id} path and hands the reply to the listener as an untyped
 * Gson JsonObject, so the caller reads fields directly instead of through a model class.
 */
package com.belbetia.belbetia_api.bookings;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;

public class BookingRequest extends GetRequest<JsonObject> {

    private static final String URL = "/bookings/{booking_id}";
    private static Class<JsonObject> OBJ_CLASS = JsonObject.class;

    public BookingRequest(Response.Listener<JsonObject> listener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, listener, errorListener);
    }
}
