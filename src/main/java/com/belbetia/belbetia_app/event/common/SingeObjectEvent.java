package com.belbetia.belbetia_app.event.common;

/**
 * SingeObjectEvent that posts a <pre>Object</pre> reference to the EventBus
 */
public class SingeObjectEvent extends BaseEvent {

    private Object object;

    public SingeObjectEvent(Object origin) {
        super(origin);
    }

    public Object getObject() {
        return object;
    }

    /**
     * Stores any Object without a check. getObject returns null until this is called.
     */
    public SingeObjectEvent setObject(Object data) {
        this.object = data;
        return this;
    }
}
