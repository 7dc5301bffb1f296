/*
 * Describes one barrier step as a mutable, chainable record: a state code, an id, a name, an
 * identifier type and an optional ApiError. Each setter returns the same instance, so a caller can
 * build the event in one expression. getStateString turns the numeric state into a readable label.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_service.barrier.BarrierService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BarrierEvent extends BaseEvent {
    // @info Barrier states
    public static final int IDLE = 0;
    public static final int WAITING_FOR_ID = 1;
    public static final int RUNNING = 2;
    public static final int ERROR = 3;
    public static final int SUCCESS = 4;

    /**
     * This is a source-only marker with no value list, so it documents intent while any Integer is
     * still accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BarrierState {}


    private String id;
    private String name;
    /**
     * The state is boxed so that a never-set state stays null and reads as "<no state>".
     */
    private Integer state;
    private BarrierService.IdentifierType type;
    private ApiError error;

    public BarrierEvent(Object requestContext) {
        super(requestContext);
    }

    @BarrierState
    public Integer getState() {
        return state;
    }

    public BarrierEvent setState(@BarrierState Integer state) {
        this.state = state;
        return this;
    }

    public String getStateString() {
        return getStateString(state);
    }

    public BarrierService.IdentifierType getType() {
        return type;
    }

    public BarrierEvent setType(BarrierService.IdentifierType type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public BarrierEvent setName(String name) {
        this.name = name;
        return this;
    }

    public String getId() {
        return id;
    }

    public BarrierEvent setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * An event counts as failed whenever an ApiError is attached, whatever the state code is.
     */
    public boolean hasError() {
        return error != null;
    }

    public ApiError getError() {
        return error;
    }

    public BarrierEvent setError(ApiError error) {
        this.error = error;
        return this;
    }

    /**
     * This is static so a bare code can be labelled; for example, 2 gives "RUNNING", while null or
     * an unknown value such as 7 falls through to "<no state>".
     */
    public static String getStateString(@BarrierState Integer state) {
        if ( state != null ) {
            switch ( state ) {
                case IDLE:          return "IDLE";
                case WAITING_FOR_ID:return "WAITING_FOR_ID";
                case RUNNING:       return "RUNNING";
                case ERROR:         return "ERROR";
                case SUCCESS:       return "SUCCESS";
            }
        }

        return "<no state>";
    }
}
