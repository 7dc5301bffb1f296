/*
 * Creates an off-street booking: it passes the fixed bookings path, the POST method and the
 * OffstreetBooking result class to the shared base constructor, together with the caller's success
 * and error listeners.
 */
package com.belbetia.belbetia_api.book;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendJSONRequest;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;

public class BookOffstreetRequest extends SendJSONRequest {

    private static final String URL = "/bookings";
    private static final int METHOD = Request.Method.POST;
    private static Class<OffstreetBooking> OBJ_CLASS = OffstreetBooking.class;

    public BookOffstreetRequest(Response.Listener<OffstreetBooking> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }
}
