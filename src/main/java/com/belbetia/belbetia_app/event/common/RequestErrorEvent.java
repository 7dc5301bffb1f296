/*
 * Carries a request error message and whether the user should be told of it.
 */
package com.belbetia.belbetia_app.event.common;

public class RequestErrorEvent extends BaseEvent {

    private String errorMessage;
    private int statusCode;
    private boolean inform;

    /**
     * inform stays false, so shouldInform returns false for events built with this form.
     */
    public RequestErrorEvent(Object origin, String errorMessage) {
        super(origin);
        this.errorMessage = errorMessage;
    }

    public RequestErrorEvent(Object origin, String errorMessage, boolean inform) {
        super(origin);
        this.errorMessage = errorMessage;
        this.inform = inform;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean shouldInform() {
        return inform;
    }

}
