package com.belbetia.belbetia_app.event.home.onstreet;

import com.belbetia.belbetia_app.event.common.BaseEvent;

/**
 * Signal-only event with no payload beyond its source.
 */
public class ShowVignetteEvent extends BaseEvent {
    public ShowVignetteEvent(Object source) {
        super(source);
    }
}
