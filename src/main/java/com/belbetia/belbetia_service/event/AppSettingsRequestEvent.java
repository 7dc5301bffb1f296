/*
 * Adds nothing to BaseEvent and only forwards the request context to the superclass constructor.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class AppSettingsRequestEvent extends BaseEvent {
    public AppSettingsRequestEvent(Object requestContext) {
        super(requestContext);
    }
}
