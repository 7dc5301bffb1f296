/*
 * Applies a voucher with a PUT to /voucher and passes the resulting User to the success listener.
 */
package com.belbetia.belbetia_api.user.payment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.user.User;

public class VoucherRequest extends SendRequest {
    private static Class<User> OBJ_CLASS = User.class;
    private static final int METHOD = Request.Method.PUT;
    private static final String URL = "/voucher";

    public VoucherRequest(Response.Listener<User> successListener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, successListener, errorListener);
    }
}
