/*
 * Builds a Volley JSON request from a URL template and a param map, with a 60 second timeout and
 * one retry. init first fills {name} placeholders in the URL from params, removing the ones it
 * uses. It then sends whatever params remain as the JSON body, unless setData supplied a raw body.
 * Responses go straight to the listener when the target class is JSONObject; otherwise they are
 * parsed with a Gson that knows the Joda time types, and failures go to the error listener.
 */
package com.belbetia.google_api.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belbetia.google_api.time.DateTimeSerializer;
import com.belbetia.google_api.time.LocalDateSerializer;
import com.belbetia.google_api.time.LocalTimeSerializer;
import com.belbetia.logger.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONException;
import org.json.JSONObject;

public class SendJSONRequest<T> extends APIJSONRequest {

    /**
     * Used as the per-attempt timeout in the retry policy set in init.
     */
    private static final Integer TIMEOUT_MS = 60 * 1000; //60s

    /**
     * Starts as the empty map from getCustomHeaders; the built request copies this map each time
     * Volley asks it for headers, so entries put before sending are included.
     */
    private Map<String, String> headers;
    private String requestUrl;

    private String data;

    public SendJSONRequest(String url, int method, Class<?> claxx, Response.Listener<T> listener,
                           Response.ErrorListener errorListener) {
        super(method, claxx, listener, errorListener);
        this.requestUrl = url;
        headers = getCustomHeaders();
    }

    public void putHeader(String key, String value) {
        Log.d("%s: %s", key, value);
        this.headers.put(key, value);
    }

    public void putHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    public Map<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * Builds a new Gson on each call; dates and times go through the Joda adapters, and null
     * fields are written as JSON null rather than dropped.
     */
    public static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeSerializer())
                .registerTypeAdapter(LocalDate.class, new LocalDateSerializer())
                .registerTypeAdapter(LocalTime.class, new LocalTimeSerializer())
                .serializeNulls()
                .create();
    }

    @Override
    public JsonObjectRequest init() {
        // The URL must be built before data(), since urlWithParams removes the params it puts into
        // the URL and data() serializes whatever is left.
        String url = urlWithParams();
        super.setUrl(url);

        JsonObjectRequest request;
        request = new JsonObjectRequest(super.getMethod(), super.getUrl(), data(),
                super.getObjClass().equals(JSONObject.class) ? (Response.Listener<JSONObject>) super.getListener() : new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Log.d(SendJSONRequest.class.getSimpleName(),
                                    "onResponse: %s", jsonObject.toString());
                            Gson gson = getGson();
                            T t = (T) gson.fromJson(jsonObject.toString(), SendJSONRequest.this.getObjClass());
                            ((Response.Listener<T>) SendJSONRequest.this.getListener()).onResponse(t);
                        } catch (Exception e) {
                            // Parse or listener failures are logged and passed to the error
                            // listener.
                            Log.e(e);
                            Response.ErrorListener errorListener = SendJSONRequest.this.getErrorListener();
                            if (errorListener != null) {
                                errorListener.onErrorResponse(new VolleyError(e));
                            }
                        }
                    }
                }, super.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<>(SendJSONRequest.this.getHeaders());
            }
        };
        // maxRetries 1 and backoff multiplier 1 allow one retry with the same 60 second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1f));
        return request;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Uses the raw string from setData when set, otherwise the remaining params as JSON; with no
     * params left that is an empty object, and text that isn't a JSON object yields a null body.
     */
    private JSONObject data() {
        Gson gson = new Gson();
        final String mData = this.data == null ? gson.toJson(super.params) : this.data;
        try {
            return new JSONObject(mData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: a template ending in ?key={k} with param k set to "a b" becomes ?key=a+b, and k is
     * removed from params. Only the first occurrence of each placeholder is replaced, and
     * placeholders with no matching param stay as they are. Each key found in the URL must have a
     * non-null value, since toString is called on it.
     */
    private String urlWithParams() {
        String url = requestUrl;

        if (!url.contains("{")) {
            return url;
        }

        // Iterate over a copy, since used params are removed inside the loop
        Set<String> keys = new HashSet<>(super.params.keySet());
        for (String key : keys) {
            String s = "{" + key + "}";
            if (url.contains(s)) {
                String value = "";
                try {
                    value = URLEncoder.encode(super.params.get(key).toString(), "UTF-8");
                    super.params.remove(key);
                } catch (UnsupportedEncodingException e) {
                    Log.e(e);
                }
                url = url.replaceFirst(Pattern.quote(s), Matcher.quoteReplacement(value));
            }
            if (!url.contains("{")) {
                break;
            }
        }

        return url;
    }

    private void logParams() {
        for (Object key : super.params.keySet()) {
            Log.d("APIRequest", "Param key " + key + " value " + super.params.get(key) + "\n");
        }
    }

}
