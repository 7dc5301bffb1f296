/*
 * Lists the user's payment methods as a raw JSON array, which the static helper turns into
 * PaymentMethod objects.
 */
package com.belbetia.belbetia_api.user.payment;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetJsonArrayRequest;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class GetPaymentMethodsRequest extends GetJsonArrayRequest {
    private static final String URL = "/user/payment_methods";

    public GetPaymentMethodsRequest(Response.Listener<JSONArray> successListener, ApiErrorListener errorListener) {
       super(URL, successListener, errorListener);
    }

    public static List<PaymentMethod> getList(JSONArray jsonArray) {
        Gson gson = new Gson();
        // The anonymous TypeToken keeps the PaymentMethod element type through erasure, so Gson
        // builds typed objects, and an empty array gives an empty list.
        Type listType = new TypeToken<List<PaymentMethod>>(){}.getType();
        return gson.fromJson(jsonArray.toString(), listType);
    }


}
