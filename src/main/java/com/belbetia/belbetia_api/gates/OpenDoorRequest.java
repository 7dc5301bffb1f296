/*
 * Builds a GET for a booking's doors/open path with a NoResponse reply. Path, reply type and
 * listeners go to GetRequest, which takes no method argument.
 */
package com.belbetia.belbetia_api.gates;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.NoResponse;

public class OpenDoorRequest extends GetRequest {

    /**
     * {booking_id} is a placeholder inside the path, not literal text.
     */
    private static final String URL = "/bookings/{booking_id}/doors/open";
    private static Class<NoResponse> OBJ_CLASS = NoResponse.class;

    public OpenDoorRequest(Response.Listener<NoResponse> listener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, listener, errorListener);
    }

}
