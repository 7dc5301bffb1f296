/*
 * Fetches the current user with a GET on /user, parsed into a User.
 */
package com.belbetia.belbetia_api.user;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.user.User;

public class RetreaveUserRequest extends GetRequest<User> {
    private static Class<User> OBJ_CLASS = User.class;
    private static final String URL = "/user";

    public RetreaveUserRequest(Response.Listener<User> successListener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, successListener, errorListener);
    }
}
