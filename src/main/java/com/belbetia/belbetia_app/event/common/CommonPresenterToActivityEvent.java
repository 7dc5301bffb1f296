/*
 * Event from a presenter to its activity naming one UI request by int code, such as a login prompt
 * or showing or hiding a loading indicator.
 */
package com.belbetia.belbetia_app.event.common;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommonPresenterToActivityEvent extends BaseEvent {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef ({GOOOGLE_SERVICE_UPDATE, USER_LOGIN_NEEDED, USER_LOGOUT_DIALOG_NEEDED, SHOW_LOADING_INDICATOR, HIDE_LOADING_INDICATOR})
    public @interface PresenterToActivityEvent {}
    public final static int GOOOGLE_SERVICE_UPDATE     = 0;
    public final static int USER_LOGIN_NEEDED          = 1;
    public final static int USER_LOGOUT_DIALOG_NEEDED   = 2;
    public final static int SHOW_LOADING_INDICATOR     = 3;
    public final static int HIDE_LOADING_INDICATOR     = 4;

    private int event;

    /**
     * Unlike setEvent, this argument has no IntDef annotation, so lint does not check it; setEvent
     * can replace the code later and returns this for chaining.
     */
    public CommonPresenterToActivityEvent(Object sender, int event) {
        super(sender);
        this.event = event;
    }

    public CommonPresenterToActivityEvent setEvent(@PresenterToActivityEvent  int event) {
        this.event = event;
        return this;
    }

    public int getEvent() {
        return event;
    }
}
