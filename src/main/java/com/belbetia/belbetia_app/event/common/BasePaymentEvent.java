/*
 * Carries the data of an off-street booking payment between components: the booking, fees, coupon,
 * date range, location, vehicle, phone, payment method, credits, slots and an API error. Each
 * setter stores the value as given and returns this cast to T, so a subclass declared as X extends
 * BasePaymentEvent<X> can chain setters and keep its own type. No field is checked or derived from
 * another. Unset references are null, flags false and bookingState zero.
 */
package com.belbetia.belbetia_app.event.common;

import com.belbetia.belbetia_api.ApiError;
import com.belbetia.belbetia_app.model.AvailableSlot;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_app.model.offstreet.AdditionalField;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.model.user.Phone;
import com.belbetia.belbetia_app.model.user.Vehicle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The suppression covers the unchecked (T) casts in every setter; if T does not match the concrete
 * subclass, the error surfaces only as a ClassCastException where the caller uses the result.
 */
@SuppressWarnings("unchecked")
public abstract class BasePaymentEvent<T extends BasePaymentEvent> extends BaseEvent {
    private OffstreetBooking           booking;
    /**
     * Fees and credits are BigDecimal, so amounts keep exact decimal values; no scale or rounding
     * is applied here.
     */
    private BigDecimal                 parkingFee;
    private BigDecimal                 paymentFee;
    private Coupon                     coupon;
    private DateTime                   endDate;
    private DateTime                   startDate;
    private ParkingLocation            parkingLocation;
    /**
     * Declared as ArrayList rather than List, so setRequiredFields needs an ArrayList argument.
     */
    private ArrayList<AdditionalField> requiredFields;
    private Vehicle                    vehicle;
    private Phone                      phone;
    private boolean                    postPaymentEnabled;
    /**
     * A single chosen slot, kept apart from the availableSlots list below.
     */
    private AvailableSlot              availableSlot;
    private PaymentMethodWrapper       paymentMethodWrapper;
    private BigDecimal                 credits;
    private boolean                    extension;
    private ApiError                   error;
    /**
     * Plain int with no constants defined here; zero until setBookingState is called.
     */
    private int                        bookingState;
    private String                     currency;
    private String                     country;
    private Group group;

    private List<AvailableSlot> availableSlots;

    public BasePaymentEvent(Object sender) {
        super(sender);
    }

    public OffstreetBooking getBooking() {
        return booking;
    }

    /**
     * Chaining example: new X(sender).setBooking(b).setParkingFee(f) returns the same X instance
     * each time, so further X-specific calls can follow.
     */
    public T setBooking(OffstreetBooking booking) {
        this.booking = booking;
        return (T) this;
    }

    public BigDecimal getParkingFee() {
        return parkingFee;
    }

    public T setParkingFee(BigDecimal parkingFee) {
        this.parkingFee = parkingFee;
        return (T) this;
    }

    public BigDecimal getPaymentFee() {
        return paymentFee;
    }

    public T setPaymentFee(BigDecimal paymentFee) {
        this.paymentFee = paymentFee;
        return (T) this;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public T setCoupon(Coupon coupon) {
        this.coupon = coupon;
        return (T) this;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    /**
     * No order between startDate and endDate is enforced; either may be null or set alone.
     */
    public T setEndDate(DateTime endDate) {
        this.endDate = endDate;
        return (T) this;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public T setStartDate(DateTime startDate) {
        this.startDate = startDate;
        return (T)this;
    }

    public ParkingLocation getParkingLocation() {
        return parkingLocation;
    }

    public T setParkingLocation(ParkingLocation parkingLocation) {
        this.parkingLocation = parkingLocation;
        return (T)this;
    }

    public ArrayList<AdditionalField> getRequiredFields() {
        return requiredFields;
    }

    public T setRequiredFields(ArrayList<AdditionalField> requiredFields) {
        this.requiredFields = requiredFields;
        return (T) this;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public T setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
        return (T)this;
    }

    public Phone getPhone() {
        return phone;
    }

    public T setPhone(Phone phone) {
        this.phone = phone;
        return (T)this;
    }

    public AvailableSlot getAvailableSlot() {
        return availableSlot;
    }

    public T setAvailableSlot(AvailableSlot availableSlot) {
        this.availableSlot = availableSlot;
        return (T) this;
    }

    public boolean isPostPaymentEnabled() {
        return postPaymentEnabled;
    }

    public T setPostPaymentEnabled(boolean postPaymentEnabled) {
        this.postPaymentEnabled = postPaymentEnabled;
        return (T)this;
    }

    public Group getGroup() {
        return group;
    }

    public T setGroup(Group group) {
        this.group = group;
        return (T) this;
    }

    public PaymentMethodWrapper getPaymentMethodWrapper() {
        return paymentMethodWrapper;
    }

    public T setPaymentMethodWrapper(PaymentMethodWrapper paymentMethodWrapper) {
        this.paymentMethodWrapper = paymentMethodWrapper;
        return (T) this;
    }

    public BigDecimal getCredits() {
        return credits;
    }

    /**
     * Stored as given; nothing here relates credits to the fees.
     */
    public T setCredits(BigDecimal credits) {
        this.credits = credits;
        return (T)this;
    }

    public boolean isExtension() {
        return extension;
    }

    public T setExtension(boolean extension) {
        this.extension = extension;
        return (T) this;
    }


    public ApiError getError() {
        return error;
    }

    /**
     * The error is stored beside the other data and the setter clears nothing else, so an event
     * can carry booking data and an ApiError together.
     */
    public T setError(ApiError error) {
        this.error = error;
        return (T) this;
    }

    public int getBookingState() {
        return bookingState;
    }

    public T setBookingState(int bookingState) {
        this.bookingState = bookingState;
        return (T) this;
    }

    public String getCurrency() {
        return currency;
    }

    public T setCurrency(String currency) {
        this.currency = currency;
        return (T) this;
    }

    public String getCountry() {
        return country;
    }

    public T setCountry(String country) {
        this.country = country;
        return (T) this;
    }

    /**
     * False both when the list was never set and when it was set empty; getAvailableSlots still
     * returns null in the first case.
     */
    public boolean hasAvailableSlots() {
        return availableSlots != null && !availableSlots.isEmpty();
    }

    public List<AvailableSlot> getAvailableSlots() {
        return availableSlots;
    }

    /**
     * Stored by reference, so later changes the caller makes to the list show through this event.
     */
    public T setAvailableSlots(List<AvailableSlot> availableSlots) {
        this.availableSlots = availableSlots;
        return (T) this;
    }
}
