/*
 * Base GET request: init builds a GsonRequest that parses the body into the model class and sends
 * the shared custom headers, with the URL built by filling placeholders.
 */
package com.belbetia.belbetia_api;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetRequest<T> extends APIRequest {

    private String requestUrl;

    public GetRequest(String urlString, Class<?> obj, Response.Listener<?> listener, ApiErrorListener errorListener) {
        super(obj, listener, errorListener);
        requestUrl = urlString;
    }

    @Override
    public Request<T> init() {
        setUrl(urlWithParams());

        return new GsonRequest<T>(Request.Method.GET, getUrl(), getObjClass(), getSuccessListener(), getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return APIRequestBase.getCustomHeaders();
            }
        };
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * Each param replaces the first {key} in base URL plus requestUrl with its URL-encoded value.
     * Params without a placeholder are ignored, and unmatched placeholders stay literal. Example:
     * "/bookings/{id}" with id = "a b" becomes the base followed by "/bookings/a+b".
     */
    protected String urlWithParams() {
        String urlString = getApiUrlString() + requestUrl;
        Set<String> keys = params.keySet();

        String newVal = "";
        for (String key : keys) {
            try {
                newVal = URLEncoder.encode(params.get(key).toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            urlString = urlString.replaceFirst(Pattern.quote("{" + key + "}"), Matcher.quoteReplacement(newVal));
        }

        return urlString;
    }

    /**
     * Appends a query placeholder that urlWithParams fills later. "/cars" plus page gives
     * "/cars?page={page}", then size gives "/cars?page={page}&size={size}"; a param already
     * present as "page=" is not added twice.
     */
    protected void addRequestUrlParam(String param) {
        String url = getRequestUrl();
        String concatenator = url.contains("?") ? "&" : "?";

        if (!url.contains(param + "=")) {
            url += concatenator + param + "={" + param + "}";
            setRequestUrl(url);
        }
    }


}
