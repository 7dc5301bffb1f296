/*
 * Reports a failed API response by holding the request context, the ApiError and a flag for
 * whether the error is visible, all fixed in the constructor.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_api.ApiError;

public class ApiResponseErrorEvent {
    private Object requestContext;
    private ApiError error;
    private boolean visibleError;

    /**
     * All three fields are set only here, since the class has no setters.
     */
    public ApiResponseErrorEvent(Object requestContext, ApiError error, boolean visibleError) {
        this.requestContext = requestContext;
        this.error = error;
        this.visibleError = visibleError;
    }

    public ApiError getError() {
        return error;
    }

    public boolean isVisibleError() {
        return visibleError;
    }

    public Object getRequestContext() {
        return requestContext;
    }
}
