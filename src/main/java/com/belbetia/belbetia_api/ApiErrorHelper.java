/*
 * Turns a failed request's error object into a message string for the user and shows error toasts.
 * getMessage first unwraps an ApiError whose cause is a VolleyError, then picks by type: a timeout
 * gives the generic server-error text, a ServerError or AuthFailureError goes to
 * handleServerError, a NetworkError gives the not-reachable text, and anything else gives the
 * generic text. The strings come from app resources, so a Context is needed; when none is given,
 * the one held by SystemService is used.
 */
package com.belbetia.belbetia_api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.system.SystemService;

import java.util.List;

import org.springframework.http.HttpStatus;

public class ApiErrorHelper {

    public static final int NO_PRIMARY_PAYMENT_METHOD_ERROR = 8001;

    public static String getMessage(Object error) {
        return ApiErrorHelper.getMessage(error, null);
    }

    /**
     * Can return null: handleServerError yields null unless the server answered 422 with a
     * readable error message.
     */
    public static String getMessage(Object error, Context context) {
        if (context == null) {
            context = SystemService.getInstance().getContext();
        }
        // Requests hand over an ApiError that wraps the Volley error (APIRequestBase); the wrapped
        // one tells what failed.
        if (error instanceof ApiError && ((ApiError) error).getCause() instanceof VolleyError) {
            error = ((ApiError) error).getCause();
        }

        if (error instanceof TimeoutError) {
            return context.getString(R.string.msg_server_error);
        } else if (isServerProblem(error)) {
            return handleServerError(error);
        } else if (isNetworkProblem(error)) {
            return context.getString(R.string.msg_server_not_reachable);
        }

        return context.getString(R.string.msg_server_error);
    }

    public static void showErrorMessage(ApiError error) {
        showErrorMessage(error, SystemService.getInstance().getContext());
    }

    public static void showErrorMessage(ApiError error, Context context) {
        NotificationService.showToast(error, context);
    }

    /**
     * True only for an error that carries a network response with status 401; an error with no
     * response, such as a timeout, gives false.
     */
    public static boolean isUnauthorized(ApiError error) {
        return error.networkResponse != null && error.networkResponse.statusCode == HttpStatus.UNAUTHORIZED.value();
    }


    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Reads only status 422. The body is decoded with the platform default charset, parsed as
     * ErrorResponse, and the first entry's message is returned. Any other status, a missing
     * response, an empty errors list (get(0) throws and the catch swallows it) or a malformed body
     * ends in null.
     */
    private static String handleServerError(Object error) {
        VolleyError response = (VolleyError) error;

        NetworkResponse networkResponse = response.networkResponse;

        if (networkResponse != null) {
            switch (networkResponse.statusCode) {
                case 422:
                    try {
                        ErrorResponse errorResponse = new Gson().fromJson(new String(networkResponse.data), ErrorResponse.class);
                        if (errorResponse != null && errorResponse.getErrors() != null && errorResponse.getErrors().get(0).getMessage() != null) {
                            return errorResponse.getErrors().get(0).getMessage();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                default:
                    break;
            }
        }

        return null;
    }

    /**
     * Gson fills these fields by name from a body shaped like
     * {"errors":[{"code":..,"message":..,"field":..}]}; only message is read here.
     */
    private class ErrorResponse {

        List<Error> errors;

        public List<Error> getErrors() {
            return errors;
        }

        private class Error {
            Integer code;
            String message;
            String field;

            public Integer getCode() {
                return code;
            }

            public String getField() {
                return field;
            }

            public String getMessage() {
                return message;
            }

        }
    }
}
