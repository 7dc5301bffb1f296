/*
 * Carries an untyped request context object, fixed at construction and readable through a single
 * getter.
 */
package com.belbetia.belbetia_service.event;

public class ApiRequestEvent {
    private Object requestContext;

    public ApiRequestEvent(Object requestContext) {
        this.requestContext = requestContext;
    }

    public Object getRequestContext() {
        return requestContext;
    }
}
