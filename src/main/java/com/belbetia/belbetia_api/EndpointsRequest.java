/*
 * Issues a GET on the API root path and hands the body, parsed by Gson into Endpoints, to the
 * listener.
 */
package com.belbetia.belbetia_api;

import com.android.volley.Response;
import com.belbetia.belbetia_app.model.Endpoints;

public class EndpointsRequest extends GetRequest<Endpoints> {

    private static final String URL = "/";
    private static Class<Endpoints> OBJ_CLASS = Endpoints.class;

    public EndpointsRequest(Response.Listener<Endpoints> listener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, listener, errorListener);
    }

}
