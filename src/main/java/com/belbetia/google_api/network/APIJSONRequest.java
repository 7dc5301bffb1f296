/*
 * Declares the one step that subclasses must supply on top of the shared request state: init,
 * which builds the Volley JsonObjectRequest.
 */
package com.belbetia.google_api.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

public abstract class APIJSONRequest<T> extends APIRequestBase<T> {

    public APIJSONRequest(int method, Class<?> claxx, Response.Listener<?> listener, Response.ErrorListener errorListener) {
        super(method, claxx, listener, errorListener);
    }

    public abstract JsonObjectRequest init();

}
