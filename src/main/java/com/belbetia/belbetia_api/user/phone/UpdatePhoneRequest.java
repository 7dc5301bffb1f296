/*
 * Describes a PUT on one phone number whose response is parsed back into a Phone. The path's
 * placeholder is named {phone_number_id}, unlike the {phone_id} used by the delete request.
 */
package com.belbetia.belbetia_api.user.phone;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.user.Phone;

public class UpdatePhoneRequest extends SendRequest {

    private static final int METHOD = Request.Method.PUT;
    private static Class<Phone> OBJ_CLASS = Phone.class;
    private static final String URL = "/phone_numbers/{phone_number_id}";

    public UpdatePhoneRequest( Response.Listener<Phone> listener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, listener, errorListener);
    }

}
