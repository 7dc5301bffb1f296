/*
 * Holds a parking price with an optional billing period and up to four integer rates, on top of
 * the fields BasePrice parcels. Rates are exposed as BigDecimal through getDecimalValue, and the
 * period string is mapped to one of five int constants.
 */
package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;

public class Price extends BasePrice implements Parcelable {

    /**
     * Nullable, so an absent rate stays distinct from zero; writeValue and readValue carry null
     * through the parcel.
     */
    public Integer rate_hourly;
    public Integer rate_daily;
    public Integer rate_weekly;
    public Integer rate_monthly;

    private String period;

    /**
     * TIMEFRAME is the fallback for a null or unrecognised period.
     */
    public static final int TIMEFRAME = 0;
    public static final int HOUR = 1;
    public static final int DAY = 2;
    public static final int WEEK = 3;
    public static final int MONTH = 4;

    /**
     * Source-only marker for ints taken from these constants; it is not kept in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PricePeriod {}

    public Price() {
    }

    /**
     * Typed on BasePrice but always builds a Price.
     */
    public static final Creator<BasePrice> CREATOR = new Creator<BasePrice>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public BasePrice[] newArray(int size) {
            return new BasePrice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, then period and the rates; the private Parcel constructor
        // reads them back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.period);
        dest.writeValue(this.rate_hourly);
        dest.writeValue(rate_daily);
        dest.writeValue(rate_weekly);
        dest.writeValue(rate_monthly);
    }

    public String getPricePeriodStr() {
        return period;
    }

    @PricePeriod
    public int getPricePeriod() {
        if (period != null) {
            // Matching ignores case: "Week" gives WEEK, 3, while "year" falls through to
            // TIMEFRAME, 0.
            if (period.equalsIgnoreCase("hour"))
                return HOUR;
            if (period.equalsIgnoreCase("day"))
                return DAY;
            if (period.equalsIgnoreCase("week"))
                return WEEK;
            if (period.equalsIgnoreCase("month"))
                return MONTH;
        }
        return TIMEFRAME;
    }

    public boolean anyPriceAvailable() {
        // A rate counts as present when getDecimalValue returns non-null for it.
        return getHourlyRate() != null || getDailyRate() != null || getWeeklyRate() != null || getMonthlyRate() != null;
    }

    public boolean allPriceAvailable() {
        return getHourlyRate() != null && getDailyRate() != null && getWeeklyRate() != null && getMonthlyRate() != null;
    }

    public BigDecimal getHourlyRate() {
        return getDecimalValue(rate_hourly);
    }

    public BigDecimal getDailyRate() {
        return getDecimalValue(rate_daily);
    }

    public BigDecimal getWeeklyRate() {
        return getDecimalValue(rate_weekly);
    }

    public BigDecimal getMonthlyRate() {
        return getDecimalValue(rate_monthly);
    }

    private Price(Parcel in) {
        super(in);
        period = in.readString();
        rate_hourly = (Integer) in.readValue(Integer.class.getClassLoader());
        rate_daily = (Integer) in.readValue(Integer.class.getClassLoader());
        rate_weekly = (Integer) in.readValue(Integer.class.getClassLoader());
        rate_monthly = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
