/*
 * Turns prices into display strings. CHF keeps its code as a prefix, EUR becomes the euro sign,
 * and any other code is printed as given. Amounts get two decimals via String.format without an
 * explicit locale, so the decimal separator follows the device locale. A null amount prints a long
 * dash. Total-fee helpers take a group's price, subtract an optional coupon and earlier bookings,
 * and pass the result through the signed print routine.
 */
package com.belbetia.belbetia_app.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.offstreet.OffstreetBooking;
import com.belbetia.belbetia_app.model.offstreet.ParkingLocation;
import com.belbetia.belbetia_app.model.offstreet.Price;
import com.belbetia.belbetia_app.model.onstreet.Zone;

import java.math.BigDecimal;

public class PriceFormatter {

    /**
     * Returned by unavailable() whenever an amount is null.
     */
    public static final String LONG_DASH = "\u2014";
    public static final String EURO_SYMBOL = "\u20AC";
    public static final String EURO = "EUR";


    @SuppressLint("DefaultLocale")
    public static String print(Price price){
        return print(price.getTotalDecimal().doubleValue(), price.getCurrency());
    }

    @SuppressLint("DefaultLocale")
    public static String print(double amount, String currency){
        return print((Double)amount, currency);
    }

    @SuppressLint("DefaultLocale")
    public static String print(Double amount, String currency){
        if(null == amount) return unavailable();

        if(currency.equalsIgnoreCase("CHF")) {
            return String.format("%s%.2f", currency, amount);
        } else {
            return String.format("%s%.2f", getCurrencySymbol(currency), amount);
        }
    }

    @SuppressLint("DefaultLocale")
    public static String print(double amount, String currency, boolean negative){
        return print(((Double)amount), currency, negative);
    }

    @SuppressLint("DefaultLocale")
    public static String print(Double amount, String currency, boolean negative){

        // not printing signed price -> normal print routine
        if(!negative) return print(amount, currency);

        if(null == amount) return unavailable();

        if(currency.equalsIgnoreCase("CHF")) {
            return String.format("%s%s%.2f", (amount < 0) ? "-" : "", currency, Math.abs(amount));
        } else {
            return String.format("%s%s%.2f", (amount < 0) ? "-" : "", getCurrencySymbol(currency), Math.abs(amount));
        }
    }

    @SuppressLint("DefaultLocale")
    public static String printForTDK(Double amount, String currency, boolean forTDK){

        // not printing for TDK -> normal print routine
        if(!forTDK) return print(amount, currency);

        if(null == amount) return unavailable();

        if(currency.equalsIgnoreCase("CHF")) {
            return String.format("%s%.2f", currency, amount);
        } else {
            return String.format("%s%.2f", getCurrencySymbol(currency), amount);
        }
    }

    @SuppressLint("DefaultLocale")
    public static String unavailable(String currency){
        if(currency.equalsIgnoreCase("CHF")) {
            return String.format("%s -", currency);
        } else {
            return String.format("%s -", getCurrencySymbol(currency));
        }
    }

    @SuppressLint("DefaultLocale")
    public static String unavailable(String currency, boolean leadWithDash){

        if(!leadWithDash) return unavailable(currency);

        if(currency.equalsIgnoreCase("CHF")) {
            return String.format("- %s", currency);
        } else {
            return String.format("- %s", getCurrencySymbol(currency));
        }
    }

    /**
     * Only EUR, matched case-insensitively, is replaced by a symbol.
     */
    private static String getCurrencySymbol(String currency){
        if(currency.equalsIgnoreCase(EURO)) return EURO_SYMBOL;
        return currency;
    }

    /**
     * Strips every character except digits, '?', '!' and '.', then parses. "€12.50" becomes
     * "12.50", giving 12.5. A string left empty or unparseable returns 0 instead of throwing; a
     * null value is not caught.
     */
    public static float convertStringToNumber(String value){
        float price = 0f;

        try {
            price = Float.parseFloat(value.replaceAll("[^0-9?!\\.]",""));
        } catch (NumberFormatException ignored){ }

        return price;
    }

