/*
 * Public, mutable pair of flags for whether the network is online and whether it is usable.
 */
package com.belbetia.belbetia_service.event;

public class NetworkEvent {
    public boolean isOnline;
    public boolean isUsable;

    public NetworkEvent(boolean isOnline, boolean isUsable) {
        this.isOnline = isOnline;
        this.isUsable = isUsable;
    }
}
