/*
 * A signal with no data beyond the source handed to BaseEvent, so receivers act on its type alone.
 */
package com.belbetia.belbetia_app.event.home.common;

import com.belbetia.belbetia_app.event.common.BaseEvent;

public class ClearSearchEvent extends BaseEvent {
    public ClearSearchEvent(Object source) {
        super(source);
    }
}
