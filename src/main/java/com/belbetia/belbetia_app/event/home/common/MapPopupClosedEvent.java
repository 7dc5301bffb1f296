/*
 * A source-only signal with no payload.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class MapPopupClosedEvent extends BaseEvent {
    public MapPopupClosedEvent(Object source) {
        super(source);
    }
}
