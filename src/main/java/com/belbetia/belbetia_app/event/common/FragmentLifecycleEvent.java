/*
 * Carries one fragment lifecycle callback as an event object: an int code from the constants below
 * plus whatever data that callback delivers. Every constructor first runs the two-argument form,
 * then fills only the fields its own callback supplies. Fields a form does not take keep their
 * defaults of 0, null or false. The setters return the same instance, so a caller can chain them
 * right after construction.
 */
package com.belbetia.belbetia_app.event.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FragmentLifecycleEvent extends BaseEvent {

    /**
     * One of the LifecycleEvent codes, set once in the constructor and read back through getEvent.
     */
    private int event;
    private Bundle bundle;
    private int requestCode;
    private int resultCode;
    private Intent data;
    private String[] permissions;
    private int[] grantResults;

    private boolean stopPropagation;
    private boolean isVisible;
    private String connectedId;
    private String connectedCaller;

    /**
     * Codes run from 0 to 18 with no gaps. A new code needs both a constant here and an entry in
     * the IntDef list below, or lint will flag it when passed as an argument.
     */
    public static final int CREATE = 0;
    public static final int START = 1;
    public static final int RESUME = 2;
    public static final int PAUSE = 3;
    public static final int STOP = 4;
    public static final int SAVE_INSTANCE_STATE = 5;
    public static final int RESTORE_INSTANCE_STATE = 6;
    public static final int DESTROY = 7;
    public static final int RESTART = 8;
    public static final int VIEW_DESTROY = 9;
    public static final int BACK_PRESSED = 10;
    public static final int ACTIVITY_RESULT = 11;
    public static final int LOW_MEMORY = 12;
    public static final int PERMISSIONS_RESULT = 13;
    public static final int VIEW_CREATED = 14;
    public static final int ACTIVITY_CREATED = 15;
    public static final int VISIBILITY_CHANGED = 16;
    public static final int CHILD_CONNECTED = 17;
    public static final int ON_MAP_READY = 18;

    /**
     * With SOURCE retention this is only a lint check at compile time; at run time any int is
     * accepted and stored unchecked.
     */
    @IntDef({CREATE, START, RESUME, PAUSE, STOP, SAVE_INSTANCE_STATE, RESTORE_INSTANCE_STATE, DESTROY, RESTART,
        VIEW_DESTROY, BACK_PRESSED, ACTIVITY_RESULT, LOW_MEMORY, PERMISSIONS_RESULT, VIEW_CREATED, ACTIVITY_CREATED,
        VISIBILITY_CHANGED, CHILD_CONNECTED, ON_MAP_READY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LifecycleEvent {
    }

    public FragmentLifecycleEvent(@LifecycleEvent int event, Object origin) {
        super(origin);
        this.event = event;
    }

    /**
     * The flag is set through setStopPropagation after chaining, so it is the only field beyond
     * event and origin that this form fills.
     */
    public FragmentLifecycleEvent(@LifecycleEvent int event, Object origin, boolean stopPropagation) {
        this(event, origin);
        setStopPropagation(stopPropagation);
    }

    public FragmentLifecycleEvent(@LifecycleEvent int event, Object origin, Bundle state) {
        this(event, origin);
        this.bundle = state;
    }

    /**
     * Stores requestCode, resultCode and data as received; permissions and grantResults stay null
     * for this form.
     */
    public FragmentLifecycleEvent(
        @LifecycleEvent int event, Object origin, int requestCode, int resultCode, Intent data) {
        this(event, origin);
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * The arrays are stored as given, not copied, so later changes by the caller show through
     * getPermissions and getGrantResults. resultCode stays 0 here.
     */
    public FragmentLifecycleEvent(
        @LifecycleEvent int event, Object origin, int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        this(event, origin);
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getEvent() {
        return event;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }

    /**
     * Returns this for chaining, e.g. new FragmentLifecycleEvent(BACK_PRESSED,
     * origin).setStopPropagation(true) builds and flags the event in one expression.
     */
    public FragmentLifecycleEvent setStopPropagation(boolean stopPropagation) {
        this.stopPropagation = stopPropagation;
        return this;
    }

    public boolean getStopPropagation() {
        return stopPropagation;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public FragmentLifecycleEvent setVisible(boolean isVisible) {
        this.isVisible = isVisible;
        return this;
    }

    public String getConnectedId() {
        return connectedId;
    }

    public FragmentLifecycleEvent setConnectedId(String connectedId) {
        this.connectedId = connectedId;
        return this;
    }

    public String getConnectedCaller() {
        return connectedCaller;
    }

    public FragmentLifecycleEvent setConnectedCaller(String connectedCaller) {
        this.connectedCaller = connectedCaller;
        return this;
    }
}
