/*
 * Reports a client connection outcome as one of three codes, with an optional int error code.
 * Unlike the lifecycle event, origin comes before the code in both constructors.
 */
package com.belbetia.belbetia_app.event.common;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GoogleApiClientEvent extends BaseEvent {

    @IntDef({CONNECTED, FAILED, SUSPENDED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientEvent {
    }

    public static final int CONNECTED = 0;
    public static final int FAILED = 1;
    public static final int SUSPENDED = 2;

    private int event;
    private int errorCode;

    public GoogleApiClientEvent(Object origin, @ClientEvent int event) {
        super(origin);
        this.event = event;
    }

    /**
     * Only this form sets errorCode. The two-argument form leaves it at 0, so a reader can't tell
     * a missing code from an explicit 0.
     */
    public GoogleApiClientEvent(Object origin, @ClientEvent int event, int errorCode) {
        this(origin, event);
        this.errorCode = errorCode;
    }

    public int getEvent() {
        return event;
    }

    public int getErrorCode() {
        return errorCode;
    }


}
