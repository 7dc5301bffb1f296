/*
 * Permission event subtype with no state of its own; both constructors pass the sender or string
 * identifier and the integer code straight to the parent.
 */
package com.belbetia.belbetia_app.event.permission;

public class PermissionRequestEvent extends BasePermissionEvent {
    public PermissionRequestEvent(Object sender, int event) {
        super(sender, event);
    }
    public PermissionRequestEvent(String stringEvent, int event) {
        super(stringEvent, event);
    }
}
