/*
 * Result event that carries a Phone, a Volley error, or both, set through chained setters after
 * the event is built with its sender.
 */
package com.belbetia.belbetia_app.event.user;

import com.android.volley.VolleyError;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.user.Phone;

public class PhoneCreatedEvent extends BaseEvent {
    private Phone phone;
    private VolleyError error;

    public PhoneCreatedEvent(Object sender) {
        super(sender);
    }

    public Phone getPhone() {
        return phone;
    }

    public PhoneCreatedEvent setPhone(Phone phone) {
        this.phone = phone;
        return this;
    }

    /**
     * True only after setError got a non-null error; the phone field is independent and may still
     * be null.
     */
    public boolean hasError() {
        return error != null;
    }

    public VolleyError getError() {
        return error;
    }

    public PhoneCreatedEvent setError(VolleyError error) {
        this.error = error;
        return this;
    }
}
