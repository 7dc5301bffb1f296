/*
 * Describes a DELETE on a single phone number. The response maps to NoResponse, so the listener
 * only signals completion, and the path's {phone_id} placeholder is passed to SendRequest
 * unchanged.
 */
package com.belbetia.belbetia_api.user.phone;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.NoResponse;

public class DeletePhoneRequest extends SendRequest {

    private static final int METHOD = Request.Method.DELETE;
    private static Class<NoResponse> OBJ_CLASS = NoResponse.class;
    private static final String URL = "/phone_numbers/{phone_id}";

    public DeletePhoneRequest( Response.Listener<NoResponse> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

}
