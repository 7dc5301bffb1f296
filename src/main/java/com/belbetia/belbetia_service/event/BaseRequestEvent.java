/*
 * Abstract holder of an enable or disable action and the target it applies to, both as nullable
 * Integer codes, with subclasses supplying the concrete request. Setters return the instance for
 * chaining but are typed as BaseRequestEvent, so a chain loses the subclass type.
 */
package com.belbetia.belbetia_service.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseRequestEvent {
    // @info Targets
    public static final class Targets {
        public static final int ALL = 0;
        public static final int BOOKING_ALL= 1;
        public static final int BOOKING_STATE = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Target {}


    // @info Actions
    public static final class Actions {
        public static final int ENABLE = 0;
        public static final int DISABLE = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {}


    private @Target Integer target;
    private @Action Integer action;

    /**
     * Arguments come action first and target second, the reverse of the field order, and either
     * may be null.
     */
    public BaseRequestEvent(@Action Integer action, @Target Integer target) {
        this.action = action;
        this.target = target;
    }

    public @Action Integer getAction() {
        return action;
    }

    public BaseRequestEvent setAction(@Action Integer action) {
        this.action = action;
        return BaseRequestEvent.this;
    }

    public @Target Integer getTarget() {
        return target;
    }

    public BaseRequestEvent setTarget(@Target Integer target) {
        this.target = target;
        return BaseRequestEvent.this;
    }
}
