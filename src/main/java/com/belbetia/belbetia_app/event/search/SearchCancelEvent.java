/*
 * Event with no payload beyond the sender it hands to BaseEvent.
 */
package com.belbetia.belbetia_app.event.search;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class SearchCancelEvent extends BaseEvent {

    public SearchCancelEvent(Object sender) {
        super(sender);
    }
}
