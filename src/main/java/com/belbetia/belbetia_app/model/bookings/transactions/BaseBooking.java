/*
 * Holds one parking booking as received in string form and derives display values from it. The
 * Parcel constructor and writeToParcel move the same eight strings plus a JSON-encoded price in
 * one fixed order, so the two must change together. Start and end times are parsed lazily: every
 * time getter first calls setupTimes, which fills only the cached DateTime fields that are still
 * null. The duration, countdown and formatting methods all read through those getters. The price
 * getters return null when there is no price; otherwise they format BookingPrice amounts with the
 * booking's currency.
 */
package com.belbetia.belbetia_app.model.bookings.transactions;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.Gson;
import com.belbetia.belbetia_app.model.BaseModel;
import com.belbetia.belbetia_app.model.offstreet.BasePrice;
import com.belbetia.belbetia_app.model.settings.NotificationSetting;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_app.utils.time.TimeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BaseBooking extends BaseModel {
    /**
     * Type codes are ints in memory, but the type field stores the matching string, and getType
     * maps between them.
     */
    public static final int TYPE_OFF_STREET = 0;
    private static final String TYPE_OFF_STREET_STR = "offstreet";
    public static final int TYPE_ON_STREET = 1;
    private static final String TYPE_ON_STREET_STR = "onstreet";


    /**
     * Raw values as received; date_start and date_end are ISO strings and are the only source that
     * setupTimes parses.
     */
    protected String id;
    protected String license_plate;
    protected String phone_number;
    protected String reference;
    public String date_start;
    public String date_end;
    protected String status;
    protected String type;
    protected BookingPrice price;

    /**
     * Prints a 24-hour clock, e.g. 14:05; dateFormatter puts the month first, so 5 March prints as
     * 03.05.
     */
    protected static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
    protected static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MM.dd");

    /**
     * Set to 0 by the Parcel constructor and not written by writeToParcel, so it resets after a
     * parcel round trip; the cached DateTimes and notificationSetting are not parcelled either.
     */
    private int lifecycleState;

    protected DateTime belbetiaStartDateTime;
    protected DateTime belbetiaEndDateTime;
    protected DateTime localStartDateTime;
    protected DateTime localEndDateTime;
    protected NotificationSetting notificationSetting;

    protected static final DateTimeFormatter localTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; any mismatch shifts every later
     * value.
     */
    protected BaseBooking(Parcel in) {
        this.lifecycleState = 0;
        this.id = in.readString();
        this.license_plate = in.readString();
        this.phone_number = in.readString();
        this.reference = in.readString();
        this.date_start = in.readString();
        this.date_end = in.readString();
        this.status = in.readString();
        this.type = in.readString();
        // An empty or null string means no price, and a string Gson cannot parse is swallowed;
        // either way price stays null and hasPrice returns false.
        String priceStr = in.readString();
        if (priceStr != null && !priceStr.isEmpty()) {
            try {
                price = new Gson().fromJson(priceStr, BookingPrice.class);
            } catch (Exception e) {
            }
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getId());
        dest.writeString(this.getLicensePlate());
        dest.writeString(this.getPhone());
        dest.writeString(this.getReference());
        dest.writeString(this.date_start);
        dest.writeString(this.date_end);
        dest.writeString(this.status);
        dest.writeString(this.type);
        // Writes "" rather than null for a missing price, which the constructor treats the same as
        // null.
        dest.writeString(this.price == null ? "" : new Gson().toJson(this.price));
    }

    /**
     * All four time getters parse on first use; getLocalEndDateTime returns null when date_end is
     * null, because setEndDateTime returns early without setting the end fields.
     */
    public DateTime getLocalStartDateTime() {
        setupTimes();
        return localStartDateTime;
    }

    public DateTime getLocalEndDateTime() {
        setupTimes();
        return localEndDateTime;
    }

    public DateTime getBelbetiaStartDateTime() {
        setupTimes();
        return belbetiaStartDateTime;
    }

    public DateTime getBelbetiaEndDateTime() {
        setupTimes();
        return belbetiaEndDateTime;
    }

    public String getId() {
        return this.id;
    }

    public BaseBooking setLifecycleState(int state) {
        this.lifecycleState = state;
        return this;
    }

    public int getLifecycleState() {
        return lifecycleState;
    }

    public String getLicensePlate() {
        return license_plate;
    }

    public String getPhone() {
        return phone_number;
    }

    /**
     * Any value other than "onstreet", including null, counts as off-street, so getTypeStr returns
     * "offstreet" for it.
     */
    public @Type int getType() {
        return TYPE_ON_STREET_STR.equals(this.type) ? TYPE_ON_STREET : TYPE_OFF_STREET;
    }

    /**
     * Returns null without a price; otherwise it passes the total as a double, e.g. a BigDecimal
     * total of 12.50 goes to PriceFormatter as 12.5 together with the price's currency.
     */
    public String getTotalAmount() {
        BigDecimal amount = getAmount();
        if (amount == null) {
            return null;
        }
        String currency = getCurrency();
        return PriceFormatter.print(amount.doubleValue(), currency);
    }

    public BigDecimal getAmount() {
        return hasPrice() ? price.getTotalDecimal() : null;
    }

    /**
     * Adds the two fees as BigDecimal before converting to double, e.g. 0.30 + 0.25 is printed
     * from 0.55.
     */
    public String getServiceFee() {
        return hasPrice() ? PriceFormatter.print(price.getTransactionFeeDecimal().add(price.getPaymentProviderFeeDecimal()).doubleValue(), getCurrency()) : null;
    }

    public String getTransactionFee() {
        return hasPrice() ? PriceFormatter.print(price.getTransactionFeeDecimal().doubleValue(), getCurrency()) : null;
    }

    public String getPaymentProviderFee() {
        return hasPrice() ? PriceFormatter.print(price.getPaymentProviderFeeDecimal().doubleValue(), getCurrency()) : null;
    }

    public String getParkingFee() {
        return hasPrice() ? PriceFormatter.print(price.getParkingFeeDecimal().doubleValue(), getCurrency()) : null;
    }

    public String getCurrency() {
        return price != null ? price.getCurrency() : null;
    }

    public BookingPrice getPrice() {
        return price;
    }

    public boolean hasPrice() {
        return price != null;
    }

    public boolean isOffstreet(){
        return getType() == BaseBooking.TYPE_OFF_STREET;
    }

    public boolean isOnstreet(){
        return getType() == BaseBooking.TYPE_ON_STREET;
    }

    public String getStatus() {
        return this.status;
    }

    public String getReference() {
        return reference;
    }



    /**
     * Only the parsed DateTimes change; date_end keeps its old string, so writeToParcel and a
     * later resetTimes still use the previous value.
     */
    public void setDateEnd(String dateEnd) {
        setEndDateTime(dateEnd);
    }

    public void setDateStart(String dateStart) {
        setStartDateTime(dateStart);
    }

    public String getRemainingTimeString(Context context) {
        return TimeUtils.formatDuration(context, getRemainingTime());
    }
    /**
     * Milliseconds from now until the end, negative once the end has passed: with the end at 10:30
     * and now at 10:00 it returns 1,800,000.
     */
    public long getRemainingTime() {
        return getLocalEndDateTime().getMillis() - DateTime.now().getMillis();
    }

    /**
     * Measured between the two instants, so the zones the DateTimes carry do not change the
     * length.
     */
    public Duration getBookingDuration() {
        return new Duration(getLocalStartDateTime(), getLocalEndDateTime());
    }

    public String getBookingPeriod() {
        return timeFormatter.print(getLocalStartDateTime()) + " - " + timeFormatter.print(getLocalEndDateTime());
    }

    public String getStartTimeToShow() {
        return timeFormatter.print(getLocalStartDateTime());
    }

    public String getBookingDate() {
        return dateFormatter.print(getLocalStartDateTime());
    }

    public long getTimeUntilBookingStarts() {
        return getLocalStartDateTime().getMillis() - DateTime.now().getMillis();
    }

    public String getTimeUntilBookingStartsString(Context context) {
        return TimeUtils.formatDuration(context, getTimeUntilBookingStarts());
    }

    public long getTimeUntilBookingEnds() {
        return getLocalEndDateTime().getMillis() - DateTime.now().getMillis();
    }

    public void setNotificationSetting(NotificationSetting notificationSetting) {
        this.notificationSetting = notificationSetting;
    }

    public NotificationSetting getNotificationSetting() {
        return notificationSetting;
    }

    public String getTypeStr() {
        return isOffstreet() ? TYPE_OFF_STREET_STR : TYPE_ON_STREET_STR;
    }

    /**
     * Clears the cached local times so setupTimes parses both date strings again. The belbetia values
     * are overwritten by the same parse.
     */
    public void resetTimes() {
        this.localEndDateTime = null;
        this.localStartDateTime = null;
        setupTimes();
    }

    /**
     * Each side is parsed only while its local field is null, so repeated getter calls reuse the
     * cached values until resetTimes clears them.
     */
    protected void setupTimes() {
        if (localStartDateTime == null) {
            setStartDateTime(date_start);
        }

        if (localEndDateTime == null) {
            setEndDateTime(date_end);
        }
    }

    protected void setStartDateTime(String start) {
        // local is the instant shown in the device's default zone. belbetia is the same instant in
        // the zone taken from the string. For "T10:00:00+02:00" on a UTC device, local reads 08:00
        // and belbetia reads 10:00.
        this.localStartDateTime = new DateTime(start);
        this.belbetiaStartDateTime = this.localStartDateTime.withZone(DateTimeZone.forTimeZone(TimeUtils.getTimeZoneFromIsoString(start)));
    }

    protected void setEndDateTime(String end) {
        if (end == null) { return; }
        this.localEndDateTime = new DateTime(end);
        this.belbetiaEndDateTime = this.localEndDateTime.withZone(DateTimeZone.forTimeZone(TimeUtils.getTimeZoneFromIsoString(end)));
    }

    /**
     * Booking model for price object
     */
    public class BookingPrice extends BasePrice {
        /**
         * Integer amounts from the JSON; the Raw getters return them as they are, and the Decimal
         * getters convert them through BasePrice's getDecimalValue. getParkingFee here returns the
         * raw Integer, unlike BaseBooking.getParkingFee, which returns formatted text.
         */
        private Integer transaction_fee;
        private Integer payment_provider_fee;
        private Integer parking_fee;

        // Transaction fee
        public BigDecimal getTransactionFeeDecimal() { return getDecimalValue(transaction_fee); }
        // Payment provider fee
        public BigDecimal getPaymentProviderFeeDecimal() { return getDecimalValue(payment_provider_fee); }
        // Parking fee
        public BigDecimal getParkingFeeDecimal() { return getDecimalValue(parking_fee); }

        // Transaction fee
        public Integer getTransactionFeeRaw() { return transaction_fee; }
        // Payment provider fee
        public Integer getPaymentProviderFeeRaw() { return payment_provider_fee; }
        // Parking fee
        public Integer getParkingFee() { return parking_fee; }
    }
}
