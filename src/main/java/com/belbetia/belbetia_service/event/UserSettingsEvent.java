/*
 * Carries a change to a notification setting: target names the notification, enabled holds its new
 * value, and relatedState holds a booking lifecycle state. The static methods map lifecycle state
 * 1 to NOTIFICATION_TIME_ENDING and 2 to NOTIFICATION_TIME_ENDED and back again, and the instance
 * methods apply them to this event's own fields. getTargetString turns the target into its
 * constant name.
 */
package com.belbetia.belbetia_service.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserSettingsEvent {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Target {}

    public static final class Targets {
        public static final int NOTIFICATION_TIME_ENDING = 1;
        public static final int NOTIFICATION_TIME_ENDED = 2;
        public static final int NOTIFICATION_ALL = 5;
    }

    // Maps a booking lifecycle state to the notification target it relates to
    public static Integer getTargetByLifecycleState(Integer state){
        Integer target;
        // The state must not be null, because switching on an Integer unboxes it; any state other
        // than 1 or 2, e.g. 3, gives null.
        switch (state) {
            case 1:
                target = Targets.NOTIFICATION_TIME_ENDING;
                break;
            case 2:
                target = Targets.NOTIFICATION_TIME_ENDED;
                break;
            default:
                target = null;
                break;
        }
        return target;
    }

    /**
     * Inverse of the mapping above: target 2 gives state 2, while NOTIFICATION_ALL (5) or any
     * unknown target gives null.
     */
    public static Integer getLifecycleStateByTarget(int target) {
        Integer state;
        switch (target) {
            case Targets.NOTIFICATION_TIME_ENDING:
                state = 1;
                break;
            case Targets.NOTIFICATION_TIME_ENDED:
                state = 2;
                break;
            default:
                state = null;
                break;
        }
        return state;
    }

    /**
     * With no target set the field is 0, so this returns null.
     */
    public Integer getLifecycleStateByTarget() {
        return getLifecycleStateByTarget(target);
    }

    /**
     * A null relatedState, or one with no mapping, becomes 0: relatedState 2 gives 2, relatedState
     * 7 gives 0.
     */
    public int getTargetByLifecycleState() {
        Integer mapped = relatedState == null ? null : getTargetByLifecycleState(relatedState);
        return mapped == null ? 0 : mapped;
    }

    /**
     * Defaults to 0, which matches no Targets constant, so getTargetString returns "undefined"
     * until a target is set.
     */
    private int target;
    /**
     * Boxed so that null can mean the value was not given.
     */
    private Boolean enabled;
    private Integer relatedState;

    public int getTarget() {
        return target;
    }

    public UserSettingsEvent setTarget(@Target int target) {
        this.target = target;
        return this;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public UserSettingsEvent setEnabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Integer getRelatedState() {
        return relatedState;
    }

    public UserSettingsEvent setRelatedState(Integer relatedState) {
        this.relatedState = relatedState;
        return this;
    }

    public String getTargetString() {
        switch (target) {
            case Targets.NOTIFICATION_TIME_ENDING:
                return "NOTIFICATION_TIME_ENDING";

            case Targets.NOTIFICATION_TIME_ENDED:
                return "NOTIFICATION_TIME_ENDED";

            case Targets.NOTIFICATION_ALL:
                return "NOTIFICATION_ALL";

            default:
                return "undefined";
        }
    }
}
