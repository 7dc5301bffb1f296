/*
 * Changes an existing payment method with a PUT, returning the updated PaymentMethod; setup fills
 * the body and the {id} placeholder.
 */
package com.belbetia.belbetia_api.user.payment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendJSONRequest;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;

public class UpdatePaymentMethodRequest extends SendJSONRequest {
    private final static String URL = "/user/payment_methods/{id}";
    private final static int METHOD = Request.Method.PUT;
    private static Class<PaymentMethod> OBJ_CLASS = PaymentMethod.class;

    public UpdatePaymentMethodRequest(Response.Listener<PaymentMethod> successListener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, successListener, errorListener);
    }

    /**
     * The id param matches the {id} placeholder in the URL, and primary is the only field changed.
     * Returns this so the call can be chained.
     */
    public UpdatePaymentMethodRequest setup(PaymentMethod paymentMethod, boolean primary) {
        addParam("id", paymentMethod.getId());
        addParam("primary", primary);
        return this;
    }
}
