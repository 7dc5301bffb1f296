/*
 * A source-only signal that carries no payload.
 */
package com.belbetia.belbetia_app.event.home.offstreet;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class EnableLocationProviderEvent extends BaseEvent {
    public EnableLocationProviderEvent(Object source) {
        super(source);
    }
}
