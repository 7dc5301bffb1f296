/*
 * Posts to a booking's stop path through SendJSONRequest and reads the reply as an
 * OnstreetBooking. Callers name the booking with one of the setBooking overloads; both store the
 * id under the path placeholder's name.
 */
package com.belbetia.belbetia_api.onstreet;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendJSONRequest;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;

public class StopRequest extends SendJSONRequest {

    private static final String URL = "/bookings/{booking_id}/stop";
    private static final int METHOD = Request.Method.POST;
    private static Class<OnstreetBooking> OBJ_CLASS = OnstreetBooking.class;

    public StopRequest(Response.Listener<OnstreetBooking> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

    /**
     * Delegates with booking.getId(), so a null booking throws NullPointerException here.
     */
    public StopRequest setBooking(OnstreetBooking booking) {
        return setBooking(booking.getId());
    }

    /**
     * Stores the id under "booking_id", the name used in the path placeholder, and returns this so
     * the call can chain after the constructor.
     */
    public StopRequest setBooking(String id) {
        String ID = "booking_id";
        addParam(ID, id);

        return this;
    }


}
