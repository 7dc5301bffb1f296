/*
 * Represents an off-street parking booking on top of BaseBooking, linking it to a ParkingLocation,
 * the payment URLs and a list of extension slots. Time-window checks compare the booking's local
 * start and end times with the current clock, and the ones that also look at status use the status
 * text inherited from BaseBooking. Route distance and duration from the user are stored on the
 * booking with a timestamp, and they only count as current for a limited time. The booking travels
 * between Android components as a Parcel, and its fields must be read back in the same order they
 * were written.
 */
package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.model.AvailableSlot;
import com.belbetia.belbetia_app.model.Geolocation;
import com.belbetia.belbetia_app.model.PaymentUrls;
import com.belbetia.belbetia_app.model.bookings.transactions.BaseBooking;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class OffstreetBooking extends BaseBooking implements Parcelable {

    // status
    private static final int STATUS_WAITING_FOR_PAYMENT = 0;
    /**
     * getBookingStatus compares these numbers with the status text in the form "code-N", as well
     * as comparing the word form, so either spelling is accepted.
     */
    private static final int STATUS_ACTIVE = 1;
    private static final int STATUS_CANCELED = 9;
    private static final int STATUS_CANCELED_FOR_PROLONGING = 8;

    /**
     * Age limit for the route figures: hasCalculations accepts them only while calculationsUpdated
     * is no more than this many minutes old.
     */
    private static final int CALCULATIONS_UPDATED_VALID_MINUTES = 59;

    public enum BookingStatus {
        WAITING_FOR_PAYMENT, ACTIVE, CANCELED, CANCELED_FOR_PROLONGING;
    }

    private String group_id;
    private ParkingLocation location;
    private PaymentUrls payment;

    private List<AvailableSlot> extend;

    /**
     * writeToParcel does not write these three fields, so a booking rebuilt from a Parcel goes
     * back to these defaults and calculationsUpdated stays null.
     */
    private Integer calculatedDistanceFromUser = 0;
    private Integer calculatedDurationFromUser = 0;
    private Float directDistanceFromUser = -1f;

    private DateTime calculationsUpdated;

    /**
     * Reads must follow the order of writeToParcel: base fields, then group id, location, payment,
     * extend.
     */
    protected OffstreetBooking(Parcel in) {
        // The base fields have to come first, because BaseBooking.writeToParcel writes them ahead
        // of this class's fields.
        super(in);
        group_id = in.readString();

        location = in.readParcelable(ParkingLocation.class.getClassLoader());
        payment = in.readParcelable(PaymentUrls.class.getClassLoader());
        // extend travels as a Gson JSON string rather than a typed list; the TypeToken gives Gson
        // the generic element type, which it cannot learn from the list at runtime.
        extend = new Gson().fromJson(in.readString(), new TypeToken<List<AvailableSlot>>(){}.getType());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(group_id);
        // The location and the payment URLs are written through their own Parcelable code and read
        // back with their classes' loaders in the constructor.
        dest.writeParcelable(getParkingLocation(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(getPayment(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(new Gson().toJson(extend));
    }

    /**
     * Getters
     */

    public ParkingLocation getParkingLocation() {
        return this.location;
    }

    /**
     * Looks up the stored group id in the location and falls back to the location's first group
     * when that id is not found; returns null when either the location or group_id is null.
     */
    public Group getGroup() {
        Group result = null;
        if (location != null && group_id != null) {
            result = location.getGroup(group_id);
            if (result != null) {
                return result;
            }
            result = location.getFirstGroup();
        }
        return result;
    }

    public Geolocation getGeolocation() {
        return this.location.getGeolocation();
    }

    /**
     * Example: if the figures were updated at 10:00, a check at 10:58 gives a cutoff of 9:59,
     * which is earlier, so the result is true; a check at 11:00 gives a cutoff of 10:01, so the
     * result is false.
     */
    public boolean hasCalculations() {
        DateTime validPassed = DateTime.now().minusMinutes(CALCULATIONS_UPDATED_VALID_MINUTES);
        if (calculationsUpdated != null) {
            if (validPassed.getMillis() > calculationsUpdated.getMillis()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public Integer getCalculatedDistanceFromUser() {
        return calculatedDistanceFromUser;
    }

    public void setDirectionsCalculations(Integer distance, Integer duration) {
        setCalculatedDistanceFromUser(distance);
        setCalculatedDurationFromUser(duration);
    }

    /**
     * Both route setters also restamp calculationsUpdated, which restarts the window that
     * hasCalculations checks.
     */
    public void setCalculatedDistanceFromUser(Integer calculatedDistanceFromUser) {
        this.calculatedDistanceFromUser = calculatedDistanceFromUser;
        this.calculationsUpdated = DateTime.now();
    }

    /**
     * The duration is held in seconds and integer division drops the remainder, so 150 seconds
     * gives 2 minutes; null, zero and negative durations all give null.
     */
    public Integer getCalculatedMinutesFromUser() {
        if (calculatedDurationFromUser != null && calculatedDurationFromUser > 0) {
            return calculatedDurationFromUser / 60;
        }
        return null;
    }

    public Integer getCalculatedDurationFromUser() {
        return calculatedDurationFromUser;
    }

    public void setCalculatedDurationFromUser(Integer calculatedDurationFromUser) {
        this.calculatedDurationFromUser = calculatedDurationFromUser;
        this.calculationsUpdated = DateTime.now();
    }

    public void setDirectDistanceFromUser(Float directDistanceFromUser) {
        this.directDistanceFromUser = directDistanceFromUser;
    }

    public Float getDirectDistanceFromUser() {
        return directDistanceFromUser;
    }

    /**
     * Moves the start time earlier by the travel duration in seconds, but only while the route
     * figures are fresh. Example: a 14:00 start with a duration of 900 gives 13:45; with stale
     * figures the result is just the start time.
     */
    public DateTime getTimeToLeave() {
        DateTime timeToLeave = getLocalStartDateTime();
        if (hasCalculations()) {
            timeToLeave = timeToLeave.minusSeconds(getCalculatedDurationFromUser());
        }
        return timeToLeave;
    }

    public boolean hasTimeToLeavePassed() {
        return DateTime.now().isAfter(getTimeToLeave());
    }

    /**
     * Matching ignores case. Example: "code-9" and "Canceled" both map to CANCELED, while any text
     * not listed here gives null, not an exception.
     */
    public BookingStatus getBookingStatus() {
        if (status.equalsIgnoreCase("waiting-for-payment") || status.equalsIgnoreCase("code-" + STATUS_WAITING_FOR_PAYMENT)) {
            return BookingStatus.WAITING_FOR_PAYMENT;
        } else if (status.equalsIgnoreCase("active") || status.equalsIgnoreCase("code-" + STATUS_ACTIVE)) {
            return BookingStatus.ACTIVE;
        } else if (status.equalsIgnoreCase("canceled") || status.equalsIgnoreCase("code-" + STATUS_CANCELED)) {
            return BookingStatus.CANCELED;
        } else if (status.equalsIgnoreCase("canceled-for-prolonging") || status.equalsIgnoreCase("code-" + STATUS_CANCELED_FOR_PROLONGING)) {
            return BookingStatus.CANCELED_FOR_PROLONGING;
        }
        return null;
    }

    /**
     * Always stores the word form, never the "code-N" form, and getBookingStatus reads both forms
     * back to the same value.
     */
    public void setBookingStatus(BookingStatus bookingStatus) {
        Log.d(OffstreetBooking.class, bookingStatus);
        switch (bookingStatus) {
            case WAITING_FOR_PAYMENT:
                this.status = "waiting-for-payment";
                break;
            case ACTIVE:
                this.status = "active";
                break;
            case CANCELED:
                this.status = "canceled";
                break;
            case CANCELED_FOR_PROLONGING:
                this.status = "canceled-for-prolonging";
                break;
        }
    }

    /**
     * When extend is null, a new empty list is returned on every call and is not stored, so adding
     * to it does not change the booking.
     */
    public List<AvailableSlot> getExtend() {
        if (extend == null) {
            return new ArrayList<>();
        }
        return extend;
    }

    public List<Gate> getBarriers() {
        return getParkingLocation().getBarriers();
    }

    public boolean hasBarrier() {
        return (getParkingLocation() != null && getParkingLocation().hasBarrier());
    }

    public List<Gate> getDoors() {
        return getParkingLocation().getDoors();
    }

    public boolean hasDoor() {
        return (getParkingLocation() != null && getParkingLocation().hasDoor());
    }

    public PaymentUrls getPayment() {
        return payment;
    }

    public boolean isStartingIn15min() {
        return isStartingIn(15);
    }

    public boolean isStartingIn30min() {
        return isStartingIn(30);
    }

    /**
     * True while now is inside the window [start − minutes, start). Example: a 10:30 start with
     * minutes = 15 gives true from 10:15 up to, but not at, 10:30.
     */
    public boolean isStartingIn(int minutes) {
        DateTime startTimePlusMinutes = getLocalStartDateTime().minusMinutes(minutes);
        return (getLocalStartDateTime().isAfterNow() && (startTimePlusMinutes.isBeforeNow() || startTimePlusMinutes.isEqualNow()));
    }

    public boolean isEndingIn15min() {
        return isEndingIn(15);
    }

    public boolean isEndingIn30min() {
        return isEndingIn(30);
    }

    public boolean isEndingIn(int minutes) {
        DateTime endTimePlusMinutes = getLocalEndDateTime().minusMinutes(minutes);
        return (getLocalEndDateTime().isAfterNow() && (endTimePlusMinutes.isBeforeNow() || endTimePlusMinutes.isEqualNow()));
    }

    /**
     * Counts both current and future bookings, because it checks only that the end is still ahead
     * and that the status is ACTIVE.
     */
    public boolean isActiveOrProspective() {
        return (getLocalEndDateTime().isAfterNow() && getBookingStatus() == BookingStatus.ACTIVE);
    }

    /**
     * Both ends are strict, so the exact start and end instants are outside the range; isActive
     * below applies the same test using a single captured now.
     */
    public boolean isOngoing() {
        return (this.getBookingStatus() == BookingStatus.ACTIVE && DateTime.now().isAfter(getLocalStartDateTime()) && DateTime.now().isBefore(getLocalEndDateTime()));
    }

    public boolean isActive() {
        DateTime now = DateTime.now();
        return (this.getBookingStatus() == BookingStatus.ACTIVE && now.isAfter(getLocalStartDateTime()) && getLocalEndDateTime().isAfter(now));
    }

    /**
     * Picks out bookings whose end time has passed but whose status text still says active.
     */
    public boolean isPassedActive() {
        return (getLocalEndDateTime().isBeforeNow() && getBookingStatus() == BookingStatus.ACTIVE);
    }

    /**
     * Looks only at the start time and ignores the status, so canceled future bookings also give
     * true.
     */
    public boolean isProspective() {
        return getLocalStartDateTime().isAfterNow();
    }

    /**
     * True for 15 minutes after the end. Example: a booking ending at 12:00 gives true for a check
     * between just after 12:00 and 12:15 inclusive.
     */
    public boolean isJustFinished() {
        DateTime endTimeLaterThan15Min = getLocalEndDateTime().plusMinutes(15);
        return (getLocalEndDateTime().isBeforeNow() && (endTimeLaterThan15Min.isAfterNow() || endTimeLaterThan15Min.isEqualNow()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this factory to rebuild bookings from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<OffstreetBooking> CREATOR = new Creator<OffstreetBooking>() {
        @Override
        public OffstreetBooking createFromParcel(Parcel in) {
            return new OffstreetBooking(in);
        }

        @Override
        public OffstreetBooking[] newArray(int size) {
            return new OffstreetBooking[size];
        }
    };
}
