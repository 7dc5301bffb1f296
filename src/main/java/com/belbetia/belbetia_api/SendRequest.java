/*
 * Builds a GsonRequest for the given HTTP method, whose parsed reply goes to the success listener.
 * The URL is base plus requestUrl with placeholders filled from params. The remaining params are
 * returned from getParams, which Volley form-encodes into the body, and headers come from
 * APIRequestBase. The method and final URL are written to the debug log.
 */
package com.belbetia.belbetia_api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.logger.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendRequest<T> extends APIRequest {

    String requestUrl;

    public SendRequest(String requestUrl, int method, Class<?> obj, Response.Listener<String> listener, ApiErrorListener errorListener) {
        super(method, obj, listener, errorListener);
        this.requestUrl = requestUrl;
    }


    @Override
    public Request<T> init() {

        Request<T> request;

        // Runs before the GsonRequest is created, so keys consumed by the URL are already gone
        // from params when getParams is read.
        setUrl(urlWithParams());

        Log.d("%s: %s", getMethodString(), String.valueOf(getUrl()));

        request = new GsonRequest<T>(getMethod(), getUrl(), getObjClass(), getSuccessListener(), getErrorListener()) {
            @Override
            public Map<String, String> getParams() {
                // Returns the params map itself through a raw cast, so Volley sees params as they
                // stand when it builds the body.
                return (Map<String, String>) (Map) SendRequest.this.params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIRequestBase.getCustomHeaders();
            }
        };

        return request;
    }

    private String urlWithParams() {
        String url = getApiUrlString() + requestUrl;
        if (!url.contains("{")) {
            return url;
        }
        return replaceUrlPlaceholders(url);
    }

    /**
     * Each {key} found in url gets the key's URL-encoded value, and the key leaves params; the
     * loop ends early once no '{' remains.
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
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                url = url.replaceFirst(Pattern.quote(placeHolder), Matcher.quoteReplacement(newVal));
            }
            if (!url.contains("{")) {
                break;
            }
        }
        return url;
    }

    private void logParams() {
        Set<String> keys = params.keySet();
        for (String key : keys) {
            Log.d("APIRequest", "Param key " + key + " value " + params.get(key) + "\n");
        }
    }

}
