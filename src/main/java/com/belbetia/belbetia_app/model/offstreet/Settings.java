/*
 * Carries booking limits for an off-street location: a bookable range start and end and a minimum
 * and maximum booking duration, all nullable Integers whose units this code does not fix. They
 * travel through a Parcel and are read back only through getters.
 */
package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

public class Settings implements Parcelable {

    private Integer bookable_range_start;
    private Integer bookable_range_end;
    private Integer booking_duration_min;
    private Integer booking_duration_max;

    public Settings(Parcel in) {
        // Read in the order writeToParcel writes them; readValue returns null where null was
        // written, so absent limits stay absent.
        bookable_range_start = (Integer) in.readValue(Integer.class.getClassLoader());
        bookable_range_end = (Integer) in.readValue(Integer.class.getClassLoader());
        booking_duration_min = (Integer) in.readValue(Integer.class.getClassLoader());
        booking_duration_max = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.bookable_range_start);
        dest.writeValue(this.bookable_range_end);
        dest.writeValue(this.booking_duration_min);
        dest.writeValue(booking_duration_max);
    }

    public static final Creator<Settings> CREATOR = new Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel in) {
            return new Settings(in);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };

    /* Getter */
    public Integer getBookableRangeStart() {
        return bookable_range_start;
    }

    public Integer getBookableRangeEnd() {
        return bookable_range_end;
    }

    public Integer getMinimumDuration() {
        return booking_duration_min;
    }

    public Integer getMaximumDuration() {
        return booking_duration_max;
    }

}
