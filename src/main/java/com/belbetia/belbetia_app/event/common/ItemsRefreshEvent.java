package com.belbetia.belbetia_app.event.common;

/**
 * Event to tell UI elements to refetch items from a given source.
 */
public class ItemsRefreshEvent<T> extends BaseItemEvent<T> {
    /**
     * Carries only the origin and the item type, not the items.
     */
    public ItemsRefreshEvent(Object origin, Class<T> typeClass) {
        super(origin, typeClass);
    }
}
