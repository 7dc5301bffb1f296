/*
 * Registers a new user with a POST to /user and hands the created User to the success listener.
 */
package com.belbetia.belbetia_api.user;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.user.User;

public class CreateUserRequest extends SendRequest {
    private static Class<User> OBJ_CLASS = User.class;
    private static final String URL = "/user";
    private static final int METHOD = Request.Method.POST;

    public CreateUserRequest(Response.Listener<User> successListener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, successListener, errorListener);
    }
}
