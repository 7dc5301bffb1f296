/*
 * Event from a presenter to a drawer activity carrying one of six int codes and three visibility
 * flags: web menu items, the rate-app entry and the barrier item. The flags start false and are
 * set separately after construction. The code cannot change once the event is built.
 */
package com.belbetia.belbetia_app.event.common;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommonPresenterToDrawerActivityEvent extends BaseEvent {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef ({UPDATE_MENU, SHOW_RATE_APP, SHOW_BARRIER_ITEM, OPEN_BARRIER_ACTION, SHOW_WEBMENU_ITEMS, CLOSE_DRAWER})
    public @interface PresenterToActivityEvent {}

    public final static int UPDATE_MENU = 0;
    public final static int SHOW_RATE_APP = 1;
    public final static int SHOW_BARRIER_ITEM = 2;
    public final static int OPEN_BARRIER_ACTION = 3;
    public final static int SHOW_WEBMENU_ITEMS = 4;
    public final static int CLOSE_DRAWER = 5;

    private int event;
    /**
     * The flags are independent of the event code; nothing here ties a flag to a particular code.
     */
    private boolean showWebItems = false;
    private boolean showRateApp = false;
    private boolean showBarrierItem = false;

    /**
     * The event argument is not annotated with the IntDef, so any int is accepted without a lint
     * check.
     */
    public CommonPresenterToDrawerActivityEvent(Object sender, int event) {
        super(sender);
        this.event = event;
    }

    public int getEvent() {
        return event;
    }

    public boolean shouldShowWebItems() {
        return showWebItems;
    }

    public void setShowWebItems(boolean showWebItems) {
        this.showWebItems = showWebItems;
    }

    public boolean shouldShowRateApp() {
        return this.showRateApp;
    }

    public void setShowRateApp(final boolean showRateApp) {
        this.showRateApp = showRateApp;
    }

    public boolean shouldShowBarrierItem() {
        return this.showBarrierItem;
    }

    public void setShowBarrierItem(boolean showBarrierItem) {
        this.showBarrierItem = showBarrierItem;
    }
}
