/*
 * Contract for navigation drawer entries exposing an id, an enabled state and an integer type.
 */
package com.belbetia.belbetia_app.interfaces;

public interface NavDrawerItem {
    public int getId();
    public boolean isEnabled();
    public int getType();
}
