/*
 * Event carrying a phone number to dial; the number is set after construction through a chained
 * setter.
 */
package com.belbetia.belbetia_app.event.common;

public class DialToPhoneNumberEvent extends BaseEvent {
    private String phoneNumber;

    public DialToPhoneNumberEvent(Object sender) {
        super(sender);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public DialToPhoneNumberEvent setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    /**
     * True for any non-null value, including an empty string.
     */
    public boolean hasPhoneNumber() {
        return this.phoneNumber != null;
    }
}
