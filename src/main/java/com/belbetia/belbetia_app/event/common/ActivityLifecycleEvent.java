/*
 * Reports an Android activity lifecycle step, named by one of the int constants below, with
 * whatever data that step brings. Each constructor first delegates to the two-argument form, so
 * the sender and event code are always set. It then fills only the fields for its case: a Bundle,
 * a stop flag, a session-state key and value, an activity result, or a permission result. Fields a
 * constructor does not set keep their Java defaults of null, zero or false. stopPropagation is the
 * only field with a setter.
 */
package com.belbetia.belbetia_app.event.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ActivityLifecycleEvent extends BaseEvent {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CREATE, START, PAUSE, RESUME, RESTORE_INSTANCE_STATE, SAVE_INSTANCE_STATE, STOP, DESTROY, RESTART, FINISH, BACK_PRESSED, ACTIVITY_RESULT, POST_CREATE, POST_RESUME, PERMISSIONS_RESULT, COMING_FROM_BACKGROUND, GOING_TO_BACKGROUND, SESSION_STATE_STORE})
    public @interface LifecycleEvent {
    }

    private int event;
    private Bundle bundle;

    /**
     * Shared by the activity-result and permission-result constructors; zero when neither was
     * used.
     */
    private int requestCode; // Permission or Activity Result Request Code
    private int resultCode;  // Activity Result Code
    private String[] permissions;
    private int[] grantResults;
    private Intent data;
    /**
     * Set by the three-argument boolean constructor or by setStopPropagation; handlers read it
     * through getStopPropagation.
     */
    private boolean stopPropagation;

    private SessionStateKey sessionStateKey;
    private Object sessionStateValue;

    /**
     * Codes 0 to 17 are distinct and contiguous; a new code needs an unused value and must also be
     * added to the IntDef list above.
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
    public static final int FINISH = 9;
    public static final int BACK_PRESSED = 10;
    public static final int ACTIVITY_RESULT = 11;
    public static final int POST_CREATE = 12;
    public static final int POST_RESUME = 13;
    public static final int PERMISSIONS_RESULT = 14;
    public static final int COMING_FROM_BACKGROUND = 15;
    public static final int GOING_TO_BACKGROUND = 16;
    public static final int SESSION_STATE_STORE = 17;

    public ActivityLifecycleEvent(@LifecycleEvent final int event, final Object sender) {
        super(sender);
        this.event = event;
    }

    public ActivityLifecycleEvent(@LifecycleEvent final int event, final Object sender, final boolean stopPropagation) {
        this(event, sender);
        setStopPropagation(stopPropagation);
    }

    public ActivityLifecycleEvent(@LifecycleEvent final int event, final Object sender, final Bundle bundle) {
        this(event, sender);
        this.bundle = bundle;
    }

    public ActivityLifecycleEvent(@LifecycleEvent final int event, final Object sender, final SessionStateKey key, Object value) {
        this(event, sender);
        this.sessionStateKey = key;
        this.sessionStateValue = value;
    }

    /**
     * Activity-result form: permissions and grantResults stay null, and the Intent is stored as
     * given.
     */
    public ActivityLifecycleEvent(@LifecycleEvent final int event, final Object sender, final int requestCode, final int resultCode, final Intent data) {
        this(event, sender);
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Permission-result form: resultCode stays 0 and data stays null; both arrays are kept by
     * reference, not copied.
     */
    public ActivityLifecycleEvent(@LifecycleEvent final int event, final Object sender, final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        this(event, sender);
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

    public void setStopPropagation(boolean disallowOtherEventHandlers) {
        this.stopPropagation = disallowOtherEventHandlers;
    }

    public boolean getStopPropagation() {
        return this.stopPropagation;
    }

    public enum SessionStateKey {
        ON_START,
        ON_RESUME;
    }

    public SessionStateKey getSessionStateKey() {
        return sessionStateKey;
    }

    public Object getSessionStateValue() {
        return sessionStateValue;
    }
}
