/*
 * Holds the state every request in this package shares: the Volley method code, a target URL, the
 * success and error listeners, the class the response maps to, and a mutable key-value map of
 * params. Subclasses fill params through addParam and later turn them into the URL and body. The
 * listeners and class are stored through unchecked casts, so their generic types are only as right
 * as what callers pass.
 */
package com.belbetia.google_api.network;

import com.android.volley.Response;
import com.belbetia.logger.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Ở đây, nó phải lưu trữ một key-value động
 * và sau đó tạo JSON data-object từ đây.
 */

public abstract class APIRequestBase<T> {

    /**
     * Keys are unique, so adding an existing key replaces its value; subclasses read and remove
     * entries directly.
     */
    protected Map<String, Object> params = new HashMap<>();

    private int method;
    protected String url;
    private Response.Listener<T> listener;
    private Response.ErrorListener errorListener;
    private Class<T> objClass;

    public APIRequestBase(int method, Class<?> objClass, Response.Listener<?> listener, Response.ErrorListener errorListener) {
        setObjClass(objClass);
        setMethod(method);
        setListener((Response.Listener<T>) listener);
        setErrorListener(errorListener);
    }

    /**
     * Returns a new empty map on each call, so every caller gets its own headers to fill.
     */
    public static Map<String, String> getCustomHeaders() {
        Map<String, String> headers = new HashMap<>();
        return headers;
    }

    public void addParams(Map<String, Object> params) {
        Set<Map.Entry<String, Object>> entrySet = params.entrySet();
        for (Map.Entry<String, Object> param : entrySet) {
            addParam(param);
        }
    }

    public void addParam(Map.Entry<String, Object> param) {
        addParam(param.getKey(), param.getValue());
    }

    public void addParam(String key, Object value) {
        this.params.put(key, value);
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public Object getParam(String key) {
        if (this.params.containsKey(key)) {
            return this.params.get(key);
        }
        return null;
    }

    /**
     * Logs the method and path each time the URL is set; a null URL is stored and logged as null.
     */
    protected void setUrl(String url) {
        this.url = url;
        // The query string may carry API keys, so it is left out of the log
        int query = url == null ? -1 : url.indexOf('?');
        Log.d(getClass().getSimpleName(), String.format("%s: %s", getMethodString(),
                query < 0 ? url : url.substring(0, query)));
    }

    protected String getUrl() {
        return this.url;
    }

    protected int getMethod() {
        return method;
    }

    /**
     * Maps Volley method codes 1, 2 and 3 to POST, PUT and DELETE; any other value, including 0,
     * is labelled GET, and in this file the result only feeds the log line.
     */
    protected String getMethodString() {   //Returns READABLE method name
        String methodString;
        switch (this.method) {
            case 1:
                methodString = "POST";
                break;
            case 2:
                methodString = "PUT";
                break;
            case 3:
                methodString = "DELETE";
                break;
            case 0:
            default:
                methodString = "GET";
                break;
        }
        return methodString;
    }

    protected void setMethod(int method) {
        this.method = method;
    }

    protected Response.Listener<T> getListener() {
        return listener;
    }

    protected void setListener(Response.Listener<T> listener) {
        this.listener = listener;
    }

    protected Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    protected void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    protected Class<T> getObjClass() {
        return this.objClass;
    }

    protected void setObjClass(Class<?> cls) {
        this.objClass = (Class<T>) cls;
    }

}
