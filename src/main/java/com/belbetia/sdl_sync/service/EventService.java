/*
 * Eager singleton whose getEventBus returns greenrobot's process-wide default EventBus on each
 * call rather than holding its own bus.
 */
package com.belbetia.sdl_sync.service;

import org.greenrobot.eventbus.EventBus;

public class EventService {
    private static EventService instance = new EventService();

    public static EventService getInstance() {
        return instance;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }
}
