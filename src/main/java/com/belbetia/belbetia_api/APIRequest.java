/*
 * Request base for typed Volley requests that stores parameters as strings where it can: strings
 * stay as they are, other values become Gson JSON, and a Map can be stored unconverted through its
 * own overload.
 */
package com.belbetia.belbetia_api;

import com.android.volley.Request;
import com.android.volley.Response;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.utils.AppHelper;

import java.util.Map;

public abstract class APIRequest<T> extends APIRequestBase<T> {

    public APIRequest(int method, Class<?> objClass, Response.Listener<?> listener, ApiErrorListener errorListener) {
        super(method, objClass, listener, errorListener);
    }

    public APIRequest(Class<?> objClass, Response.Listener<?> listener, ApiErrorListener errorListener) {
        this(Request.Method.GET, objClass, listener, errorListener);
    }

    public abstract Request<T> init();

    @Override
    public void addParam(String key, Object value){
        // A String is stored unchanged, so it is never wrapped in JSON quotes.
        if(value instanceof String) {
            params.put(key, value);
        } else {
            String valueString;
            try {
                valueString = AppHelper.getGson().toJson(value);
                params.put(key, valueString);
            } catch (Exception e){
                Log.d(e.getMessage());
            }
        }
    }

    /**
     * Chosen only when the argument's static type is a Map; entries arriving through addParams go
     * through the Object overload and are serialised.
     */
    public void addParam(String key, Map<String, Object> object){
        params.put(key, object);
    }
}
