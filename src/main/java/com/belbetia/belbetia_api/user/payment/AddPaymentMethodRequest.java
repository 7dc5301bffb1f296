/*
 * Registers a payment method with a POST to /user/payment_methods, returning the created
 * PaymentMethod. The setup methods fill the body for either a card token or a PayPal nonce and
 * return this so they can be chained before queuing.
 */
package com.belbetia.belbetia_api.user.payment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.SendJSONRequest;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.stripe.android.model.Token;

import java.util.HashMap;
import java.util.Map;

public class AddPaymentMethodRequest extends SendJSONRequest {
    private final static String URL = "/user/payment_methods";
    private final static int METHOD = Request.Method.POST;
    private static Class<PaymentMethod> OBJ_CLASS = PaymentMethod.class;

    public AddPaymentMethodRequest(Response.Listener<PaymentMethod> successListener, ApiErrorListener errorListener) {
        super(URL, METHOD, OBJ_CLASS, successListener, errorListener);
    }

    public AddPaymentMethodRequest setupCreditCard(Token token) {
        // Defaults to a non-primary card.
        return setupCreditCard(token, false);
    }

    /**
     * Sends provider_type "stripe" with the token id nested under provider.source_id, alongside
     * the primary flag.
     */
    public AddPaymentMethodRequest setupCreditCard(Token token, boolean primary) {
        addParam("primary", primary);
        addParam("provider_type", "stripe");

        Map<String, String> map = new HashMap<>();
        map.put("source_id", token.getId());
        addParam("provider", map);
        return this;
    }

    /**
     * Same body shape as the card variant, but with provider_type "paypal_via_braintree" and the
     * nonce nested under provider.nonce.
     */
    public AddPaymentMethodRequest setupPayPal(PaymentMethodNonce nonce, boolean primary) {
        addParam("primary", primary);
        addParam("provider_type", "paypal_via_braintree");

        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce.getNonce());
        addParam("provider", map);
        return this;
    }
}
