/*
 * Holds only a request context, set once in the constructor, with no setter.
 */
package com.belbetia.belbetia_service.event;

public class ApiResponseSuccessEvent {
    private Object requestContext;

    public ApiResponseSuccessEvent(Object requestContext) {
        this.requestContext = requestContext;
    }

    public Object getRequestContext() {
        return requestContext;
    }
}
