package com.belbetia.belbetia_app.model.onstreet;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.belbetia.belbetia_app.model.bookings.transactions.BaseBooking;
import com.belbetia.belbetia_app.utils.time.TimeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;

import org.joda.time.DateTime;

public class OnstreetBooking extends BaseBooking implements Parcelable {

    /**
     * States the booking can be in.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State{}

    private static final String RUNNING_STATE_STR = "running";
    private static final String FINISHED_STATE_STR = "finished";
    private static final String CANCELED_STATE_STR = "canceled";

    public static final int NOT_RUNNING = 0;
    public static final int RUNNING_FREE = 1;
    public static final int RUNNING_PAID = 2;


    private Zone zone;

    private boolean hasDuration = false;

    /**
     * Reads the base fields first, then the zone and the duration flag, the same order
     * writeToParcel writes them.
     * Changing one side alone misaligns every later read.
     */
    protected OnstreetBooking(Parcel parcel) {
        super(parcel);
        zone = parcel.readParcelable(Zone.class.getClassLoader());
        hasDuration = parcel.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(getZone(), Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeByte((byte) (hasDuration ? 1 : 0));
    }

    public final static Creator<OnstreetBooking> CREATOR = new Creator<OnstreetBooking>() {
        @Override
        public OnstreetBooking createFromParcel(Parcel in) {
            return new OnstreetBooking(in);
        }

        @Override
        public OnstreetBooking[] newArray(int size) {
            return new OnstreetBooking[size];
        }
    };

    /**
     * Overrides setEndDateTime in order to detect if this booking has a duration or not.
     */
    @Override
    protected void setEndDateTime(String endDateTime) {
        // A null end means the booking has no fixed duration. The end is then taken from the
        // zone's raw max end string, so the zone must already be set when this runs.
        if (endDateTime != null) {
            hasDuration = true;
            super.setEndDateTime(endDateTime);

        } else {
            hasDuration = false;
            super.setEndDateTime(getZone().getMaxDateTimeEndString());
        }
    }

    public String getRemainingOnstreetTimeString(Context context) {
        return TimeUtils.formatDurationWithOnlyHoursAndMinutes(context, getRemainingTime());
    }

    @Override
    public long getRemainingTime() {
        // Without a duration this is the time elapsed since start, which keeps growing. With a
        // duration it is the time left until end, which turns negative once the end has passed.
        if (!hasDuration()) {
            return DateTime.now().getMillis() - getLocalStartDateTime().getMillis();
        } else {
            return getLocalEndDateTime().getMillis() - DateTime.now().getMillis();
        }
    }

    public Zone getZone() {
        return zone;
    }

    /**
     * Returns the paid running state if it's running and has a price higher than 0, or the free
     * running state if it's running and has a price of 0
     */
    @State
    public int getState() {
        // The match ignores case. A finished or canceled status counts as not running; every other status
        // yields one of the running states. status must not be null here.
        if (status.equalsIgnoreCase(FINISHED_STATE_STR) || status.equalsIgnoreCase(CANCELED_STATE_STR)) {
            return NOT_RUNNING;

        } else if (hasPrice() && getAmount() != null && getAmount().compareTo(BigDecimal.ZERO) > 0) {
            // Paid needs the price flag and an amount above zero. A null or zero amount counts as
            // free.
            return RUNNING_PAID;

        } else {
            return RUNNING_FREE;
        }
    }

    public boolean isRunning() {
        return status.equalsIgnoreCase(RUNNING_STATE_STR);
    }

    public boolean hasPossibleDurations() {
        return zone.hasPossibleDurations();
    }

    public boolean hasDuration() {
        return hasDuration;
    }

    /** PRICE **/

    @Nullable private ZonePrice getZonePrice() {
        // Null when there is no zone or when the zone has no price.
        return hasZonePrice() ? getZone().getPrice() : null;
    }

    private boolean hasZonePrice() {
        return getZone() != null && getZone().hasPrice();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
