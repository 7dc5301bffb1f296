/*
 * Volley request that maps the response body with Gson onto a given class and hands the object to
 * a listener. parseNetworkResponse runs on Volley's worker thread and deliverResponse on the main
 * thread. When the request was created off the main thread, the worker delivers a success itself,
 * and the responseDelivered flag keeps deliverResponse from repeating it. Each request gets one
 * attempt with a 30 second timeout.
 */
package com.belbetia.belbetia_api;

import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.belbetia.logger.Log;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {

    private final int REQUEST_TIMEOUT = 30 * 1000;
    private final int MAX_RETRIES = 0;
    protected final Gson gson = new Gson();
    protected final Class<T> clazz;
    protected final Response.Listener<T> listener;

    private boolean responseDelivered;
    /**
     * Captured at construction on the thread that builds the request, not on the thread where it
     * is parsed.
     */
    private boolean isFromMainThred = Looper.myLooper() == Looper.getMainLooper();


    public GsonRequest(int requestMethod, String urlString, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(requestMethod, urlString, errorListener);

        // Zero retries: a timeout fails the request after the first 30000 ms attempt.
        setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT, MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> finalResponse = null;

        try {

            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Any failure, including a Gson syntax error, becomes a ParseError, so finalResponse
            // is never null below. A body of "null" gives a success whose result is null.
            finalResponse = Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            finalResponse = Response.error(new ParseError(e));
            Log.e(clazz, e);
        } catch (Exception e) {
            finalResponse = Response.error(new ParseError(e));
            Log.e(clazz, e);
        }

        // A request built off the main thread delivers a successful result here, on the worker
        // thread. Setting the flag and calling markDelivered stop deliverResponse from repeating
        // it. If the listener throws, the flag is reset so normal delivery still runs.
        if (!isFromMainThred && finalResponse.isSuccess()) {
            try {
                listener.onResponse(finalResponse.result);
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
    protected void deliverResponse(T response) {
        if (!isResponseDelivered()) {
            Log.functionCall(getClass());
            listener.onResponse(response);
            setResponseDelivered(true);
        }
    }

    private boolean isResponseDelivered() {
        return responseDelivered;
    }

    private void setResponseDelivered(boolean responseDelivered) {
        this.responseDelivered = responseDelivered;
    }

}