    /**
     * For periods 1 to 4 the price is followed by the matching per-period string; any other period
     * uses getPriceWithCurrency(true) with no suffix.
     */
    public static String getPriceInfo(Context context, Group group) {

        String priceInfo;

        // price period: 1 hour, 2 day, 3 week, 4 month
        switch (group.getPricePeriod()){
            case 1:
                priceInfo = String.format("%s %s",
                        group.getPriceWithCurrency(false), context.getString(R.string.pricing_per_hour));
                break;
            case 2:
                priceInfo = String.format("%s %s",
                        group.getPriceWithCurrency(false), context.getString(R.string.pricing_per_day));
                break;
            case 3:
                priceInfo = String.format("%s %s",
                        group.getPriceWithCurrency(false), context.getString(R.string.pricing_per_week));
                break;
            case 4:
                priceInfo = String.format("%s %s",
                        group.getPriceWithCurrency(false), context.getString(R.string.pricing_per_month));
                break;
            default:
                priceInfo = group.getPriceWithCurrency(true);
                break;
        }


        return priceInfo;
    }

    /**
     * Null group gives a plain hyphen; a group without a total gives the lead-dash placeholder.
     * Example: price 10, coupon 3 and bookings 4 give 7, then 3, shown as "€3.00". Price 10 with
     * coupon 12 leaves 10, because the coupon is skipped.
     */
    public static String printTotalFee(Group group, Coupon coupon, BigDecimal bookingsAmount){
        if(null == group) return "-";

        // UC no price info
        if(!group.hasTotalPrice()) return PriceFormatter.unavailable(group.getPricing().getCurrency(), true);

        // UC with price info

        // group price is avail
        BigDecimal groupPrice = group.getTotalPriceDecimal();
        // A null bookings amount is treated as zero, which is how the one- and two-argument
        // overloads skip this step.
        BigDecimal bookingPrice = null != bookingsAmount ? bookingsAmount: BigDecimal.ZERO;

        // UC with price and coupon
        BigDecimal couponPrice = (null != coupon ? coupon.getDeductionDecimal() : BigDecimal.ZERO);
        String currency = group.getPricing().getCurrency();

        //          if price < coupon -> price - 0.00 (apply coupon as long as there is something to pay)
        BigDecimal total = groupPrice.compareTo(couponPrice) >= 0 ? groupPrice.subtract(couponPrice) :
                groupPrice.subtract(BigDecimal.ZERO);

        // UC with price, coupon and booking
        //          if total price - coupon < booking -> total price - 0.00
        //          if total price - coupon >= booking -> total price - coupon - booking
        total = total.compareTo(bookingPrice) >= 0 ? total.subtract(bookingPrice) :
                total.subtract(BigDecimal.ZERO);

        // Printed through the signed routine, so a total below zero would show a leading minus.
        return PriceFormatter.print((total).doubleValue(),
                currency, true);

    }

    public static String printTotalFee(Group group, Coupon coupon){
        return printTotalFee(group, coupon, null);
    }

    public static String printTotalFee(Group group){
        return printTotalFee(group, null, null);
    }

    /**
     * Only the location's first group is considered; a group that lacks a total or is not bookable
     * shows "-".
     */
    public static String printTotalFeeForManualList(ParkingLocation location){
        Group group = location.getFirstGroup();

        if(!group.hasTotalPrice() || !group.isBookable()){
            return "-";
        } else {
            return PriceFormatter.printForTDK(group.getTotalPriceDecimal().doubleValue(),
                    group.getPricing().getCurrency(), true);
        }
    }



    /**
     * Zones are always labelled per hour, with no period lookup.
     */
    public static String getPriceInfo(Context context, Zone zone){
        return String.format("%s %s",
                zone.getPriceWithCurrency(false), context.getString(R.string.pricing_per_hour));
    }

    /**
     * A null booking yields the localized unavailable string rather than the long dash.
     */
    public static String getBookingPriceInfo(Context context, OffstreetBooking booking){
        if(null == booking) return context.getString(R.string.price_unavailable);
        return PriceFormatter.printForTDK(booking.getAmount().doubleValue(),
                booking.getCurrency(), true);
    }

    public static String unavailable(){
        return LONG_DASH;
    }
}
