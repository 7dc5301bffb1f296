/*
 * Sends a PUT to one booking's path, keyed by the {booking_id} placeholder, and gives the reply to
 * the listener as an OffstreetBooking. Cancellation uses the same path with the DELETE method and
 * a different base class.
 */
package com.belbetia.belbetia_api.book;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendJSONRequest;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;

public class ExtendBookingRequest extends SendJSONRequest {

    private static final String URL = "/bookings/{booking_id}";
    private static final int METHOD = Request.Method.PUT;
    private static Class<OffstreetBooking> OBJ_CLASS = OffstreetBooking.class;

    public ExtendBookingRequest(Response.Listener<OffstreetBooking> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }
}
