/*
 * Volley error that also reads the server's JSON error body, shaped as an "error" object with
 * "code" and "message", and reports its HTTP status, API code and message. Parsing happens in the
 * constructors; when there is no response or the body does not parse, the API code and message are
 * null.
 */
package com.belbetia.belbetia_api;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belbetia.logger.Log;

import org.springframework.http.HttpStatus;

public class ApiError extends VolleyError {
    private ErrorWrapper errorWrapper;

    public ApiError() {
        super();
        setup();
    }

    public ApiError(String detailMessage) {
        super(detailMessage);
        setup();
    }

    public ApiError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        setup();
    }

    public ApiError(Throwable cause) {
        super(cause);
        setup();
    }

    public ApiError(NetworkResponse response){
        super(response);
        setup(response);
    }

    public ApiError(Exception e){
        super(e);
        setup();
    }

    public ApiError(VolleyError error){
        // Copies the wrapped error's response and keeps the original as the cause, so the stack
        // trace still shows the Volley failure.
        super(error.networkResponse);
        initCause(error);
        setup(error.networkResponse);
    }

    private ApiError setup(){
        return setup(networkResponse);
    }

    private ApiError setup(NetworkResponse networkResponse){
        // Constructors built from text or throwables have no response, so they return here with no
        // parsed body.
        if(networkResponse == null) return this;
        try {
            Gson gson = new Gson();
            String json = new String(networkResponse.data, "UTF-8");
            // Example: a body of {"error":{"code":12,"message":"Bad token"}} gives getCode 12 and
            // getMessage "Bad token"; a body without "error" yields a wrapper whose getters return
            // null.
            errorWrapper = gson.fromJson(json, ErrorWrapper.class);
        } catch (Exception ex) {
            Log.e(ApiErrorHelper.class, ex);
        }
        return this;
    }

    public boolean hasApiError(){
        return this.errorWrapper != null;
    }

    public Integer getStatusCode(){
        return this.networkResponse != null ? this.networkResponse.statusCode : null;
    }

    public HttpStatus getHttpStatus(){
        // HttpStatus.valueOf throws IllegalArgumentException for a status code that Spring does
        // not define.
        return getStatusCode() != null ? HttpStatus.valueOf(getStatusCode()) : null;
    }

    public Integer getCode(){
        return hasApiError() ? errorWrapper.getCode() : null;
    }

    @Override
    public String getMessage(){
        return hasApiError() ? errorWrapper.getMessage() : null;
    }

    public boolean isUnauthorized() {
        return hasStatus(HttpStatus.UNAUTHORIZED);
    }

    public boolean hasStatus(HttpStatus status) {
        // False when there is no response, as with errors built from a message or a throwable.
        return this.networkResponse != null && this.networkResponse.statusCode == status.value();
    }

    @Override
    public String toString() {
        return String.format("net: %s, code: %s, message: %s", getHttpStatus(), getCode(), getMessage());
    }

    private class ErrorWrapper {
        private ErrorContent error;

        public Integer getCode(){
            return error!=null ? error.getCode() : null;
        }

        public String getMessage(){
            return error!=null?error.getMessage():null;
        }
    }

    private class ErrorContent {
        private Integer code;
        private String message;

        public Integer getCode() {
            return code;
        }

        public ErrorContent setCode(Integer code) {
            this.code = code;
            return this;
        }

        public String getMessage() {
            return message;
        }

        public ErrorContent setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
