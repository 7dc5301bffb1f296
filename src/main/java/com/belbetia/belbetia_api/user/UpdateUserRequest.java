/*
 * Updates the user profile with a PUT to /user through the JSON-body request type, returning a
 * User.
 */
package com.belbetia.belbetia_api.user;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendJSONRequest;
import com.belbetia.belbetia_app.model.user.User;

public class UpdateUserRequest extends SendJSONRequest {
    private static Class<User> OBJ_CLASS = User.class;
    private static final String URL = "/user";
    private static final int METHOD = Request.Method.PUT;

    public UpdateUserRequest(Response.Listener<User> successListener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, successListener, errorListener);
    }
}
