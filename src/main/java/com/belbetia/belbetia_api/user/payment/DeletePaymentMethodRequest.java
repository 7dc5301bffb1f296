/*
 * Deletes a payment method with a DELETE on a URL whose placeholder takes the payment method id,
 * expecting a NoResponse result.
 */
package com.belbetia.belbetia_api.user.payment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendRequest;
import com.belbetia.belbetia_app.model.NoResponse;

public class DeletePaymentMethodRequest extends SendRequest {
    private static Class<NoResponse> OBJ_CLASS = NoResponse.class;
    private static final String URL = "/user/payment_methods/{payment_method_id}";
    private static final int METHOD = Request.Method.DELETE;

    public DeletePaymentMethodRequest(Response.Listener<NoResponse> successListener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, successListener, errorListener);
    }
}
