/*
 * A disabled navigation-drawer entry with type 0 and id 0 that carries no data; create() is the
 * only way to build one, since the constructor is private.
 */
package com.belbetia.belbetia_app.ui.common.views;

import com.belbetia.belbetia_app.interfaces.NavDrawerItem;

public class NavMenuSection implements NavDrawerItem {

    public static final int ITEM_TYPE = 0;

    public static NavMenuSection create() {
        return new NavMenuSection();
    }

    private NavMenuSection() {}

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
