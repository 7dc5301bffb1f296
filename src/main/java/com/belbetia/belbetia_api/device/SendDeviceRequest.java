/*
 * Sends a POST to the devices path and reads the reply as NoResponse. The constructor hands the
 * fixed path, method and reply type, with both listeners, to SendRequest.
 */
package com.belbetia.belbetia_api.device;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.NoResponse;

public class SendDeviceRequest extends SendRequest {

    private static final String URL = "/devices";
    private static final int METHOD = Request.Method.POST;
    /**
     * This class token goes up to SendRequest along with a listener typed to the same class.
     */
    private static Class<NoResponse> OBJ_CLASS = NoResponse.class;

    public SendDeviceRequest(Response.Listener<NoResponse> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

}
