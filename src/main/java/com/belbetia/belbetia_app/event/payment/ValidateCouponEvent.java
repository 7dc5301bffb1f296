/*
 * Carries a coupon code, its validation result as a Coupon or a CouponErrorResponse, and an
 * amount; the fields come from chainable setters or from setup, which copies results out of a
 * service-layer CouponValidationEvent.
 */
package com.belbetia.belbetia_app.event.payment;

import com.belbetia.belbetia_api.coupon.CouponErrorResponse;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_service.event.CouponValidationEvent;

import java.math.BigDecimal;

public class ValidateCouponEvent extends BaseEvent {
    private String couponCode;
    private CouponErrorResponse error;
    private Coupon coupon;
    private BigDecimal amount;

    public ValidateCouponEvent(Object sender) {
        super(sender);
    }

    /**
     * Looks only at the error, so a failure is reported even if a coupon is also set.
     */
    public boolean hasError() {
        return error != null;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public ValidateCouponEvent setCouponCode(String couponCode) {
        this.couponCode = couponCode;
        return this;
    }

    public CouponErrorResponse getError() {
        return error;
    }

    public ValidateCouponEvent setError(CouponErrorResponse error) {
        this.error = error;
        return this;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public ValidateCouponEvent setCoupon(Coupon coupon) {
        this.coupon = coupon;
        return this;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public ValidateCouponEvent setAmount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    /**
     * Copies the coupon, code and error but leaves amount untouched, so a caller must set amount
     * separately; whatever those three fields held before is overwritten, with null if the source
     * holds null.
     */
    public ValidateCouponEvent setup(CouponValidationEvent couponValidationEvent) {
        this.coupon = couponValidationEvent.getCoupon();
        this.couponCode = couponValidationEvent.getCouponCode();
        this.error = couponValidationEvent.getError();
        return this;
    }
}
