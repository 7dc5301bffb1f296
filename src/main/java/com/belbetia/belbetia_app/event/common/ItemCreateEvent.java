/*
 * Asks for an item of type T to be created. It can optionally carry the data to use and a flag
 * marking the new item as the default.
 */
package com.belbetia.belbetia_app.event.common;

public class ItemCreateEvent<T> extends BaseEvent {

    private boolean asDefault;
    private Class<T> typeClass;

    private T data;

    public ItemCreateEvent(Object origin, Class<T> typeClass) {
        super(origin);
        this.typeClass = typeClass;
    }

    /**
     * Chosen over the Object overload when the origin is statically a String; both forms do the
     * same work.
     */
    public ItemCreateEvent(String origin, Class<T> typeClass) {
        super(origin);
        this.typeClass = typeClass;
    }

    public boolean isAsDefault() {
        return asDefault;
    }

    public ItemCreateEvent setAsDefault(boolean asDefault) {
        this.asDefault = asDefault;
        return this;
    }

    public boolean hasData() {
        return data != null;
    }

    public T getData() {
        return data;
    }

    /**
     * Class.cast throws ClassCastException if data is not a T. A null passes through the cast,
     * which leaves hasData false.
     */
    public ItemCreateEvent setData(T data) {
        this.data = getTypeClass().cast(data);
        return this;
    }

    public Class<T> getTypeClass() {
        return typeClass;
    }

    /**
     * data must not be null, since getClass is called on it.
     */
    public boolean isAssignableFrom(Object data) {
        return typeClass.isAssignableFrom(data.getClass());
    }

    public boolean isAssignableFrom(Class<?> dataClass) {
        return typeClass.isAssignableFrom(dataClass);
    }
}
