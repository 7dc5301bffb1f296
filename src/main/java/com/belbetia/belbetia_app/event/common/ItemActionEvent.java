/*
 * Tags an item event of type T with one action code, stored as given and read back through
 * getItemAction.
 */
package com.belbetia.belbetia_app.event.common;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ItemActionEvent<T> extends BaseItemEvent<T> {

    @IntDef({ADD, SELECT, DELETE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemAction {
    }

    /**
     * Codes start at 1, so the int default 0 never matches a valid action.
     */
    public static final int ADD = 1;
    public static final int SELECT = 2;
    public static final int DELETE = 3;

    private @ItemAction int itemAction;

    public ItemActionEvent(Object origin, @ItemAction int itemAction, Class<T> typeClass) {
        super(origin, typeClass);
        this.itemAction = itemAction;
    }

    public @ItemAction int getItemAction() {
        return itemAction;
    }
}
