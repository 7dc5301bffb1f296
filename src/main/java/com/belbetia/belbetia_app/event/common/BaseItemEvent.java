/*
 * Event holding either a list of items or one item of a type fixed at construction; typeClass is
 * kept so values can be checked at runtime.
 */
package com.belbetia.belbetia_app.event.common;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemEvent<T> extends BaseEvent {
    private List<T> items = new ArrayList<>();
    private T      item;
    private final Class<T> typeClass;

    public BaseItemEvent(Object sender, Class<T> typeClass) {
        super(sender);
        this.typeClass = typeClass;
    }

    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    public List<T> getItems() {
        return items;
    }

    public BaseItemEvent setItems(List<T> items) {
        this.items = items;
        return this;
    }

    public boolean hasItem() {
        return item != null;
    }

    public T getItem() {
        return item;
    }

    public <E> E getItem(Class<E> type) {
        return type.cast(getItem());
    }

    /**
     * Takes Object but casts through typeClass, so a value of the wrong type throws
     * ClassCastException; null passes and clears the item.
     */
    public BaseItemEvent setItem(Object item) {
        this.item = getTypeClass().cast(item);
        return this;
    }

    public Class<T> getTypeClass() {
        return this.typeClass;
    }

    /**
     * Checks the object's runtime class; a null argument throws.
     */
    public boolean isAssignableFrom(Object object) {
        return this.typeClass.isAssignableFrom(object.getClass());
    }
    public boolean isAssignableFrom(Class<?> type) {
        return this.typeClass.isAssignableFrom(type);
    }
}
