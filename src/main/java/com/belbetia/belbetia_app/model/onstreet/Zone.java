/*
 * Holds a parking zone's id, name, coordinates, opening hours, price, allowed durations, payment
 * methods, validity flag and latest end time, and passes it between Android components as a
 * Parcelable. The private parcel constructor reads the fields in the same order writeToParcel
 * writes them, then parses the end-time string into a cached DateTime. getMaxDateTimeEnd parses
 * lazily when that cache is empty. Equality and hashing depend on the id alone. Every setter
 * except setCurrentlyValid returns this, so calls can be chained.
 */
package com.belbetia.belbetia_app.model.onstreet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.belbetia.belbetia_app.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Zone extends BaseModel implements Parcelable {

    private String id, name;

    // Coordinates of the zone
    private Double latitude = 0.0, longitude = 0.0;

    // Hours of operation of the Zone
    private String hours;

    private ZonePrice price;

    private List<Integer> available_durations = new ArrayList<>();

    private boolean currently_valid;

    private String max_datetime_end;

    private int duration_max_minutes;

    private List<String> available_payment_methods = new ArrayList<>();

    private DateTime maxEnd;

    public Zone() {}

    /**
     * Each read must match writeToParcel field for field, because a change to one side alone
     * shifts every later read.
     */
    private Zone(Parcel in) {
        id = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        hours = in.readString();
        price = in.readParcelable(ZonePrice.class.getClassLoader());
        duration_max_minutes = in.readInt();
        // Lists travel as object arrays, so each element is cast back and copied into a new
        // ArrayList.
        Object[] tempDurations = in.readArray(Integer.class.getClassLoader());
        available_durations = new ArrayList<>();
        for (Object obj : tempDurations) {
            available_durations.add((Integer) obj);
        }
        Object[] tempPaymentMethods =
                in.readArray(String.class.getClassLoader());
        available_payment_methods = new ArrayList<>();
        for (Object obj : tempPaymentMethods) {
            available_payment_methods.add((String) obj);
        }
        currently_valid = in.readByte() != 0;

        max_datetime_end = in.readString();

        // A string that fails to parse leaves maxEnd null instead of failing the read, and
        // getMaxDateTimeEnd then parses it again on first use.
        if (max_datetime_end != null) {
            try {
                maxEnd = DateTime.parse(max_datetime_end);
            } catch (Exception e) {
            }
        }
    }

    public static final Creator<Zone> CREATOR = new Creator<Zone>() {
        @Override
        public Zone createFromParcel(Parcel in) {
            return new Zone(in);
        }

        @Override
        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };

    public static Creator<Zone> getCreator() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(hours);
        dest.writeParcelable(price, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeInt(duration_max_minutes);
        dest.writeArray(available_durations.toArray());
        dest.writeArray(available_payment_methods.toArray());
        dest.writeByte((byte) (currently_valid ? 1 : 0));
        // Writes the parsed maxEnd rather than max_datetime_end. When maxEnd is null the original
        // string is written, or an empty string if there is none, which will not parse on read.
        dest.writeString(maxEnd != null ? maxEnd.toString()
                : (max_datetime_end != null ? max_datetime_end : ""));
    }

    @Override
    public int hashCode() {
        // The id must be set before hashing, since getId() is dereferenced here.
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Only ids are compared, so two zones with the same id but different prices or hours are
        // equal.
        return other != null && other instanceof Zone && this.getId().equals(((Zone) other).getId());
    }

    public String getId() {
        return id;
    }

    public Zone setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Zone setName(String name) {
        this.name = name;
        return this;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Zone setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Zone setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    /**
     * The boxed coordinates are unboxed here, and both start at 0.0 until a setter replaces them.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public String getHoursHtml() {
        // Each line break becomes an HTML break, and the two-character pairs come first in the
        // alternation so "\r\n" gives one tag rather than two; null hours give null.
        return hours != null ? getHours().replaceAll("(\r\n|\n\r|\r|\n|\\n)", "<br />") : null;
    }


    public String getHours() {
        return hours;
    }

    public Zone setHours(String hours) {
        this.hours = hours;
        return this;
    }

    public ZonePrice getPrice() {
        return price;
    }

    public Zone setPrice(ZonePrice price) {
        this.price = price;
        return this;
    }

    public boolean hasPrice() {
        return price != null;
    }

    public String getPriceWithCurrency(boolean decimals) {
        // With unit cost 50, a 30-minute interval and the default exponent -2, the hourly total is
        // 2 × 0.50 = 1.0, shown as "1.00" plus the currency when decimals is true.
        return hasTotalPrice() ? price.getPriceWithCurrency(decimals) : null;
    }


    public boolean hasTotalPrice() {
        return price != null;
    }

    public DateTime getMaxDateTimeEnd() {
        // The first call parses the string and caches the result, so a value passed to
        // setMaxDateTimeEnd is returned without parsing.
        if (maxEnd == null) {
            maxEnd = DateTime.parse(max_datetime_end);
        }
        return maxEnd;
    }

    public String getMaxDateTimeEndString() {
        return max_datetime_end;
    }

    public Zone setMaxDateTimeEnd(DateTime max_datetime_end) {
        // Only the cached DateTime changes, so getMaxDateTimeEndString still returns the old
        // string while writeToParcel writes this new value.
        this.maxEnd = max_datetime_end;
        return this;
    }

    public Zone setDurationMaxMinutes(int duration_max_minutes) {
        this.duration_max_minutes = duration_max_minutes;
        return this;
    }

    public int getDurationMaxMinutes() {
        return duration_max_minutes;
    }

    public List<Integer> getPossibleDurations() {
        // Returns the zone's own list, so changes made by a caller also change this zone.
        return available_durations;
    }

    public Zone setPossibleDurations(List<Integer> available_durations) {
        this.available_durations = available_durations;
        return this;
    }

    public List<String> getAvailablePaymentMethods() {
        return available_payment_methods;
    }

    public Zone setAvailablePaymentMethods(List<String> available_payment_methods) {
        this.available_payment_methods = available_payment_methods;
        return this;
    }

    public boolean hasPossibleDurations() {
        // A null or empty list both count as having no durations.
        return available_durations != null && !available_durations.isEmpty();
    }

    public boolean isCurrentlyValid() {
        return currently_valid;
    }

    public void setCurrentlyValid(boolean currently_valid) {
        this.currently_valid = currently_valid;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
