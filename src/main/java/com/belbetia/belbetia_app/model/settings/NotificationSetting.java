/*
 * Holds one notification preference: whether it is on, its key and type, an optional radius and
 * reference point, whether to include distance, and an optional number of minutes. Each setter
 * returns the same instance, so a setting can be built with chained calls.
 */
package com.belbetia.belbetia_app.model.settings;

public class NotificationSetting {
    private boolean enabled;
    private String key;
    private String type;
    /**
     * Boxed so an unset radius stays null, unlike the two boolean fields, which default to false.
     */
    private Float radius;
    private String relativeTo;
    private boolean includeDistance;
    /**
     * Boxed like radius, so null means no minutes value was given.
     */
    private Double minutes;

    public boolean isEnabled() {
        return enabled;
    }

    public NotificationSetting setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getKey() {
        return key;
    }

    public NotificationSetting setKey(String key) {
        this.key = key;
        return this;
    }

    public String getType() {
        return type;
    }

    public NotificationSetting setType(String type) {
        this.type = type;
        return this;
    }

    public String getRelativeTo() {
        return relativeTo;
    }

    public NotificationSetting setRelativeTo(String relativeTo) {
        this.relativeTo = relativeTo;
        return this;
    }

    public boolean isIncludeDistance() {
        return includeDistance;
    }

    public NotificationSetting setIncludeDistance(boolean includeDistance) {
        this.includeDistance = includeDistance;
        return this;
    }

    public Double getMinutes() {
        return minutes;
    }

    public NotificationSetting setMinutes(Double minutes) {
        this.minutes = minutes;
        return this;
    }

    public Float getRadius() {
        return radius;
    }

    public NotificationSetting setRadius(Float radius) {
        this.radius = radius;
        return this;
    }
}
