/*
 * Holds the state of one booking flow in static fields, so every caller in the process sees the
 * same flow. A flow begins with one of the two startFlow overloads: one takes a parking location
 * for a new booking, the other an existing offstreet booking. Both set the flow type and reset the
 * required fields to an empty list. Screens then fill in vehicle, phone, fee, end date and slot
 * through the setters. stopFlow clears these values and returns the type to NO_FLOW.
 */
package com.belbetia.belbetia_service.booking;

import com.belbetia.belbetia_app.model.AvailableSlot;
import com.belbetia.belbetia_app.model.offstreet.AdditionalField;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;
import com.belbetia.belbetia_app.utils.PaymentHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;

public class BookingFlowManager {
    public static final int NO_FLOW = -1;
    public static final int NEW_BOOKING = 0;
    public static final int EXTEND_BOOKING = 1;
    /**
     * -1 is NO_FLOW, so no flow is active until startFlow is called.
     */
    private static int flowType = -1;
    private static ParkingLocation parkingLocation;
    private static Vehicle vehicle;
    private static Phone phone;
    private static String endDate;
    private static Integer parkingFee;
    private static OffstreetBooking offstreetBooking;
    private static ArrayList<AdditionalField> requiredFields;
    private static AvailableSlot slot;

    public static int getFlowType() {
        return flowType;
    }

    public static boolean isFlowActive() {
        return flowType != NO_FLOW;
    }

    /**
     * The slot is not cleared here, so it keeps its value into the next flow until setSlot is
     * called again.
     */
    public static void stopFlow() {
        parkingLocation = null;
        offstreetBooking = null;
        vehicle = null;
        phone = null;
        parkingFee = null;
        endDate = null;
        requiredFields = null;

        flowType = -1;
    }

    /**
     * Neither overload clears the value the other one sets, so a location from an earlier flow
     * stays visible after a booking-based start, and the reverse, unless stopFlow ran in between.
     */
    public static void startFlow(@FlowType int flowType, ParkingLocation parkingLocation) {
        BookingFlowManager.flowType = flowType;
        updateParkingSpace(parkingLocation);
        // getRequiredFields therefore returns null only before the first start or after stopFlow.
        BookingFlowManager.requiredFields = new ArrayList<>();
    }

    public static void updateParkingSpace(ParkingLocation parkingLocation) {
        BookingFlowManager.parkingLocation = parkingLocation;
    }

    public static ParkingLocation getParkingLocation() {
        return parkingLocation;
    }

    public static void setRequiredFields(ArrayList<AdditionalField> requiredFields) {
        BookingFlowManager.requiredFields = requiredFields;
    }

    public static ArrayList<AdditionalField> getRequiredFields() {
        return BookingFlowManager.requiredFields;
    }

    public static Vehicle getVehicle() {
        return vehicle;
    }

    public static void setVehicle(Vehicle vehicle) {
        BookingFlowManager.vehicle = vehicle;
    }

    public static Phone getPhone() {
        return phone;
    }

    public static void setPhone(Phone phone) {
        BookingFlowManager.phone = phone;
    }

    public static void startFlow(@FlowType int flowType, OffstreetBooking booking) {
        BookingFlowManager.flowType = flowType;
        BookingFlowManager.updateBooking(booking);
        BookingFlowManager.requiredFields = new ArrayList<>();
    }

    public static void updateBooking(OffstreetBooking booking) {
        BookingFlowManager.offstreetBooking = booking;
    }

    public static OffstreetBooking getOffstreetBooking() {
        return BookingFlowManager.offstreetBooking;
    }

    /**
     * The stored integer fee is passed to PaymentHelper.getExponentValue for conversion; a null
     * fee is passed through unchanged.
     */
    public static BigDecimal getParkingFeeDecimal() {
        return PaymentHelper.getExponentValue(BookingFlowManager.parkingFee);
    }

    public static Integer getParkingFee() {
        return parkingFee;
    }

    public static void setParkingFee(Integer fee) {
        parkingFee = fee;
    }

    public static String getEndDate() {
        return endDate;
    }

    public static void setEndDate(String date) {
        BookingFlowManager.endDate = date;
    }

    public static AvailableSlot getSlot() {
        return slot;
    }

    public static void setSlot(AvailableSlot availableSlot) {
        slot = availableSlot;
    }

    /**
     * Source-only marker that declares no allowed values, so any int is accepted as a flow type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlowType {
    }
}
