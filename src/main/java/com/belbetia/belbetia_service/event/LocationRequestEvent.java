/*
 * Adds nothing to BaseEvent beyond forwarding the request context to its constructor.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class LocationRequestEvent extends BaseEvent {
    public LocationRequestEvent(Object requestContext) {
        super(requestContext);
    }
}
