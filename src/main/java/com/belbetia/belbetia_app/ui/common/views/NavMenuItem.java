package com.belbetia.belbetia_app.ui.common.views;

import android.content.Context;

import com.belbetia.belbetia_app.interfaces.NavDrawerItem;

/**
 * Clickable drawer entry with a label and an icon. Its id is the menu code posted when it is
 * selected.
 */
public class NavMenuItem implements NavDrawerItem {

    /**
     * Type values must differ across drawer items: section 0, item 1, version 2, header 3.
     */
    public static final int ITEM_TYPE = 1;

    private int id;
    private String label;
    private int icon;

    /**
     * The label is resolved from the string resource here, so the entry keeps the text of the
     * locale it was created in.
     */
    public static NavMenuItem create(int id, int label, int icon, Context context) {
        NavMenuItem item = new NavMenuItem();
        item.id = id;
        item.label = context.getResources().getString(label);
        item.icon = icon;
        return item;
    }

    private NavMenuItem() {}

    public String getLabel() {
        return label;
    }

    /**
     * A drawable resource id.
     */
    public int getIcon() {
        return icon;
    }

    @Override
    public int getType() {
        return ITEM_TYPE;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getId() {
        return id;
    }
}
