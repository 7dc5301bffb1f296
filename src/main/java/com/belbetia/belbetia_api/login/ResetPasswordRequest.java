/*
 * Goes through SendRequest but with GET rather than POST, so the email travels in the query string
 * after for=. The reply is read as NoResponse.
 */
package com.belbetia.belbetia_api.login;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.NoResponse;

public class ResetPasswordRequest extends SendRequest {

    /**
     * {email} is a placeholder inside the query string.
     */
    private static final String URL = "/password?for={email}";
    private static final int METHOD = Request.Method.GET;
    private static Class<NoResponse> OBJ_CLASS = NoResponse.class;

    public ResetPasswordRequest(Response.Listener<NoResponse> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

}
