package com.belbetia.belbetia_app.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * BigDecimal comparisons for prices, and a modulo that never goes negative.
 */
public class MathHelper {

    /**
     * True when first is at least second, both rounded half up to scale decimal places. For
     * example compare(2, 5.00, 4.999) is true (4.999 rounds to 5.00). Used before subtracting
     * second from first, so a total never drops below zero.
     */
    public static boolean compare(int scale, BigDecimal first, BigDecimal second) {
        return first.setScale(scale, RoundingMode.HALF_UP)
                .compareTo(second.setScale(scale, RoundingMode.HALF_UP)) >= 0;
    }

    /**
     * A null value is not greater than zero.
     */
    public static boolean isGreaterThanZero(BigDecimal value) {
        return value != null && value.signum() > 0;
    }

    public static boolean isZero(BigDecimal value) {
        return value != null && value.signum() == 0;
    }

    public static boolean isZeroOrGreater(BigDecimal value) {
        return value != null && value.signum() >= 0;
    }

    /**
     * Result in 0..divisor-1 for a positive divisor: modulo(-1, 12) is 11, modulo(13, 12) is 1.
     */
    public static int modulo(int value, int divisor) {
        return ((value % divisor) + divisor) % divisor;
    }
}
