/*
 * Carries booking detail state to its receivers: an optional booking and group, a support phone,
 * whether Bluetooth pairing is possible, and three optional codes for UI state, navigation
 * destination and requested action. The codes are plain int constants grouped under source-only
 * marker annotations, so the markers are absent at runtime and no compiler check ties a setter to
 * its group. Each code setter takes an int, and the matching has-method reports whether it was
 * set; the other setters just assign and return the event for chaining.
 */
package com.belbetia.belbetia_app.event.bookings;

import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This event is to broadcast general booking details options.
 */
public class BookingDetailsEvent extends BaseEvent {

    /**
     * Retained only in source and without members; it marks the OK and ONGOING codes below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UiState {
    }

    public static final int OK = 0;
    public static final int ONGOING = 1;

    /**
     * Source-only marker for the action request codes that follow.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionRequest {
    }

    public static final int EXTENSION = 0;
    public static final int CANCEL_BOOKING = 0;
    public static final int BLOCKING_CAR_REPORT = 2;
    public static final int SCAN_QR = 3;


    /**
     * Source-only marker grouping the destination codes that follow.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NavigationDestination {
    }

    public static final int QR = 2;
    public static final int BT = 3;
    public static final int DISTANCE = 4;
    public static final int OPEN = 5;
    public static final int EXTERNAL_NAVIGATION_DRIVE = 4;
    public static final int EXTERNAL_NAVIGATION_WALK = 5;


    public static final int BOOKINGS = 1;


    public static final int ERROR = 6;

    private OffstreetBooking booking;
    private Group group;
    private String supportPhone;
    /**
     * A primitive, so it reads false until setBluetoothPossible(true) is called.
     */
    private boolean bluetoothPossible;
    /**
     * Boxed so that null means unset; the int setters cannot reset these to null.
     */
    private Integer uiState;
    private Integer navigationDestination;
    private Integer actionRequest;

    public BookingDetailsEvent(Object source) {
        super(source);
    }

    /**
     * Returns an booking if available.
     */
    public OffstreetBooking getBooking() {
        return booking;
    }

    public BookingDetailsEvent setBooking(OffstreetBooking booking) {
        this.booking = booking;
        return this;
    }

    /**
     * Returns the group if available, else returns `null`.
     */
    public Group getGroup() {
        return group;
    }

    public BookingDetailsEvent setGroup(Group group) {
        this.group = group;
        return this;
    }

    /**
     * Returns an support phone number to call after an error happen.
     */
    public String getSupportPhone() {
        return supportPhone;
    }

    public BookingDetailsEvent setSupportPhone(String supportPhone) {
        this.supportPhone = supportPhone;
        return this;
    }

    /**
     * Returns `true` if BLE pairing is possible, else `false`.
     */
    public boolean isBluetoothPossible() {
        return bluetoothPossible;
    }

    public BookingDetailsEvent setBluetoothPossible(boolean bluetoothPossible) {
        this.bluetoothPossible = bluetoothPossible;
        return this;
    }

    public Integer getUiState() {
        return uiState;
    }

    public BookingDetailsEvent setUiState(int uiState) {
        this.uiState = uiState;
        return this;
    }

    public boolean hasUiState() {
        return uiState != null;
    }

    public Integer getNavigationDestination() {
        return navigationDestination;
    }

    public BookingDetailsEvent setNavigationDestination(int navigationDestination) {
        this.navigationDestination = navigationDestination;
        return this;
    }

    public boolean hasNavigationDestination() {
        return navigationDestination != null;
    }

    public Integer getActionRequest() {
        return actionRequest;
    }

    /**
     * Any int is accepted; the value is not checked against the constants above.
     */
    public BookingDetailsEvent setActionRequest(int actionRequest) {
        this.actionRequest = actionRequest;
        return this;
    }

    public boolean hasActionRequest() {
        return actionRequest != null;
    }
}
