/*
 * Describes a POST to the cars collection. The response is parsed into a Vehicle for the listener,
 * with path, method, target class and both listeners handed to SendRequest at construction.
 */
package com.belbetia.belbetia_api.user.vehicle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.user.Vehicle;

public class AddVehicleRequest extends SendRequest {

    private static final int METHOD = Request.Method.POST;
    private static Class<Vehicle> OBJ_CLASS = Vehicle.class;
    private static final String URL = "/cars";

    public AddVehicleRequest( Response.Listener<Vehicle> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

}
