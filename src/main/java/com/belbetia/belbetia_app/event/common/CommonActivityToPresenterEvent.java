/*
 * Event from an activity to a presenter carrying one int code; USER_LOGOUT is the only code
 * defined, and lint restricts the constructor argument to it.
 */
package com.belbetia.belbetia_app.event.common;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommonActivityToPresenterEvent extends BaseEvent {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef ({USER_LOGOUT})
    public @interface ActivityToPresenterEvent {}
    public final static int USER_LOGOUT = 0;

    private int event;

    public CommonActivityToPresenterEvent(Object sender, @ActivityToPresenterEvent int event) {
        super(sender);
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
