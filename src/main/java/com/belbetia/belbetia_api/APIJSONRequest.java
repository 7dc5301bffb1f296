/*
 * Abstract base for requests that build a Volley JsonObjectRequest; the constructors only forward
 * to APIRequestBase, and init must create the request itself.
 */
package com.belbetia.belbetia_api;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

public abstract class APIJSONRequest<T> extends APIRequestBase<T> {

    public APIJSONRequest(int method, Class<T> objClass) {
        super(method, objClass);
    }

    public APIJSONRequest(int method, Class<T> objClass, Response.Listener<T> listener, ApiErrorListener errorListener) {
        super(method, objClass, listener, errorListener);
    }

    public abstract JsonObjectRequest init();

}
