/*
 * Variant of GetRequest whose init builds a Volley JsonArrayRequest instead of a GsonRequest, so
 * the listener gets the raw JSONArray, cast to T, with no Gson mapping. The URL comes from the
 * inherited placeholder substitution, the headers from APIRequestBase, and the retry policy allows
 * a single 30 second attempt. Delivery follows the same scheme as GsonRequest: a request built off
 * the main thread calls the listener from parseNetworkResponse, and a flag stops deliverResponse
 * from calling it twice.
 */
package com.belbetia.belbetia_api;

import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.belbetia.logger.Log;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Custom class as a wrapper around {@link com.android.volley.toolbox.JsonArrayRequest}
 */

public class GetJsonArrayRequest<T> extends GetRequest<T> {

    private final int REQUEST_TIMEOUT = 30 * 1000;
    private final int MAX_RETRIES = 0;
    protected final Gson gson = new Gson();

    private boolean responseDelivered;
    /**
     * Evaluated once, when this object is constructed, on the constructing thread; it decides
     * which thread runs the success callback.
     */
    private boolean isFromMainThred = Looper.myLooper() == Looper.getMainLooper();


    public GetJsonArrayRequest(String urlString, Response.Listener<?> listener, ApiErrorListener errorListener) {
        // Passes no model class, since the result is never mapped by Gson.
        super(urlString, null, listener, errorListener);
    }


    @Override
    public Request<T> init() {

        // setUrl must come before the JsonArrayRequest construction, which reads getUrl().
        setUrl(urlWithParams());

        final Request request = new JsonArrayRequest(getUrl(), (Response.Listener<JSONArray>) getSuccessListener(), getErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIRequestBase.getCustomHeaders();
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                Response<JSONArray> finalResponse;

                try {
                    // The body is decoded with the charset named in the Content-Type header. A
                    // non-array body, such as a JSON object, raises JSONException and becomes a
                    // ParseError, which Volley routes to the error listener.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    finalResponse = Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {
                    finalResponse = Response.error(new ParseError(e));
                } catch (Exception e) {
                    finalResponse = Response.error(new ParseError(e));
                }

                // A request built off the main thread hands a successful result to the listener here, on
                // the Volley worker thread. The flag and markDelivered keep deliverResponse from
                // calling the listener again. If the listener throws, the flag stays false and
                // deliverResponse tries again.
                if (!isFromMainThred && finalResponse.isSuccess()) {
                    try {
                        getSuccessListener().onResponse((T) finalResponse.result);
                        setResponseDelivered(true);
                        markDelivered();
                    } catch (Exception e) {
                        Log.e(GsonRequest.class, e);
                        setResponseDelivered(false);
                    }
                }

                return finalResponse;
            }

            @Override
            protected void deliverResponse(JSONArray response) {
                // Runs on the main thread and is skipped when parseNetworkResponse has already
                // delivered, so the listener fires once per response.
                if (!isResponseDelivered()) {
                    Log.functionCall(getClass());
                    getSuccessListener().onResponse((T) response);
                    setResponseDelivered(true);
                }
            }


        };

        // A 30000 ms timeout with zero retries means one attempt only.
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return request;
    }

    /**
     * The flag lives on this outer object, not on the anonymous request, and both callbacks read
     * and write it.
     */
    private boolean isResponseDelivered() {
        return responseDelivered;
    }

    private void setResponseDelivered(boolean responseDelivered) {
        this.responseDelivered = responseDelivered;
    }

    private class JsonRequest extends JsonArrayRequest {

        public JsonRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        public JsonRequest(int method, String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }


    }

}
