package com.belbetia.belbetia_app.event.user;

import com.belbetia.belbetia_app.event.common.BaseEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This event is fired if the user wants to login, register or try the app.
 */
public class UserAdmissionEvent extends BaseEvent {

    /**
     * Codes for getEvent. The constructor does not restrict values to these three.
     */
    public static final int LOGIN = 0;
    public static final int REGISTER = 1;
    public static final int TRY_APP = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface AdmissionEvent {
    }

    private int event;

    /**
     * Any int is accepted and stored unchecked.
     */
    public UserAdmissionEvent(Object sender, int event) {
        super(sender);
        this.event = event;
    }

    public int getEvent() {
        return event;
    }

}
