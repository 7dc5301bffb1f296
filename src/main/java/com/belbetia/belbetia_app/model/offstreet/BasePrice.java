package com.belbetia.belbetia_app.model.offstreet;

import android.os.Parcel;

import com.belbetia.belbetia_app.model.BaseModel;
import com.belbetia.belbetia_app.utils.PaymentHelper;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Price held as an integer amount of currency sub-units plus the currency exponent.
 */
public class BasePrice extends BaseModel {

    protected String currency;

    protected Integer total;

    protected Integer currency_exponent;

    public BasePrice() {
    }

    /**
     * Order must match the Parcel constructor. writeValue keeps a null exponent, so the default
     * exponent still applies after unparcelling.
     */
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(currency);
        dest.writeValue(total);
        dest.writeValue(currency_exponent);
    }

    public BigDecimal getTotalDecimal() {
        return getDecimalValue(total);
    }

    public Integer getTotalRaw() {
        return total;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns the price including currency. Formatted for decimal prices, else
     * formatted to return a whole number.
     *
     * @return a formatted price eg. 800 AED
     */
    public String getPriceWithCurrency(boolean decimalPrice) {
        // The whole-number form truncates any fraction rather than rounding. Both forms use the
        // default locale, so the decimal separator may differ.
        return decimalPrice
                ? String.format(Locale.getDefault(), "%.2f %s", getTotalDecimal().floatValue(), getCurrency())
                : String.format(Locale.getDefault(), "%d %s",
                getTotalDecimal().intValue(), getCurrency()
        );
    }

    /**
     * Gets the exponent to apply as a power to the sub-unit value.
     * For instance, 10^2 in the case of US Dollars, which has 100 cents per US $1.00.
     * An exponent of 0 is equivalent to 10^0 => 1.
     * Note that some currencies (such as for instance Iraqi Dinar) shall use 3, thus
     * dividing the Iraqi Dinar into 1000 Fils.
     *
     * @return the currency exponent, if known, else the default exponent.
     */
    public Integer getCurrencyExponent() {
        return currency_exponent == null ? PaymentHelper.getDefaultExponent() : currency_exponent;
    }

    public void setCurrencyExponent(Integer currency_exponent) {
        this.currency_exponent = currency_exponent;
    }

    /**
     * Scales a sub-unit amount by this price's exponent, falling back to the default when none is
     * set. For example, exponent 2 means 100 sub-units per unit.
     */
    public BigDecimal getDecimalValue(final Integer source) {
        return PaymentHelper.getExponentValue(source, getCurrencyExponent());
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    public BasePrice(final Parcel in) {
        currency = in.readString();
        total = (Integer) in.readValue(Integer.class.getClassLoader());
        currency_exponent = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
