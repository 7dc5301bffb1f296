/*
 * Holds a topic notification as a raw type string plus an optional booking identifier, and can be
 * passed between Android components as a Parcelable. getTopicType turns the type string into one
 * of the int constants. isBookingTopic and toString depend only on whether the booking identifier
 * has been set. The parcel constructor reads the two strings in the same order that writeToParcel
 * writes them.
 */
package com.belbetia.belbetia_app.model.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.model.BaseModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TopicNotification extends BaseModel implements Parcelable {
    private String type;
    private String booking;

    public static final int UNKNOWN = 0;
    public static final int BOOKING_CREATED = 1;
    public static final int BOOKING_EXTENDED = 2;
    public static final int BOOKING_CANCELLED = 3;
    public static final int BOOKING_STOPPED = 4;

    private static final String BOOKING_CREATED_TYPE = "BOOKING_CREATED";
    private static final String BOOKING_CANCELLED_TYPE = "BOOKING_CANCELLED";
    private static final String BOOKING_EXTENDED_TYPE = "BOOKING_EXTENDED";
    private static final String BOOKING_STOPPED_TYPE = "BOOKING_STOPPED";

    @Retention(RetentionPolicy.SOURCE)
    public @interface TopicType {}

    /**
     * Reads type first and booking second; this order must match writeToParcel, or the two strings
     * would be swapped after unparcelling.
     */
    private TopicNotification(final Parcel in) {
        type = in.readString();
        booking = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(type);
        dest.writeString(booking);
    }

    public static final Parcelable.Creator<TopicNotification> CREATOR = new Parcelable.Creator<TopicNotification>() {
        @Override
        public TopicNotification createFromParcel(Parcel in) {
            return new TopicNotification(in);
        }

        @Override
        public TopicNotification[] newArray(final int size) {
            return new TopicNotification[size];
        }
    };

    @Override
    public String toString() {
        // Shows the booking identifier when one is set, for example "BOOKING_CREATED: 42", and
        // otherwise shows the word unknown after the type.
        return String.format("%s: %s", getType(), isBookingTopic() ? getBookingId() : "unknown");
    }

    public boolean isBookingTopic() {
        return getBookingId() != null;
    }

    /**
     * Compares the type string with the four known names in turn, so "BOOKING_STOPPED" gives
     * BOOKING_STOPPED (4). A string that matches none of them gives UNKNOWN (0).
     */
    @TopicType public int getTopicType() {
        if (getType().equals(BOOKING_CREATED_TYPE)) return BOOKING_CREATED;
        else if (getType().equals(BOOKING_EXTENDED_TYPE)) return BOOKING_EXTENDED;
        else if (getType().equals(BOOKING_STOPPED_TYPE)) return BOOKING_STOPPED;
        else if (getType().equals(BOOKING_CANCELLED_TYPE)) return BOOKING_CANCELLED;
        else return UNKNOWN;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns this so that setType and setBookingId can be chained on one instance.
     */
    public TopicNotification setType(String type) {
        this.type = type;
        return this;
    }

    public String getBookingId() {
        return booking;
    }

    public TopicNotification setBookingId(final String bookingIdentifier) {
        this.booking = bookingIdentifier;
        return this;
    }
}
