/*
 * Fetches the phone-number list as a raw JSONArray through GetJsonArrayRequest, which delivers the
 * array to the listener; callers then use getList to turn it into Phone objects.
 */
package com.belbetia.belbetia_api.user.phone;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbetia.belbetia_api.ApiErrorListener;
import com.belbetia.belbetia_api.GetJsonArrayRequest;
import com.belbetia.belbetia_app.model.user.Phone;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class GetPhonesRequest extends GetJsonArrayRequest<Phone> {

    private static final String URL = "/phone_numbers";

    public GetPhonesRequest(Response.Listener<JSONArray> listener, ApiErrorListener errorListener) {
        super(URL, listener, errorListener);
    }

    /**
     * Re-serialises the array to text and lets Gson build a List<Phone>. The anonymous TypeToken
     * subclass keeps the generic element type, which a plain List.class would lose, and an empty
     * array yields an empty list.
     */
    public static List<Phone> getList(JSONArray json){
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Phone>>(){}.getType();

        return gson.fromJson(json.toString(), listType);
    }
}
