/*
 * Carries one proxy callback as a single object: a broad kind (BaseEventType), a specific kind
 * (EventType), a correlation id, and optionally the callback object with its class, a success
 * flag, permissions, an exception and a result code. Each constructor chains to the three-argument
 * one, so every event has the kind, type and id, and each later constructor adds fields. The
 * setters return this, so fields can be chained after construction, for example new
 * ProxyListenerEvent(...).setSuccess(true).setResultCode(code).
 */
package com.belbetia.sdl_sync.event;

import com.smartdevicelink.proxy.rpc.PermissionItem;

import java.util.List;

/**
 * Needed because eventClass and its getter use the raw Class type.
 */
@SuppressWarnings("rawtypes")
public class ProxyListenerEvent {

    public enum BaseEventType {
        EVENT, RESPONSE, NOTIFICATION, SUBSCRIBE, UNSUBSCRIBE
    }

    public enum EventType {
        HMI_STATUS, PROXY_CLOSED,
        COMMAND, ALERT, PERFORM_INTERACTION, INTERACTION_CHOICE_SET, PERMISSION, VEHICLE, AUDIO_INPUT, FILE,
        FILE_LIST, LANGUAGE, LOCK_SCREEN, LOCATION, BUTTON, DISPLAY_LAYOUT, SHOW
    }

    private Integer correlationId;
    private BaseEventType baseEventType;
    private EventType type;
    private Class eventClass;
    private Object eventObject;
    private Exception exception;
    private List<PermissionItem> permissions;
    /**
     * Defaults to false unless the six-argument constructor or setSuccess sets it.
     */
    private boolean success;
    private String resultCode;

    public ProxyListenerEvent(BaseEventType baseEventType, EventType type, Integer correlationId) {
        this.baseEventType = baseEventType;
        this.type = type;
        this.correlationId = correlationId;
    }

    /**
     * eventClass is given separately from event, so receivers can know the expected type even when
     * event is null.
     */
    public ProxyListenerEvent(BaseEventType baseEventType, EventType type, Object event, Class eventClass, Integer correlationId) {
        this(baseEventType, type, correlationId);
        this.eventObject = event;
        this.eventClass = eventClass;
    }

    public ProxyListenerEvent(BaseEventType baseEventType, EventType type, Object event, Class eventClass, boolean success, Integer correlationId) {
        this(baseEventType, type, event, eventClass, correlationId);
        this.success = success;
    }

    /**
     * Fixes the kinds to EVENT and PERMISSION, leaving eventObject and eventClass null.
     */
    public ProxyListenerEvent(List<PermissionItem> permissions, Integer correlationId) {
        this(BaseEventType.EVENT, EventType.PERMISSION, correlationId);
        this.permissions = permissions;
    }

    public Integer getCorrelationId() {
        return correlationId;
    }

    /**
     * Takes a primitive int, so it cannot reset the id to null, while the getter may still return
     * null if construction passed null.
     */
    public ProxyListenerEvent setCorrelationId(int correlationId) {
        this.correlationId = correlationId;
        return this;
    }

    public EventType getType() {
        return type;
    }

    public BaseEventType getBaseEventType() {
        return baseEventType;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public Object getEventObject() {
        return eventObject;
    }

    public List<PermissionItem> getPermissions() {
        return permissions;
    }

    public Exception getException() {
        return exception;
    }

    public ProxyListenerEvent setException(Exception exception) {
        this.exception = exception;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public ProxyListenerEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getResultCode() {
        return resultCode;
    }

    public ProxyListenerEvent setResultCode(String resultCode) {
        this.resultCode = resultCode;
        return this;
    }
}
