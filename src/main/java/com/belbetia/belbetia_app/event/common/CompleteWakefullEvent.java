/*
 * Carries only a connection id; it does not extend BaseEvent, so it has no sender data.
 */
package com.belbetia.belbetia_app.event.common;

public class CompleteWakefullEvent {
    private String connectionId;

    public CompleteWakefullEvent(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getConnectionId() {
        return this.connectionId;
    }
}
