package com.belbetia.belbetia_app.model.onstreet;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.model.BaseModel;

import java.util.Locale;

/**
 * Model for the price of parking in a Zone.
 */
public class ZonePrice extends BaseModel implements Parcelable{

    // Free minutes
    private Integer free_minutes;

    // Cost per unit interval
    private Integer unit_cost;

    // Time interval for unit_cost,
    private Integer unit_interval_minutes;

    // Transaction fee
    private Integer transaction_cost;

    // Exponent applied to the costs
    private Integer unit_exponent;

    // Description

    private String description;
    private String currency;

    public ZonePrice() {}

    /**
     * Returns the currency of this price.
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Returns the free minutes.
     */
    public Integer getFreeMinutes() {
        return free_minutes;
    }

    /**
     * Return the price per interval of unit time
     */
    public Integer getUnitCost() {
        return unit_cost;
    }

    /**
     * Returns the length of the unit interval in minutes.
     */
    public Integer getUnitIntervalMinutes() {
        return unit_interval_minutes;
    }

    /**
     * Returns the transaction cost of the operation.
     */
    public Integer getTransactionCost() {
        return transaction_cost;
    }

    /**
     * Returns the exponent to be applied to the unit cost.
     */
    public Integer getUnitExponent() {
        return unit_exponent;
    }

    public String getPriceWithCurrency(boolean decimal) {
        // The whole-number form truncates, so 10.75 per hour prints as 10.
        if(decimal){
            return String.format(Locale.getDefault(), "%.2f %s",
                    Float.valueOf(getTotalPerHour().floatValue()), getCurrency());
        }
        return String.format(Locale.getDefault(), "%d %s",
                Integer.valueOf(getTotalPerHour().intValue()), getCurrency());
    }

    public Integer getCurrencyExponent() {
        // With no exponent set, -2 is used, so a unit_cost of 250 reads as 2.50.
        return unit_exponent != null ? unit_exponent : -2;
    }


    public Double getTotalPerHour() {
        // 15-minute intervals give 4 units per hour, 45-minute intervals give 4/3, and 120-minute
        // intervals give 0.5. unit_interval_minutes must be non-null and
        // non-zero.
        double gainIfHigherThanTotal = 60.0 / unit_interval_minutes;
        // Example: unit_cost 250, exponent -2 and interval 15 give 4 × 2.50 = 10.00 per hour.
        // unit_cost must be set, because a null decimal value cannot be multiplied.
        return gainIfHigherThanTotal * getDecimalValue(unit_cost);
    }

    private Double getDecimalValue(Integer value) {
        Double decimalValue = null;
        if (value != null) {
            decimalValue = ((double) value) * Math.pow(10.0d ,
                    (double) getCurrencyExponent());
        }
        return decimalValue;
    }

    /**
     * Description for this price type and/or regulation.
     */
    public String getDescription() {
        return description;
    }

    public ZonePrice setFreeMinutes(Integer int_free_minutes) {
        this.free_minutes = int_free_minutes;
        return this;
    }

    public ZonePrice setUnitCost(Integer unit_cost) {
        this.unit_cost = unit_cost;
        return this;
    }

    public ZonePrice setUnitIntervalMinutes(Integer unit_interval_minutes) {
        this.unit_interval_minutes = unit_interval_minutes;
        return this;
    }

    public ZonePrice setTransactionCost(Integer transaction_cost) {
        this.transaction_cost = transaction_cost;
        return this;
    }

    public ZonePrice setUnitExponent(Integer unit_exponent) {
        this.unit_exponent = unit_exponent;
        return this;
    }

    public ZonePrice setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public ZonePrice setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * This writes the same field as setUnitExponent, so whichever is called last wins.
     */
    public ZonePrice setCurrencyExponent(Integer currency_exponent) {
        this.unit_exponent = currency_exponent;
        return this;
    }

    /**
     * The read order must match writeToParcel, with unit_exponent fourth and transaction_cost
     * fifth on both sides. Free minutes, exponent and transaction cost come back null when unset.
     */
    private ZonePrice(Parcel in) {
        free_minutes = (Integer) in.readValue(Integer.class.getClassLoader());
        unit_cost = in.readInt();
        unit_interval_minutes = in.readInt();
        unit_exponent = (Integer) in.readValue(Integer.class.getClassLoader());
        transaction_cost = (Integer) in.readValue(Integer.class.getClassLoader());
        description = in.readString();
        currency = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(free_minutes);
        dest.writeInt(unit_cost);
        dest.writeInt(unit_interval_minutes);
        dest.writeValue(unit_exponent);
        dest.writeValue(transaction_cost);
        dest.writeString(description);
        dest.writeString(currency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZonePrice> CREATOR = new Creator<ZonePrice>() {
        @Override
        public ZonePrice createFromParcel(Parcel in) {
            return new ZonePrice(in);
        }

        @Override
        public ZonePrice[] newArray(int size) {
            return new ZonePrice[size];
        }
    };
}
