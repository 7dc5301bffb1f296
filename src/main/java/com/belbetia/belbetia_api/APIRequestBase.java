/*
 * Holds the state that each app request shares: HTTP method, target class, URL, parameter map and
 * listeners, plus static helpers that build the headers each call sends. Authentication is HTTP
 * Basic, pairing the user's token, or the API username from string resources when no token is set,
 * with the API password from resources. Volley errors reach callers through an inner listener that
 * wraps them as ApiError, logs them and then forwards them. setUrl logs the params present when it
 * runs, so adding params first puts the body in that log line.
 */
package com.belbetia.belbetia_api;

import android.os.Build;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.BelbetiaApplication;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.utils.AppHelper;
import com.belbetia.belbetia_app.utils.UserManager;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.user.UserService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class APIRequestBase<T>{
    public static final String LIVE_USERNAME  = "YOUR_API_USERNAME";
    public static final String LIVE_PASSWORD  = "YOUR_API_PASSWORD";

    protected Map<String, Object> params;
    private int method;

    protected String url;

    private ApiErrorListener errorListener;
    private InternalErrorListener internalErrorListener;
    private Response.Listener successListener;
    private  Class<T> objClass;

    public APIRequestBase(int method, Class<?> objClass, Response.Listener<?> listener, ApiErrorListener errorListener){
        this(method, objClass);
        setSuccessListener(listener);
        setErrorListener(errorListener);
    }

    public APIRequestBase(int method, Class<?> objClass){
        // Each instance gets its own map; a later put with the same key replaces the earlier
        // value, and insertion order is not kept.
        this.params = new HashMap<>();
        setObjClass(objClass);
        setMethod(method);
    }

    //region static methods
    public static String getApiUrlString(){
        return getAppSettings().getApiUrl();
    }

    public static URL getApiUrl() throws MalformedURLException {
        return new URL(getApiUrlString());
    }

    /**
     * Example: token "abc" and password "pw" give "abc:pw", encoded as "Basic YWJjOnB3"; NO_WRAP
     * keeps the value on one line so no newline enters the header. getBytes uses the platform's
     * default charset.
     */
    public static String createAuthHeader(){
        final String credentials = getToken()+":"+getApiPassword();
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    public static String getToken(){
        // A non-null token, even an empty one, is chosen over the API username.
        return getUserManager().getToken()!=null ? getUserManager().getToken() : getApiUsername();
    }

    public static String getApiUsername(){
        return getLiveUsername();
    }

    public static String getApiPassword(){
        return getLivePassword();
    }

    public static String getLiveUsername() {
        return BelbetiaApplication.getContext().getString(R.string.live_api_username);
    }

    public static String getLivePassword() {
        return BelbetiaApplication.getContext().getString(R.string.live_api_password);
    }

    public static Map<String, String> getCustomHeaders(){
        // A new map is built on every call, so the token and locale are read again each time; the
        // locale appears in forms such as "en_US".
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", createAuthHeader());
        headers.put("Accept-Language", Locale.getDefault().toString());
        headers.put("User-agent", getUserAgent());
        return headers;
    }

    public static String getUserAgent(){
        // Gives "belbetia/<build name> (Android; Android <OS release>; <device name>)".
        return String.format("belbetia/%s (Android; Android %s; %s)",
                SystemService.getInstance().getBuildName(),
                Build.VERSION.RELEASE,
                AppHelper.getDeviceName());
    }

    public static UserManager getUserManager(){
        return UserService.getInstance().getUserManager();
    }

    public static AppSettings getAppSettings(){
        return AppSettings.getInstance();
    }
    //endregion

    //region public methods
    public void addParams(Map<String, Object> params){
        // Each entry goes through addParam(String, Object), so a subclass override such as the
        // JSON conversion in APIRequest also applies here.
        for(Map.Entry<String, Object> entry : params.entrySet()){
            addParam(entry);
        }
    }

    public void addParam(Map.Entry<String, Object> param){
        addParam(param.getKey(), param.getValue());
    }

    public void addParam(String key, Object value){
        params.put(key, value);
    }
    //endregion

    //region setters
    protected void setUrl(String url){
        this.url = url;
        // The body is printed only for non-GET requests with params; otherwise only the method and
        // URL are logged.
        if(params != null && !params.isEmpty() && !isGet()){
            log("%s: %s\n%s", getMethodString(), url, new JSONObject(params));
        } else {
            log("%s: %s", getMethodString(), url);
        }
    }
    //endregion

    //region getters
    protected String getUrl() {
        return url;
    }

    protected int getMethod(){
        return this.method;
    }

    protected String getMethodString() {
        String method;

        // Methods outside these four cases, such as HEAD or PATCH, are logged as GET, but the
        // request keeps its real method.
        switch(this.method){
        case Request.Method.GET:
            method = "GET";
            break;
        case Request.Method.POST:
            method = "POST";
            break;
        case Request.Method.PUT:
            method = "PUT";
            break;
        case Request.Method.DELETE:
            method = "DELETE";
            break;
        default:
            method = "GET";
        }

        return method;
    }

    protected boolean isGet() {
        return this.method == Request.Method.GET;
    }
    //endregion

    protected void setMethod(int arg){
        this.method = arg;
    }

    protected Response.Listener<T> getSuccessListener() {
        return successListener;
    }
    /**
     * Takes a raw listener, so its type is not checked against T.
     */
    protected void setSuccessListener(Response.Listener listener) {
        successListener = listener;
    }

    /**
     * Returns the internal wrapping listener, not the caller's; it stays null until
     * setErrorListener has run.
     */
    protected Response.ErrorListener getErrorListener() {
        return internalErrorListener;
    }

    protected void setErrorListener(ApiErrorListener listener) {
        // The wrapper is created once and reads errorListener only when an error arrives, so
        // replacing the caller's listener later still takes effect.
        if (internalErrorListener==null) {
            internalErrorListener = new InternalErrorListener();
        }
        errorListener = listener;
    }
    protected Class<T> getObjClass() {
        return objClass;
    }

    @SuppressWarnings("unchecked")
    protected void setObjClass(Class<?> objClass) {
        this.objClass = (Class<T>)objClass;
    }


    //region logging
    protected void log(VolleyError error){
        String response;
        try {
            // When there is no networkResponse this dereference throws, and the catch falls back
            // to the error's toString.
            response = new String(error.networkResponse.data, "UTF-8");
            Log.e(getClass(), "%s - %s", error.networkResponse.statusCode, response);
        } catch (Exception e) {
            Log.e(getClass(), error.toString());
        }
    }

    protected void log(ApiError error){
        Log.e(getClass(), "%s - %s: %s", error.getStatusCode(), error.getCode(), error.getMessage());
    }

    protected void log(Exception ex){
        Log.e(ex);
    }

    protected void log(Object message){
        // Passes an empty string as the only format argument.
        log(message, "");
    }

    protected void log(Object message, Object... ars){
        Log.d(getClass(), message, ars);
    }

    //endregion

    //region private classes
    private class InternalErrorListener implements Response.ErrorListener{
        @Override
        public void onErrorResponse(VolleyError error) {
            // Each Volley error becomes an ApiError, which parses the response body; it is logged
            // with status and API code before the caller gets it.
            ApiError wrapperError = new ApiError(error);
            log(wrapperError);
            errorListener.onErrorResponse(wrapperError);
        }
    }
    //endregion private classes
}
