/*
 * Posts to the onstreet start path through SendJSONRequest, not the plain SendRequest used
 * elsewhere. The reply is read as an OnstreetBooking.
 */
package com.belbetia.belbetia_api.onstreet;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendJSONRequest;
import com.belbetia.belbetia_app.model.onstreet.OnstreetBooking;

/**
 * The class adds no setters, so any JSON body has to be set through SendJSONRequest.
 */
public class StartRequest extends SendJSONRequest {

    private static final String URL = "/onstreet/start";
    private static final int METHOD = Request.Method.POST;
    private static Class<OnstreetBooking> OBJ_CLASS = OnstreetBooking.class;

    public StartRequest(Response.Listener<OnstreetBooking> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

}
