/*
 * Describes a user-account operation: event names the area (login, vehicle, voucher and so on),
 * type names the action (list, add, remove, update, reset), and the rest carry the payload or an
 * ApiError. It is built with the empty constructor and chained setters that return this. The
 * wasRequestedByClass overloads let a receiver check whether it started the request, by comparing
 * against the stored caller class. clone gives a copy that shares the payload objects but has its
 * own data map.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.user.User;

import java.util.HashMap;
import java.util.Map;

public class UserEvent {
    
    public enum Event {
        LOGIN,
        LOGOUT,
        REGISTER,
        USER_DATA,
        CREDIT,
        CREDITCARD,
        VEHICLE,
        PHONE,
        ENDPOINT,
        PASSWORD,
        VOUCHER
    }
    
    public enum Type {
        LIST,
        ADD,
        REMOVE,
        UPDATE,
        RESET
    }

    public enum LoginType {
        BELBETIA,
        FACEBOOK
    }
    
    private Event event;
    private Type type;
    private LoginType loginType;
    private Event flow;
    private User user;
    /**
     * Starts as an empty map; setData stores the given map itself rather than a copy.
     */
    private Map<String, Object> data = new HashMap<>();

    private OffstreetBooking offstreetBooking;
    private ApiError error;
    private Class callerClass;

    public UserEvent() {
    }

    public boolean hasError() {
        return this.error != null;
    }

    /**
     * Matches on the canonical dotted name, so the argument must be the full name such as
     * "java.lang.String", not the simple name.
     */
    public boolean wasRequestedByClass(String className) {
        return this.callerClass != null && className != null && callerClass.getCanonicalName().equals(className);
    }
    /**
     * Exact class equality, so a subclass of the caller class does not match.
     */
    public boolean wasRequestedByClass(Class clazz) {
        return this.callerClass != null && clazz != null && callerClass.equals(clazz);
    }
    /**
     * Uses the instance's runtime class, e.g. passing this from the calling activity matches only
     * if that same class was stored with setCallerClass.
     */
    public boolean wasRequestedByClass(Object classInstance) {
        return this.callerClass != null && classInstance != null && wasRequestedByClass(classInstance.getClass());
    }

    public Event getEvent() {
        return event;
    }

    public UserEvent setEvent(Event event) {
        this.event = event;
        return this;
    }

    public Type getType() {
        return type;
    }

    public UserEvent setType(Type type) {
        this.type = type;
        return this;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public UserEvent setLoginType(LoginType loginType) {
        this.loginType = loginType;
        return this;
    }

    public Event getFlow() {
        return flow;
    }

    public UserEvent setFlow(Event flow) {
        this.flow = flow;
        return this;
    }

    public User getUser() {
        return user;
    }

    public UserEvent setUser(User user) {
        this.user = user;
        return this;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public UserEvent setData(Map<String, Object> data) {
        this.data = data;
        return this;
    }

    public OffstreetBooking getOffstreetBooking() {
        return offstreetBooking;
    }

    public UserEvent setOffstreetBooking(OffstreetBooking offstreetBooking) {
        this.offstreetBooking = offstreetBooking;
        return this;
    }

    public ApiError getError() {
        return error;
    }

    public UserEvent setError(ApiError error) {
        this.error = error;
        return this;
    }

    public Class getCallerClass() {
        return callerClass;
    }

    public UserEvent setCallerClass(Class callerClass) {
        this.callerClass = callerClass;
        return this;
    }

    @Override
    public String toString() {
        // Prints, e.g., "LOGIN ( ADD )"; unset fields show as "null".
        return String.format("%s ( %s )", event, type);
    }


    /**
     * All nine fields are copied; data gets a new HashMap with the same entries, so adding or
     * removing keys on the copy leaves the original alone, while user, booking, error and map
     * values stay shared.
     */
    @Override
    public UserEvent clone() {
        UserEvent userEvent = new UserEvent();
        userEvent.event = this.event;
        userEvent.type = this.type;
        userEvent.flow = this.flow;
        userEvent.user = this.user;
        userEvent.data = new HashMap<>(this.data);
        userEvent.offstreetBooking = this.offstreetBooking;
        userEvent.error = this.error;
        userEvent.callerClass = this.callerClass;
        userEvent.loginType = this.loginType;
        return userEvent;
    }

}
