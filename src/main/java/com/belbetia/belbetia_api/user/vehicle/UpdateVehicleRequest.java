/*
 * Describes a PUT on one car addressed by {car_id}. Unlike the phone update, its response maps to
 * NoResponse rather than the updated object, so the listener gets no Vehicle back.
 */
package com.belbetia.belbetia_api.user.vehicle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.NoResponse;

public class UpdateVehicleRequest extends SendRequest {

    private static final int METHOD = Request.Method.PUT;
    private static Class<NoResponse> OBJ_CLASS = NoResponse.class;
    private static final String URL = "/cars/{car_id}";

    public UpdateVehicleRequest( Response.Listener<NoResponse> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

}
