/*
 * Pairs a coupon code with the outcome of checking it, either a Coupon or a CouponErrorResponse,
 * each attached after construction through a chainable setter.
 */
package com.belbetia.belbetia_service.event;

import com.belbetia.belbetia_api.coupon.CouponErrorResponse;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;

public class CouponValidationEvent {
    private CouponErrorResponse error;
    private Coupon coupon;
    private String couponCode;

    public CouponValidationEvent(String couponCode) {
        this.couponCode = couponCode;
    }

    /**
     * Only the error decides failure, so a null coupon with no error still reports no error.
     */
    public boolean hasError() {
        return error != null;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public CouponValidationEvent setCouponCode(String couponCode) {
        this.couponCode = couponCode;
        return this;
    }

    public CouponErrorResponse getError() {
        return error;
    }

    public CouponValidationEvent setError(CouponErrorResponse error) {
        this.error = error;
        return this;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public CouponValidationEvent setCoupon(Coupon coupon) {
        this.coupon = coupon;
        return this;
    }
}
