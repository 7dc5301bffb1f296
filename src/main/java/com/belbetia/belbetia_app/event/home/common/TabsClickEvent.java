package com.belbetia.belbetia_app.event.home.common;

import com.belbetia.belbetia_app.event.common.BaseEvent;

/**
 * A home tab was chosen (clicked, or the saved start view on launch).
 */
public class TabsClickEvent extends BaseEvent {
    private int position;

    public TabsClickEvent(Object sender, int position) {
        super(sender);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
