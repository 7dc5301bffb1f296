package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.utils.time.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Space counts for a car park plus the window of the next free slot. A null current count means
 * availability was never requested. The slot times are parsed lazily from the ISO strings.
 */
public class Availability implements Parcelable {

    private Integer maximum;

    private Integer current;

    private String next_start;

    private String next_end;

    private DateTime localEndDateTime;
    private DateTime localStartDateTime;
    private DateTime belbetiaEndDateTime;
    private DateTime belbetiaStartDateTime;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor. writeValue keeps nulls, which isRequested relies
     * on. Cached DateTimes are not written; they are rebuilt on first access after unparcelling.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(next_start);
        dest.writeString(next_end);
        dest.writeValue(maximum);
        dest.writeValue(current);
    }

    public Availability(final Parcel in) {
        next_start = in.readString();
        next_end = in.readString();
        maximum = (Integer) in.readValue(Integer.class.getClassLoader());
        current = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Availability> CREATOR = new Parcelable.Creator<Availability>() {
        @Override
        public Availability createFromParcel(final Parcel in) {
            return new Availability(in);
        }

        @Override
        public Availability[] newArray(final int size) {
            return new Availability[size];
        }
    };

    /**
     * Whether this space has been requested, or has been left unrequested by Park-ku, and so the
     * actual availability is unknown to us.
     *
     * @return true if the parking area has been queried to see our availability.
     */
    public boolean isRequested() {
        return current != null;
    }

    /**
     * Whether this space can avail itself to Park-ku, but has not yet been requested, and so is
     * potentially availble, but that information is unknown to us.
     *
     * @return true if the area has not been requested by Park-ku, but could be.
     */
    public boolean isPotentiallyAvailable() {
        return current == null;
    }

    /**
     * Whether this space is actually available, and can be booked through Park-ku.
     *
     * @return true if is available to be booked.
     */
    public boolean isAvailable() {
        // The isRequested check runs first, so a null current is never unboxed.
        return isRequested() && current > 0;
    }

    /**
     * The total number of parking spaces in this car park.
     *
     * @return the total number of spaces, or 0 if this car park is not available to be booked
     * through Park-ku.
     */
    public int getTotalParkingSpaceCount() {
        return maximum != null ? maximum : 0;
    }

    /**
     * The number of available parking spaces at this car park.
     *
     * @return the total number of available spaces, or 0 if it is unknown, or it is not available
     * through Park-ku, or there are not indeed any available spaces left.
     */
    public int getAvailableParkingSpaceCount() {
        return current != null ? current : 0;
    }

    /**
     * The calculated localised date time for the start of the next available slots.
     *
     * @return a joda date time instance in the device's local time.
     */
    public DateTime getLocalNextStartDateTime() {
        setupTimes();
        return localStartDateTime;
    }

    /**
     * The calculated localised date time for the end of the next available slots.
     *
     * @return a joda date time instance in the device's local time.
     */
    public DateTime getLocalNextEndDateTime() {
        setupTimes();
        return localEndDateTime;
    }

    /**
     * The calculated localised date time for the start of the next available slots, relative to
     * the Parking Area's location.
     *
     * @return a joda date time instance in the Parking Area's local time.
     */
    public DateTime getBelbetiaNextStartDateTime() {
        setupTimes();
        return belbetiaStartDateTime;
    }

    /**
     * The calculated localised date time for the end of the next available slots, relative to the
     * Parking Area's location.
     *
     * @return a joda date time instance in the Parking Area's local time.
     */
    public DateTime getBelbetiaNextEndDateTime() {
        setupTimes();
        return belbetiaEndDateTime;
    }

    public double getAvailabilityPercentage() {
        // Example: current 3 of maximum 12 gives 25.0. Gives 0 when either count is unknown.
        return current != null && maximum != null && maximum != 0 ? ((double) current / (double) maximum) * (double) 100f : 0;
    }

    /**
     * Sets up localised and time zone-adjusted {@link DateTime} objects for the availability times.
     */
    private void setupTimes() {
        // Each bound is parsed once and cached, so the past-time clamp below is applied only at
        // first access and is not re-evaluated later.
        if (localStartDateTime == null && next_start != null) setStartDateTime(next_start);
        if (localEndDateTime == null && next_end != null) setEndDateTime(next_end);
    }

    private void setStartDateTime(final String startTime) {
        localStartDateTime = DateTime.parse(startTime).withZone(DateTimeZone.getDefault());
        // A start already in the past is reported as the moment of first access.
        if (localStartDateTime.isBeforeNow()) localStartDateTime = DateTime.now();
        // withZone keeps the same instant and only changes the zone used for field values. Here
        // that zone comes from the ISO string.
        belbetiaStartDateTime = localStartDateTime.withZone(
                DateTimeZone.forTimeZone(TimeUtils.getTimeZoneFromIsoString(startTime)));
    }

    private void setEndDateTime(final String endTime) {
        localEndDateTime = DateTime.parse(endTime).withZone(DateTimeZone.getDefault());
        // Same clamp as the start time: a past end becomes the moment of first access.
        if (localEndDateTime.isBeforeNow()) localEndDateTime = DateTime.now();
        belbetiaEndDateTime = localEndDateTime.withZone(
                DateTimeZone.forTimeZone(TimeUtils.getTimeZoneFromIsoString(endTime)));
    }
}
