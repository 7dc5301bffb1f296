/*
 * Names an app-wide happening with one of the four type constants, fixed at construction and read
 * through getEventType.
 */
package com.belbetia.belbetia_service.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SystemEvent {

    public static final int TYPE_ADVERTISEMENT_ID = 0;
    public static final int TYPE_ADJUST_CAMPAIGN_ID = 1;
    public static final int TYPE_APP_TO_BACKGROUND = 2;
    public static final int TYPE_APP_STARTED = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType { }

    private int eventType;

    public SystemEvent(@EventType int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
