/*
 * Permission event that adds a granted flag to the inherited integer code; both constructors set
 * the flag from their argument.
 */
package com.belbetia.belbetia_app.event.permission;

public class PermissionResponseEvent extends BasePermissionEvent {

    /**
     * Both constructors overwrite this default, so the value always comes from the caller.
     */
    private boolean granted = false;

    public PermissionResponseEvent(Object sender, int event, boolean granted) {
        super(sender, event);
        this.granted = granted;
    }

    public PermissionResponseEvent(String stringEvent, int event, boolean granted) {
        super(stringEvent, event);
        this.granted = granted;
    }

    /**
     * Was the request granted or not.
     */
    public boolean isGranted() {
        return granted;
    }
}
