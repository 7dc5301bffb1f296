/*
 * Carries which menu entry was chosen in an activity as one int code, read back through getEvent.
 */
package com.belbetia.belbetia_app.event.common;

import android.support.annotation.IntDef;

import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MenuItemSelectEvent extends BaseEvent {

    /**
     * A new entry needs both a constant below and a place in this list; the order of the list does
     * not matter.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MENU_BARRIER, MENU_LOGIN, MENU_REGISTER, MENU_PROFILE, MENU_BOOKINGS, MENU_DEVELOPER ,MENU_SETTINGS ,
        MENU_IMPRINT, MENU_TERMS, MENU_FAQ, MENU_LOGOUT, MENU_MAP, MENU_RATE, MENU_PAYMENT_SETTINGS})
    public @interface MenuItemEvent {
    }

    /**
     * Values are distinct ids, not a contiguous range. 107 is skipped and MENU_RATE is 900, so
     * they can't serve as array indexes.
     */
    public static final int MENU_MAP = 101;
    public static final int MENU_BARRIER = 102;
    public static final int MENU_LOGIN = 103;
    public static final int MENU_REGISTER = 104;
    public static final int MENU_PROFILE = 105;
    public static final int MENU_BOOKINGS = 106;
    public static final int MENU_DEVELOPER = 108;
    public static final int MENU_SETTINGS = 109;
    public static final int MENU_IMPRINT = 110;
    public static final int MENU_TERMS = 111;
    public static final int MENU_LOGOUT = 112;
    public static final int MENU_FAQ = 113;
    public static final int MENU_PAYMENT_SETTINGS = 114;
    public static final int MENU_RATE = 900;

    private int event;

    /**
     * This parameter carries no MenuItemEvent annotation, so lint does not check it and any int is
     * stored. The origin is typed as BaseActivity, narrower than the Object origin of the other
     * events.
     */
    public MenuItemSelectEvent(BaseActivity origin, int event) {
        super(origin);
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
