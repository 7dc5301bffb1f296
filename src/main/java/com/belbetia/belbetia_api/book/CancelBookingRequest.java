/*
 * Sends a DELETE for a single booking, which the {booking_id} placeholder in the path selects. The
 * reply type is NoResponse, and it goes to the listener through the shared SendRequest base.
 */
package com.belbetia.belbetia_api.book;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.NoResponse;

public class CancelBookingRequest extends SendRequest {

    private static final String URL = "/bookings/{booking_id}";
    private static final int METHOD = Request.Method.DELETE;
    private static Class<NoResponse> OBJ_CLASS = NoResponse.class;

    public CancelBookingRequest(Response.Listener<NoResponse> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }
}
