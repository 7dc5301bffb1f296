package com.belbetia.belbetia_app.event.common;

/**
 * An Event that indicates that the User cannot be asked for permission again
 * or has previously rejected it.
 */
public class PermissionBlockedEvent {

    private int permission;

    /**
     * Not a BaseEvent, so it carries no origin, only the permission int.
     */
    public PermissionBlockedEvent(int permission) {
        this.permission = permission;
    }

    public int getBlockedPermission() {
        return permission;
    }
}
