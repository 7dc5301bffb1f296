/*
 * Holds a payment fee as a float percentage plus two nullable integer amounts, a fixed fee and a
 * minimum total. Each amount can be read as a BigDecimal through PaymentHelper.getExponentValue
 * and as a currency string through PriceFormatter.print. Instances travel between Android
 * components as a Parcelable: CREATOR calls the Parcel constructor, which reads the fields back in
 * the order writeToParcel wrote them.
 */
package com.belbetia.belbetia_app.model.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.model.BaseModel;
import com.belbetia.belbetia_app.utils.PaymentHelper;
import com.belbetia.belbetia_app.utils.PriceFormatter;

import java.math.BigDecimal;

public class Fee extends BaseModel implements Parcelable {

    /**
     * A primitive, so the no-argument constructor leaves it at 0 while the two amounts stay null.
     */
    private float percent;
    private Integer fixed;
    private Integer minimum_total;

    public Fee() {

    }

    public Fee(float percent, Integer fixed, Integer minimum_total) {
        this.percent = percent;
        this.fixed = fixed;
        this.minimum_total = minimum_total;
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public Integer getFixed() {
        return fixed;
    }

    /**
     * Both currency-string methods below reach the stored integer through this conversion rather
     * than using it raw.
     */
    public BigDecimal getFixedDecimal() {
        return PaymentHelper.getExponentValue(fixed);
    }

    public void setFixed(Integer fixed) {
        this.fixed = fixed;
    }

    public Integer getMinimumTotal() {
        return minimum_total;
    }

    public BigDecimal getMinimumTotalDecimal() {
        return PaymentHelper.getExponentValue(getMinimumTotal());
    }

    public void setMinimumTotal(Integer minimum_total) {
        this.minimum_total = minimum_total;
    }

    public String getFixedFeeWithCurrency(String currency) {
        // The BigDecimal is narrowed to a double before printing, so PriceFormatter works on a
        // double value.
        return PriceFormatter.print(getFixedDecimal().doubleValue(), currency);
    }

    public String getMinimumTotalWithCurrency(String currency) {
        return PriceFormatter.print(getMinimumTotalDecimal().doubleValue(), currency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.percent);
        // Values go out float first, then the two amounts, each of which may be null.
        dest.writeValue(this.fixed);
        dest.writeValue(this.minimum_total);
    }

    public static final Creator<Fee> CREATOR = new Creator<Fee>() {
        @Override
        public Fee createFromParcel(Parcel source) {
            return new Fee(source);
        }

        @Override
        public Fee[] newArray(int size) {
            return new Fee[size];
        }
    };

    /**
     * Read order must mirror writeToParcel. An amount that was null comes back null.
     */
    public Fee(Parcel in) {
        this.percent = in.readFloat();
        // readValue returns Object, so the result is cast back to Integer, and Integer's own class
        // loader is passed.
        this.fixed = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minimum_total = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
