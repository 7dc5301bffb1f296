/*
 * Event base that stores an integer code next to the sender or string identifier passed to
 * BaseEvent; the request and response permission events extend it.
 */
package com.belbetia.belbetia_app.event.permission;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class BasePermissionEvent extends BaseEvent {

    private int event;

    public BasePermissionEvent(Object sender, int event) {
        super(sender);
        this.event = event;
    }

    public BasePermissionEvent(String stringEvent, int event) {
        super(stringEvent);
        this.event = event;
    }

    /**
     * Returns the permission.
     */
    public int getEvent() {
        return event;
    }
}
