/*
 * Receives box state changes and notice of a box, by SSID, coming into range.
 */
package com.belbetia.belbetia_service.interfaces;

public interface BoxListener {
    void onBoxStateChanged(BoxState state);

    void onBoxInRange(String boxSsid);

    enum BoxState {
        RUNNING, IDLE, DISABLED, ERROR, REFUSED, SUCCESS, NOT_FOUND
    }
}
