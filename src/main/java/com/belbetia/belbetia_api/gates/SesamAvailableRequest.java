/*
 * Fetches the sesam path through GetRequest and reads the reply as a Sesam for the given listener;
 * no parameters are added here.
 */
package com.belbetia.belbetia_api.gates;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.Sesam;

public class SesamAvailableRequest extends GetRequest {

    private static final String URL = "/sesam";

    private static Class<Sesam> OBJ_CLASS = Sesam.class;

    public SesamAvailableRequest(Response.Listener<Sesam> listener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, listener, errorListener);
    }
}
