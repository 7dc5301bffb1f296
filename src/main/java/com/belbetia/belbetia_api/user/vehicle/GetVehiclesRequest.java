/*
 * Fetches the car list as a raw JSONArray through GetJsonArrayRequest, which delivers the array to
 * the listener; callers then use getList to turn it into Vehicle objects.
 */
package com.belbetia.belbetia_api.user.vehicle;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetJsonArrayRequest;
import com.belbetia.belbetia_app.model.user.Vehicle;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class GetVehiclesRequest extends GetJsonArrayRequest<Vehicle> {

    private static final String URL = "/cars";

    public GetVehiclesRequest(Response.Listener<JSONArray> listener, ApiErrorListener errorListener) {
        super(URL, listener, errorListener);
    }

    /**
     * Re-serialises the array to text and lets Gson build a List<Vehicle>. The anonymous TypeToken
     * subclass preserves the generic element type, and an empty array yields an empty list.
     */
    public static List<Vehicle> getList(JSONArray json){
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Vehicle>>(){}.getType();

        return gson.fromJson(json.toString(), listType);
    }
}
