/*
 * Describes a DELETE on a single car. The response maps to NoResponse, so the listener only learns
 * of completion, and the path's {car_id} placeholder is passed to SendRequest unchanged.
 */
package com.belbetia.belbetia_api.user.vehicle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.NoResponse;

public class DeleteVehicleRequest extends SendRequest {

    private static final int METHOD = Request.Method.DELETE;
    private static Class<NoResponse> OBJ_CLASS = NoResponse.class;
    private static final String URL = "/cars/{car_id}";

    public DeleteVehicleRequest( Response.Listener<NoResponse> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

}
