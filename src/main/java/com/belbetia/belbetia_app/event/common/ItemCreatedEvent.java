/*
 * Reports the outcome of creating a T. hasError is true only while a non-null VolleyError is set,
 * and asDefault starts as false.
 */
package com.belbetia.belbetia_app.event.common;

import com.android.volley.VolleyError;

public class ItemCreatedEvent<T> extends BaseItemEvent<T> {

    private boolean asDefault;
    private VolleyError error;

    public ItemCreatedEvent(Object origin, Class<T> typeClass) {
        super(origin, typeClass);
    }

    public boolean isAsDefault() {
        return asDefault;
    }

    public ItemCreatedEvent setAsDefault(boolean asDefault) {
        this.asDefault = asDefault;
        return this;
    }

    public boolean hasError() {
        return error != null;
    }

    public VolleyError getError() {
        return error;
    }

    /**
     * Passing null clears the error, so hasError returns false again.
     */
    public ItemCreatedEvent setError(VolleyError error) {
        this.error = error;
        return this;
    }
}
