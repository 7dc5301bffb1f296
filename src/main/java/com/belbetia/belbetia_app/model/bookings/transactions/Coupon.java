/*
 * A Parcelable coupon that holds a code plus integer value and deduction amounts, with BigDecimal
 * views of both produced by PaymentHelper.getExponentValue. The Parcel constructor reads code,
 * value and deduction in the same order writeToParcel writes them. CREATOR, which getCreator also
 * returns, rebuilds instances from that order. The setters return this so calls can be chained.
 */
package com.belbetia.belbetia_app.model.bookings.transactions;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetia.belbetia_app.utils.PaymentHelper;

import java.math.BigDecimal;

public class Coupon implements Parcelable {
    private String code;
    private Integer value;
    private Integer deduction;

    public enum Type {
        AMOUNT,
        DISCOUNT
    }

    public Coupon() {}

    /**
     * Must stay in step with the order in writeToParcel, or value and deduction swap.
     */
    private Coupon(Parcel in) {
        code = in.readString();
        value = in.readInt();
        deduction = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    public String getCode() {
        return code;
    }

    /**
     * Converts the stored integer through PaymentHelper.getExponentValue; getValue returns the raw
     * Integer instead.
     */
    public BigDecimal getValueDecimal() {
        return PaymentHelper.getExponentValue(value);
    }

    public BigDecimal getDeductionDecimal() {
        return PaymentHelper.getExponentValue(deduction);
    }

    public Integer getValue() {
        return value;
    }

    public Integer getDeduction() {
        return deduction;
    }

    public Coupon setCode(String code) {
        this.code = code;
        return this;
    }

    public Coupon setValue(Integer value) {
        this.value = value;
        return this;
    }

    public Coupon setDeduction(Integer deduction) {
        this.deduction = deduction;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeInt(value);
        dest.writeInt(deduction);
    }

    public static Creator<Coupon> getCreator() {
        return CREATOR;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
