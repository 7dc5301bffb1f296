/*
 * Result event with an enabled flag and an optional API error, both set through setters that
 * return the same instance for chaining.
 */
package com.belbetia.belbetia_app.event.user;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.event.common.BaseEvent;

public class PostPaymentEvent extends BaseEvent {
    private ApiError apiError;
    private boolean enabled;

    public PostPaymentEvent(Object sender) {
        super(sender);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public PostPaymentEvent setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Tracked separately from enabled, which defaults to false, so an event can report not enabled
     * while carrying no error.
     */
    public boolean hasError() {
        return apiError != null;
    }

    public ApiError getError() {
        return apiError;
    }

    public PostPaymentEvent setError(ApiError apiError) {
        this.apiError = apiError;
        return this;
    }

}
