/*
 * Sends a POST to the speech recognize endpoint and hands the listener the alternatives of the
 * first result as a list of VoiceToText. The API key fills the URL placeholder through setApiKey,
 * which must run before init. Other params become the JSON body.
 */
package com.belbetia.google_api.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.belbetia.google_api.model.VoiceToText;
import com.belbetia.logger.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceToTextRequest extends SendJSONRequest {

    private static final int METHOD = Request.Method.POST;

    private static final String URL = "https://speech.googleapis.com/v1/speech:recognize?key={google_service_api_key}";

    public VoiceToTextRequest(final Response.Listener<List<VoiceToText>> listener, Response.ErrorListener errorListener) {
        // Passing JSONObject.class makes SendJSONRequest hand this listener the response unparsed;
        // the raw cast lets it stand in for the declared listener type.
        super(URL, METHOD, JSONObject.class, (Response.Listener) new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null response, a missing or empty results array, or a parse failure all give
                // the listener an empty list rather than calling the error listener.
                if (jsonObject != null) {
                    try {
                        Log.d(SendJSONRequest.class.getSimpleName(), String.format("onResponse: %s", jsonObject.toString()));
                        Type listType = new TypeToken<ArrayList<VoiceToText>>() {
                        }.getType();
                        JSONArray results = jsonObject.getJSONArray("results");
                        JSONObject item = (JSONObject) results.get(0);
                        ArrayList<VoiceToText> options = getGson().fromJson(item.getJSONArray("alternatives").toString(),
                                listType);
                        listener.onResponse(options);
                    } catch (Exception e) {
                        Log.e(e);
                        listener.onResponse(new ArrayList<VoiceToText>());
                    }
                } else {
                    listener.onResponse(new ArrayList<VoiceToText>());
                }
            }
        }, errorListener);

    }

    public void setApiKey(String apiKey) {
        this.addParam("google_service_api_key", apiKey);
    }

}
