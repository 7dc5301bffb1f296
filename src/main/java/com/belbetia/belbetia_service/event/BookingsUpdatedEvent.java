/*
 * Carries an optional ApiError and an optional Bundle of extra data, both null until set because
 * only the default constructor exists; setters return the same instance for chaining.
 */
package com.belbetia.belbetia_service.event;

import android.os.Bundle;

import com.belbetia.belbetia_api.ApiError;

public class BookingsUpdatedEvent {
    private Bundle passedData;
    private ApiError error;

    public Bundle getPassedData() {
        return passedData;
    }

    public BookingsUpdatedEvent setPassedData(Bundle passedData) {
        this.passedData = passedData;
        return BookingsUpdatedEvent.this;
    }

    public boolean hasPassedData() {
        return passedData != null;
    }

    /**
     * Returns false for a null bundle rather than throwing, so any key can be probed before data
     * is attached.
     */
    public boolean hasPassedData(String key) {
        return hasPassedData() && passedData.containsKey(key);
    }

    public ApiError getError() {
        return error;
    }

    public BookingsUpdatedEvent setError(ApiError error) {
        this.error = error;
        return BookingsUpdatedEvent.this;
    }

    public boolean hasError() {
        return error != null;
    }
}
