/*
 * Sends a PUT to a sesam path and reads the reply as NoResponse. The constructor only forwards
 * these fixed values and both listeners to SendRequest.
 */
package com.belbetia.belbetia_api.gates;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.NoResponse;

public class OpenBarrierRequest extends SendRequest {

    /**
     * The braces mark a sesam_id slot in the path; nothing in this class supplies its value.
     */
    private static final String URL = "/sesam/{sesam_id}";
    private static final int METHOD = Request.Method.PUT;
    private static Class<NoResponse> OBJ_CLASS = NoResponse.class;

    public OpenBarrierRequest(Response.Listener<NoResponse> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

}
