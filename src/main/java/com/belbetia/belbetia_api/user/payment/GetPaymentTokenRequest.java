/*
 * Fetches a PaymentToken for one provider with a GET on /user/payment_token/{provider}.
 */
package com.belbetia.belbetia_api.user.payment;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.payment.PaymentToken;

public class GetPaymentTokenRequest extends GetRequest {
    private static final String URL = "/user/payment_token/{provider}";

    public GetPaymentTokenRequest(Response.Listener<PaymentToken> successListener, ApiErrorListener errorListener) {
        super(URL, PaymentToken.class, successListener, errorListener);
    }

    /**
     * Writes straight into the inherited params map under the same name as the URL placeholder,
     * and returns this for chaining.
     */
    public GetPaymentTokenRequest setProvider(String provider) {
        params.put("provider", provider);
        return this;
    }
}
