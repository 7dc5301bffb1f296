/*
 * Updates the user's credit with a PUT to /payment/credit and returns the updated User.
 */
package com.belbetia.belbetia_api.user.payment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.user.User;

public class UpdateCreditRequest extends SendRequest {
    private static Class<User> OBJ_CLASS = User.class;
    private static final String URL = "/payment/credit";
    private static final int METHOD = Request.Method.PUT;

    public UpdateCreditRequest(Response.Listener<User> successListener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, successListener, errorListener);
    }
}
