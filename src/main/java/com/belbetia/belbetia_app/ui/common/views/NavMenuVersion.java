/*
 * A disabled navigation-drawer entry of type 2 that carries the app version text. create() builds
 * it with a null version, and the chainable setter fills it in, e.g.
 * NavMenuVersion.create().setAppVesion(text).
 */
package com.belbetia.belbetia_app.ui.common.views;

import com.belbetia.belbetia_app.interfaces.NavDrawerItem;

public class NavMenuVersion implements NavDrawerItem {

    public static final int ITEM_TYPE = 2;

    private String appVesion;

    public static NavMenuVersion create() {
        return new NavMenuVersion();
    }

    private NavMenuVersion() {}

    public String getAppVesion() {
        return appVesion;
    }

    public NavMenuVersion setAppVesion(String appVesion) {
        this.appVesion = appVesion;
        return this;
    }

    @Override
    public int getType() {
        return ITEM_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getId() {
        return 0;
    }

}
