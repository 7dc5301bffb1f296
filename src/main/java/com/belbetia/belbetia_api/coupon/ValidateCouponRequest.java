/*
 * Sends a GET that tests the coupon named by the {code} placeholder against the {amount}
 * placeholder, with action=test in the query, and gives the reply to the listener as a Coupon.
 */
package com.belbetia.belbetia_api.coupon;

import com.android.volley.Response;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetRequest;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;

public class ValidateCouponRequest extends GetRequest<Coupon> {

    private static final String URL = "/coupon/{code}?action=test&amount={amount}";
    private static Class<Coupon> OBJ_CLASS = Coupon.class;

    public ValidateCouponRequest(Response.Listener<Coupon> listener, ApiErrorListener errorListener) {
        super(URL, OBJ_CLASS, listener, errorListener);
    }

}
