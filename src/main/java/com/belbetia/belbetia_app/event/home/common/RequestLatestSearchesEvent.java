/*
 * A source-only request signal that carries no parameters.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class RequestLatestSearchesEvent extends BaseEvent {
    public RequestLatestSearchesEvent(Object source) {
        super(source);
    }
}
