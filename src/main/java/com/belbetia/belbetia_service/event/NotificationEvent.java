/*
 * Wraps a NotificationInfo with a flag for whether it is shown on the device, and both have
 * chainable setters that return the same instance.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_service.notification.NotificationInfo;

public class NotificationEvent {
    private NotificationInfo info;
    /**
     * Defaults to false because the constructor sets only the info.
     */
    private boolean          isShownOnDevice;

    public NotificationEvent(NotificationInfo info) {
        this.info = info;
    }

    public NotificationInfo getInfo() {
        return info;
    }

    public NotificationEvent setInfo(NotificationInfo info) {
        this.info = info;
        return NotificationEvent.this;
    }

    public boolean isShownOnDevice() {
        return isShownOnDevice;
    }

    public NotificationEvent setShownOnDevice(boolean shownOnDevice) {
        isShownOnDevice = shownOnDevice;
        return NotificationEvent.this;
    }
}
