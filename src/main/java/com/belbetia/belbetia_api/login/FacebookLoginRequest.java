/*
 * Posts to the Facebook login path and reads the reply as a User. The fixed path, POST method,
 * reply type and both listeners are forwarded to SendRequest.
 */
package com.belbetia.belbetia_api.login;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.user.User;

public class FacebookLoginRequest extends SendRequest {

    private static final String URL = "/facebook/login";
    private static final int METHOD = Request.Method.POST;
    /**
     * The listener passed in must accept this same User type.
     */
    private static Class<User> OBJ_CLASS = User.class;

    public FacebookLoginRequest(Response.Listener<User> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

}
