package com.belbetia.belbetia_app.model.bookings.transactions;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.utils.AppHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One part of a split payment. The booking request sends a list of these entries, at most one per
 * method.
 */
public class MixedPaymentEntry {
    public static final String TYPE_PAYPAL_ONE_TIME = "paypal";
    public static final String TYPE_CREDITS = "credits";
    public static final String TYPE_IDEAL = "ideal";
    public static final String TYPE_COUPON = "coupon";

    private static final String PAYMENT_TYPE_KEY = "type";
    private static final String PAYMENT_AMOUNT_KEY = "amount";
    private static final String PAYMENT_COUPON_CODE_KEY = "code";
    private static final String PAYMENT_PAYLOAD_KEY = "payload";

    private Method method = Method.CREDITS;
    private Integer amount;
    private String payloadString;
    private boolean usePayloadString = false;
    private Coupon coupon;
    private String code;

    private Map<String, Object> payload = new HashMap<>();

    public enum Method {
        PAYPAL_ONE_TIME,
        IDEAL,
        CREDITS,
        COUPON
    }

    public MixedPaymentEntry(Method method) {
        this.method = method;
    }

    /**
     * Static convert payment method to its request string
     *
     * @param method
     * @return String
     */
    public static String getMethodAsString(Method method) {
        // CREDITS and any unlisted method map to "credits". A null method throws
        // NullPointerException at the switch.
        switch (method) {
            case PAYPAL_ONE_TIME:
                return TYPE_PAYPAL_ONE_TIME;
            case IDEAL:
                return TYPE_IDEAL;
            case COUPON:
                return TYPE_COUPON;
            case CREDITS:
            default:
                return TYPE_CREDITS;
        }
    }

    /**
     * Return payment method
     *
     * @return Method
     */
    public Method getMethod() {
        return method;
    }

    /**
     * Return payment method as string
     *
     * @return String
     */
    public String getMethodAsString() {
        return getMethodAsString(method);
    }

    /**
     * Set amount
     *
     * @param amount
     * @return MixedPaymentEntry
     */
    public MixedPaymentEntry setAmount(Integer amount) {
        this.amount = amount;
        return this;
    }

    public Integer getAmount() {
        return amount;
    }

    /**
     * Set coupon, its code and its deduction as amount
     *
     * @param coupon
     * @return MixedPaymentEntry
     */
    public MixedPaymentEntry setCoupon(Coupon coupon) {
        // coupon must be non-null. Its deduction replaces any amount set earlier.
        this.coupon = coupon;
        this.code = coupon.getCode();
        setAmount(coupon.getDeduction());
        return this;
    }

    public String getCouponCode() {
        return code;
    }

    /**
     * Add payload into request
     *
     * @param payload
     * @return MixedPaymentEntry
     */
    public MixedPaymentEntry setPayload(String payload) {
        // Once a string payload is set, it takes precedence over the map from then on. If that
        // string is null or empty, the entry carries no payload at all.
        this.usePayloadString = true;
        this.payloadString = payload;

        return this;
    }

    /**
     * Add payload into request
     *
     * @param payload
     * @return MixedPaymentEntry
     */
    public MixedPaymentEntry addToPayload(Map<String, ? extends Object> payload) {
        this.payload.putAll(payload);
        return this;
    }

    /**
     * Add payload into request
     *
     * @param key
     * @param value
     * @return MixedPaymentEntry
     */
    public MixedPaymentEntry addToPayload(String key, Object value) {
        payload.put(key, value);
        return this;
    }

    /**
     * Returns the live map, so changes made by the caller show up in the request.
     */
    public Map<String, Object> getPayload() {
        return payload;
    }

    /**
     * Add provider info into payload
     *
     * @param info
     * @return MixedPaymentEntry
     */
    public MixedPaymentEntry addProviderInfo(String info) {
        // Goes through setPayload, so the map payload is no longer sent.
        setPayload(info);
        return this;
    }

    /**
     * Return request params for payment entry
     *
     * @return Map
     */
    public Map<String, Object> getPaymentRequestEntry() {
        // The amount key is always present, even when amount is null. The code key is added only
        // when a coupon was set.
        Map<String, Object> entry = new HashMap<>();
        entry.put(PAYMENT_TYPE_KEY, getMethodAsString());
        entry.put(PAYMENT_AMOUNT_KEY, getAmount());
        if (!usePayloadString && payload.size() > 0) {
            entry.put(PAYMENT_PAYLOAD_KEY, getPayload());
        } else if (usePayloadString && payloadString != null && payloadString.length() > 0) {
            entry.put(PAYMENT_PAYLOAD_KEY, payloadString);
        }

        if (code != null) {
            entry.put(PAYMENT_COUPON_CODE_KEY, code);
        }

        return entry;
    }

    /**
     * Get payment request as json string
     *
     * @return String
     */
    public String getPaymentRequestEntryString() {
        // Returns an empty string when serialization fails. The error is only logged.
        String rv = "";
        try {
            rv = AppHelper.getGson().toJson(getPaymentRequestEntry());
        } catch (Exception e) {
            Log.e(AppHelper.getLogtag(this), "Serialize error: " + e.getMessage());
        }
        return rv;
    }
}
