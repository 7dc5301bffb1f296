/*
 * Requests bookings whose end date is in the future, limited to one, with the status supplied
 * through a placeholder, and passes the raw JSONArray to the listener. getList converts such an
 * array into OffstreetBooking models.
 */
package com.belbetia.belbetia_api.bookings;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetJsonArrayRequest;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class CurrentBookingsRequest extends GetJsonArrayRequest<Object> {

    private static final String URL = "/bookings?date_end=future&count=1&status={status}";

    public CurrentBookingsRequest(Response.Listener<JSONArray> listener, ApiErrorListener errorListener) {
        super(URL, listener, errorListener);
    }

    public static List<OffstreetBooking> getList(JSONArray response) {
        Gson gson = new Gson();
        // The TypeToken keeps the element type that erasure would drop, so Gson builds
        // OffstreetBooking items and not generic maps.
        Type listType = new TypeToken<List<OffstreetBooking>>(){}.getType();
        return gson.fromJson(response.toString(), listType);
    }
}
