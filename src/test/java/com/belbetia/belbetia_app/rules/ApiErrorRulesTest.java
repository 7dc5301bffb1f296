package com.belbetia.belbetia_app.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_api.ApiErrorHelper;
import com.belbetia.belbetia_app.R;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.belbetia.belbetia_app.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the user is told when a request fails (ApiErrorHelper), for errors as the app's requests
 * hand them over: an ApiError wrapping Volley's error (APIRequestBase).
 */
@RunWith(AppTestRunner.class)
public class ApiErrorRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void messagesForFailedRequests() {
        // 422: the first of the API's messages
        assertEquals("This email address is already registered", ApiErrorHelper.getMessage(
                fromRequest(new ServerError(response(422, "{\"error\":{\"code\":422,\"message\":\"Invalid\"},"
                        + "\"errors\":[{\"code\":422,\"message\":\"This email address is already registered\",\"field\":\"email\"},"
                        + "{\"code\":422,\"message\":\"Second\",\"field\":\"password\"}]}"))), context));
        // 401 and other statuses: no message (the screens then ask for a login or show the server error)
        assertNull(ApiErrorHelper.getMessage(fromRequest(new AuthFailureError(response(401,
                "{\"error\":{\"code\":401,\"message\":\"Unknown or expired token\"}}"))), context));
        assertNull(ApiErrorHelper.getMessage(fromRequest(new ServerError(response(500,
                "{\"error\":{\"code\":500,\"message\":\"Boom\"}}"))), context));
        // no answer in time, or no connection at all
        assertEquals(context.getString(R.string.msg_server_error), ApiErrorHelper.getMessage(fromRequest(new TimeoutError()), context));
        assertEquals(context.getString(R.string.msg_server_not_reachable), ApiErrorHelper.getMessage(fromRequest(new NoConnectionError()), context));
    }

    private static ApiError fromRequest(VolleyError error) {
        return new ApiError(error);
    }

    private static NetworkResponse response(int status, String body) {
        return new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
    }
}
