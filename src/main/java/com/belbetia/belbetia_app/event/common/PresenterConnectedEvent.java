/*
 * Names the activity or fragment that a presenter connection with the given id is meant for. It
 * stands alone rather than extending BaseEvent, so it has no origin.
 */
package com.belbetia.belbetia_app.event.common;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class PresenterConnectedEvent {

    private String connectionId;
    private Activity receiverActivity;
    private Fragment receiverFragment;

    /**
     * Each instance sets exactly one receiver. This form leaves getReceiverFragment returning
     * null, and the other form leaves getReceiverActivity returning null.
     */
    public PresenterConnectedEvent(Activity receiver, String connectionId) {
        this.receiverActivity = receiver;
        this.connectionId = connectionId;
    }

    public PresenterConnectedEvent(Fragment receiver, String connectionId) {
        this.receiverFragment = receiver;
        this.connectionId = connectionId;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public Activity getReceiverActivity() {
        return receiverActivity;
    }

    public Fragment getReceiverFragment() {
        return receiverFragment;
    }


}
