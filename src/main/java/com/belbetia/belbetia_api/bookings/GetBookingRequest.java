/*
 * Fetches one booking by the {booking_id} path and gives the reply to the listener as an
 * OffstreetBooking. BookingRequest calls the same path but returns a plain JsonObject.
 */
package com.belbetia.belbetia_api.bookings;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;

public class GetBookingRequest extends GetRequest {

    private static final String URL = "/bookings/{booking_id}";
    private static Class<OffstreetBooking> OBJ_CLASS = OffstreetBooking.class;

    public GetBookingRequest(Response.Listener<OffstreetBooking> listener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, listener, errorListener);
    }

}
