/*
 * Builds a Volley JsonObjectRequest for the given HTTP method. Placeholders in the URL are filled
 * from params, the remaining params become the JSON body, and the JSON reply is mapped with Gson
 * onto the model class before it reaches the success listener. Headers come from APIRequestBase,
 * and the request gets a 60 second timeout with one retry.
 */
package com.belbetia.belbetia_api;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.belbetia.belbetia_app.utils.AppHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SendJSONRequest<T> extends APIJSONRequest {

    private static final Integer TIMEOUT_MS = 60000;

    private String requestUrl;

    public SendJSONRequest(String requestUrl, int method, Class<?> obj, Response.Listener<String> listener, ApiErrorListener errorListener) {
        super(method, obj, listener, errorListener);
        this.requestUrl = requestUrl;
    }

    public SendJSONRequest(String requestUrl, int method, Class<?> obj) {
        super(method, obj);
        this.requestUrl = requestUrl;
    }


    @Override
    public JsonObjectRequest init() {
        // Must run before data(), which is called further down: placeholder replacement removes
        // the used keys from params, so values placed in the URL are not repeated in the body.
        setUrl(urlWithParams());
        final SendJSONRequest<T> request = this;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(getMethod(), getUrl(), data(), (JSONObject subject) -> {
            try {
                // The response JSON is mapped onto getObjClass() with AppHelper's Gson. A mapping
                // or listener exception is logged and passed on to the error listener.
                request.getSuccessListener().onResponse(AppHelper.getGson().fromJson(subject.toString(), request.getObjClass()));
            } catch (Exception exception) {
                request.log(exception);
                if (request.getErrorListener() != null) {
                    request.getErrorListener().onErrorResponse(new VolleyError(exception));
                }
            }
        }, getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIRequestBase.getCustomHeaders();
            }
        };

        // One retry with backoff multiplier 1.0: Volley's DefaultRetryPolicy adds the timeout
        // times the multiplier, so the second attempt may wait 120000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1.0f));

        return jsonObjectRequest;
    }


    /**
     * Serializes params to JSON with Gson and parses that again as a JSONObject; on a
     * JSONException it logs and returns null.
     */
    private JSONObject data(){
        String json = (new Gson()).toJson(params);
        try {
            return new JSONObject(json);
        } catch (JSONException exception) {
            log(exception);
        }
        return null;
    }

    private String urlWithParams() {
        String url = getApiUrlString() + requestUrl;
        if (!url.contains("{")) {
            return url;
        }
        return replaceUrlPlaceholders(url);
    }

    /**
     * For each key whose {key} occurs in url, encodes the value, swaps in the first occurrence and
     * removes the key from params; the loop stops as soon as no '{' is left. Example: "/cars/{id}"
     * with id = 7 and seats = 2 gives "/cars/7" and leaves only seats for the body.
     */
    private String replaceUrlPlaceholders(String url) {
        Set<String> keys = params.keySet();

        String newVal = "";
        for (String key : keys) {
            String placeHolder = "{" + key + "}";
            if (url.contains(placeHolder)) {
                try {
                    newVal = URLEncoder.encode(params.get(key).toString(), "UTF-8");
                    params.remove(key);
                } catch (UnsupportedEncodingException exception) {
                    log(exception);
                }
                url = url.replaceFirst(Pattern.quote(placeHolder), Matcher.quoteReplacement(newVal));
            }
            if (!url.contains("{")) {
                break;
            }
        }
        return url;
    }

    /**
     * Writes each param key and value to the log through the inherited log method.
     */
    private void logParams() {
        Set<String> keys = params.keySet();
        for (String key : keys) {
            log("APIRequest", "Param key " + key + " value " + params.get(key) + "\n");
        }
    }
}
