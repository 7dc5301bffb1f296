/*
 * Wraps one int action code, expected to be one of the constants below, together with its source.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.belbetia.belbetia_app.event.common.BaseEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LocalEvent extends BaseEvent {
    /**
     * With SOURCE retention this annotation is dropped at compile time. It only marks int values
     * meant to hold one of this class's codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionEvent {}

    public static final int UI_MY_LOCATION_CLICK = 0;
    public static final int GOOGLE_API_CLIENT_DIALOG_DISMISSED = 2;

    private  @LocalEvent.ActionEvent int event;

    public LocalEvent(Object source, int event) {
        super(source);
        this.event = event;
    }

    public  @LocalEvent.ActionEvent int getEvent() {
        return event;
    }
}
