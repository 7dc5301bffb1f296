/*
 * Describes a POST to the phone-number collection. The response is parsed into a Phone and handed
 * to the listener, and SendRequest receives the path, method, target class and both listeners at
 * construction.
 */
package com.belbetia.belbetia_api.user.phone;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.user.Phone;

public class AddPhoneRequest extends SendRequest {

    private static final int METHOD = Request.Method.POST;
    private static Class<Phone> OBJ_CLASS = Phone.class;
    private static final String URL = "/phone_numbers";

    public AddPhoneRequest( Response.Listener<Phone> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

}
