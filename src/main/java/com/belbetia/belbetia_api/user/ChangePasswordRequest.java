/*
 * Changes the user's password with a PUT to /password, expecting a NoResponse result.
 */
package com.belbetia.belbetia_api.user;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.NoResponse;

public class ChangePasswordRequest extends SendRequest {
    private static Class<NoResponse> OBJ_CLASS = NoResponse.class;
    private static final String URL = "/password";
    private static final int METHOD = Request.Method.PUT;

    public ChangePasswordRequest(Response.Listener<NoResponse> successListener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, successListener, errorListener);
    }
}
