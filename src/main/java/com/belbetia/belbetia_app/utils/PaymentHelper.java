/*
 * Static helpers that classify payment choices, convert amounts between integer units and decimal
 * values, remember the last chosen payment method, and map payment ids to icons. A payment choice
 * is either a String id or a PaymentItem subclass, and paired isX and getItemType overloads
 * classify both forms. As a String id, null means a new card, fixed ids mark PayPal, one-time
 * PayPal and iDEAL, and any other id is a saved card. The last choice is stored as an id through
 * AppSettings and rebuilt later through getItemType and lookups in PaymentService. Amount
 * conversion uses a unit exponent read from SystemService configuration, and the MixedPaymentEntry
 * factories use it to turn decimal amounts back into integers.
 */
package com.belbetia.belbetia_app.utils;

import android.content.Intent;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_app.model.bookings.transactions.MixedPaymentEntry;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.items.CreditCardItem;
import com.belbetia.belbetia_app.model.payment.items.IdealItem;
import com.belbetia.belbetia_app.model.payment.items.NewCreditCardItem;
import com.belbetia.belbetia_app.model.payment.items.PayPalItem;
import com.belbetia.belbetia_app.model.payment.items.PayPalOneTimeItem;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem.ItemType;
import com.belbetia.belbetia_service.system.AppSettings;
import com.belbetia.belbetia_service.system.SystemService;
import com.belbetia.belbetia_service.user.PaymentService;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.stripe.android.model.Card;

import io.card.payment.CreditCard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;

public class PaymentHelper {

    /**
     * Country code tied to iDEAL; it holds the same value as NETHERLANDS further down.
     */
    public static final String IDEAL_COUNTRY = "NL";
    public static final String IDEAL_ID = "ideal";

    /**
     * Card brand names that getPaymentFontIconId and getPaymentMethodIcon compare against
     * case-insensitively, so "visa" or "VISA" also matches CC_VISA_ID.
     */
    public static final String CC_MASTER_CARD_ID = "MasterCard";
    public static final String CC_VISA_ID = "Visa";
    public static final String CC_MAESTRO_ID = "Maestro";
    public static final String CC_AMEX_ID = "American Express";
    public static final String CC_CARTE_BLANCHE_ID = "Carte Blanche";
    public static final String CC_CHINA_UNION_PAY_ID = "China UnionPay";
    public static final String CC_CC_JCB_ID = "JCB";
    public static final String CC_DINERS_CLUB_INTERNATIONAL_ID = "Diners Club";
    public static final String CC_DISCOVER_ID = "Discover";
    public static final String CC_LASER_ID = "Laser";
    public static final String CC_SOLO_ID = "Solo";
    public static final String CC_SWITCH_ID = "Switch";

    /**
     * A card that is not yet saved has no id, so null marks it, and isNewCreditCard(String) and
     * getPaymentMethodIcon test for null directly.
     */
    public static final String NEW_CREDIT_CARD_ID = null;
    public static final String PAYPAL_ID = "paypal";
    public static final String PAYPAL_ONE_TIME_ID = "paypal one time";


    // Start Font Services Icons
    public static final int ICON_NEW_CC_ID = 0;
    /**
     * Icon ids 0 to 15 are the values getPaymentFontIconId returns and getPaymentFontImage
     * switches on, and -1 marks a name that matched nothing.
     */
    public static final int ICON_PAYPAL_ID = 1;
    public static final int ICON_IDEAL_ID = 2;
    public static final int ICON_CC_AMEX_ID = 3;
    public static final int ICON_CC_CARTE_BLANCHE_ID = 4;
    public static final int ICON_CC_CHINA_UNION_PAY_ID = 5;
    public static final int ICON_CC_DINERS_CLUB_INTERNATIONAL_ID = 6;
    public static final int ICON_CC_DISCOVER_ID = 7;
    public static final int ICON_CC_JCB_ID = 8;
    public static final int ICON_CC_LASER_ID = 9;
    public static final int ICON_CC_MAESTRO_ID = 10;
    public static final int ICON_CC_MASTER_CARD_ID = 11;
    public static final int ICON_CC_SOLO_ID = 12;
    public static final int ICON_CC_SWITCH_ID = 13;
    public static final int ICON_CC_VISA_ID = 14;
    public static final int ICON_PAYPAL_ONE_TIME_ID = 15;
    public static final int ICON_UNKNOWN_ID = -1;
    // End Font Services Icons



    // Start Booking state registry
    @Retention(RetentionPolicy.SOURCE)
    public @interface BookingState {
    }


    /**
     * Booking outcome codes are distinct values from 0 to 4, with SUCCESS at 0 even though it is
     * declared third.
     */
    public static class BookingStates {
        public static final int CANCELLED = 1;
        public static final int FAILED = 2;
        public static final int SUCCESS = 0;
        public static final int WAITING = 3;
        public static final int IDLE = 4;
    }
    // End Booking state registry

    /**
     * BUSINESS CONSTANTS
     */


    // STRIPE
    public static final String STRIPE_SANDBOX_KEY = "YOUR_STRIPE_TEST_KEY";
    public static final String STRIPE_PUBLIC_KEY = "YOUR_STRIPE_LIVE_KEY";

    // CURRENCIES
    public static final String CURRENCY_EUR = "EUR";
    /**
     * Currency codes paired with the country codes below.
     */
    public static final String CURRENCY_CHF = "CHF";

    // COUNTRIES
    public static final String NETHERLANDS = "NL";
    public static final String GERMANY = "DE";
    public static final String SWITZERLAND = "CH";
    public static final String AUSTRIA = "AT";

    // PayPal - Production
    public static final String NETHERLANDS_PAYPAL_CLIENT_ID = "YOUR_NETHERLANDS_PAYPAL_CLIENT_ID";
    /**
     * PayPal client ids keyed by country, one for each country constant above, with a matching
     * sandbox set below.
     */
    public static final String GERMAN_PAYPAL_CLIENT_ID = "YOUR_GERMAN_PAYPAL_CLIENT_ID";
    public static final String SWISS_PAYPAL_CLIENT_ID = "YOUR_SWISS_PAYPAL_CLIENT_ID";
    public static final String AUSTRIA_PAYPAL_CLIENT_ID = "YOUR_AUSTRIA_PAYPAL_CLIENT_ID";
    // PayPal - Sandbox
    public static final String SANDBOX_NETHERLANDS_PAYPAL_CLIENT_ID = "YOUR_SANDBOX_NETHERLANDS_PAYPAL_CLIENT_ID";
    public static final String SANDBOX_GERMAN_PAYPAL_CLIENT_ID = "YOUR_SANDBOX_GERMAN_PAYPAL_CLIENT_ID";
    public static final String SANDBOX_SWISS_PAYPAL_CLIENT_ID = "YOUR_SANDBOX_SWISS_PAYPAL_CLIENT_ID";
    public static final String SANDBOX_AUSTRIA_PAYPAL_CLIENT_ID = "YOUR_SANDBOX_AUSTRIA_PAYPAL_CLIENT_ID";


    /**
     * Only null counts as new, because a card that is not yet saved has no id.
     */
    public static boolean isNewCreditCard(String paymentMethod) {
        return paymentMethod == null;
    }

    /**
     * Works by elimination: any non-null id other than the PayPal and iDEAL ids counts as a saved
     * card. The one-time PayPal id also passes this test, which is why getItemType(String) checks
     * for it before calling this method.
     */
    public static boolean isCreditCard(String id) {
        return !isNewCreditCard(id) && !isPayPalPayment(id) && !isIdealPayment(id);
    }

    public static boolean isCreditCard(PaymentItem checkItem) {
        return checkItem instanceof CreditCardItem;
    }

    public static boolean isNewCreditCard(PaymentItem checkItem) {
        // This returns true only for NewCreditCardItem instances, not for saved cards.
        return checkItem instanceof NewCreditCardItem;
    }

    public static boolean isPayPalPayment(PaymentItem checkItem) {
        return checkItem instanceof PayPalItem;
    }

    /**
     * String.equals is case-sensitive here, unlike the icon lookups further down, so "PayPal" is
     * not recognised as the PayPal id.
     */
    public static boolean isPayPalPayment(String checkId) {
        return checkId != null && checkId.equals(PAYPAL_ID);
    }

    public static boolean isPayPalOneTimePayment(PaymentItem checkItem) {
        return checkItem instanceof PayPalOneTimeItem;
    }

    public static boolean isPayPalOneTimePayment(String checkId) {
        return checkId != null && checkId.equals(PAYPAL_ONE_TIME_ID);
    }

    public static boolean isIdealPayment(PaymentItem checkItem) {
        return checkItem instanceof IdealItem;
    }

    /**
     * EXPONENT METHODS
     */

    public static BigDecimal getExponentValue(Integer actualValue, Integer exponentFactor) {
        // Scales the integer by ten to the power exponentFactor without rounding, so 1250 with a
        // factor of -2 gives 12.50. If either argument is null, the result is null.
        return actualValue != null && exponentFactor != null ? new BigDecimal(actualValue).scaleByPowerOfTen(exponentFactor) : null;
    }

    public static BigDecimal getExponentValue(BigDecimal actualValue, Integer exponentFactor) {
        return actualValue != null && exponentFactor != null ? actualValue.scaleByPowerOfTen(exponentFactor) : null;
    }


    /**
     * Uses the default exponent from configuration, so the result depends on that setting.
     */
    public static BigDecimal getExponentValue(Integer actualValue) {
        return getExponentValue(actualValue, getDefaultExponent());
    }

    public static BigDecimal getExponentValue(BigDecimal actualValue) {
        return getExponentValue(actualValue, getDefaultExponent());
    }

    public static Integer getExponentReversedValue(BigDecimal exponentValue, Integer exponentFactor) {
        // Reverses getExponentValue by scaling by the negated factor; intValue then drops any
        // fraction. For example, 12.505 with a factor of -2 becomes 1250.5 and then 1250, and
        // values beyond int range wrap.
        return exponentValue != null && exponentFactor != null ? Integer.valueOf(exponentValue.scaleByPowerOfTen(-exponentFactor).intValue()) : null;
    }


    public static Integer getExponentReversedValue(BigDecimal actualValue) {
        return getExponentReversedValue(actualValue, getDefaultExponent());
    }

    public static boolean isIdealPayment(String checkId) {
        return checkId != null && checkId.equals(IDEAL_ID);
    }

    public static Integer getDefaultExponent() {
        // Read from SystemService configuration on every call rather than cached.
        return SystemService.getInstance().getConfigInt(R.integer.default_unit_exponent);
    }


    /**
     * Starts at PAYPAL and overrides it, so null, "paypal" and anything unmatched all end as
     * PAYPAL. The order matters because isCreditCard also accepts the one-time id. For example,
     * "ideal" gives IDEAL, "paypal one time" gives PAYPAL_ONE_TIME, "card_42" gives CREDIT_CARD
     * and null gives PAYPAL.
     */
    public static ItemType getItemType(String itemId) {
        ItemType itemType = ItemType.PAYPAL;
        if (isIdealPayment(itemId))
            itemType = ItemType.IDEAL;
        else if (isPayPalOneTimePayment(itemId))
            itemType = ItemType.PAYPAL_ONE_TIME;
        else if (isCreditCard(itemId))
            itemType = ItemType.CREDIT_CARD;
        return itemType;
    }

    /**
     * Classifies by runtime type, and any item that is not a CreditCardItem, PayPalOneTimeItem or
     * IdealItem falls back to PAYPAL.
     */
    public static ItemType getItemType(PaymentItem item) {
        ItemType itemType = ItemType.PAYPAL;
        if (isCreditCard(item))
            itemType = ItemType.CREDIT_CARD;
        else if (isPayPalOneTimePayment(item))
            itemType = ItemType.PAYPAL_ONE_TIME;
        else if (isIdealPayment(item))
            itemType = ItemType.IDEAL;
        return itemType;
    }

    public static void saveLastThirdPartyPaymentMethod(String id) {
        AppSettings.getInstance().saveLastPaymentMethod(id);
    }

    /**
     * item must be non-null. Only its id is persisted, and getLastUsedThirdPartyMethod rebuilds an
     * item from that id.
     */
    public static void saveLastThirdPartyPaymentMethod(PaymentItem item) {
        String id = item.getId();
        saveLastThirdPartyPaymentMethod(id);
    }

    public static PaymentItem getLastUsedThirdPartyMethod() {
        String preFilledInPayment = AppSettings.getInstance().getLastPaymentMethod();
        // If nothing has been stored yet, no method is preselected.
        if (preFilledInPayment == null)
            return null;
        ItemType itemRequired = getItemType(preFilledInPayment);
        PaymentMethod preFillMethod;
        PaymentItem preFillItem = null;
        // PayPal and saved cards are looked up in PaymentService and stay null if the stored id is
        // no longer known. iDEAL and one-time PayPal carry no stored data, so fresh items are
        // built for them.
        switch (itemRequired) {
            case PAYPAL: {
                preFillMethod = PaymentService.getInstance().getPayPalById(preFilledInPayment);
                if (preFillMethod != null)
                    preFillItem = preFillMethod.getAsItem();
                break;
            }
            case CREDIT_CARD: {
                preFillMethod = PaymentService.getInstance().getCreditCardById(preFilledInPayment);
                if (preFillMethod != null)
                    preFillItem = preFillMethod.getAsItem();
                break;
            }
            case IDEAL: {
                preFillItem = new IdealItem();
                break;
            }
            case PAYPAL_ONE_TIME: {
                preFillItem = new PayPalOneTimeItem();
                break;
            }
        }
        return preFillItem;
    }

    /**
     * The cast relies on a credit-card PaymentMethod returning a CreditCardItem from getAsItem.
     */
    public static CreditCardItem getLastUsedCreditCardItem() {
        PaymentMethod creditCard = getLastUsedCreditCardMethod();
        return creditCard != null ? (CreditCardItem) creditCard.getAsItem() : null;
    }

    public static PaymentMethod getLastUsedCreditCardMethod() {
        String preFilledInPayment = AppSettings.getInstance().getLastPaymentMethod();
        // No null check is needed here, because getItemType(null) returns PAYPAL. A missing id or
        // an id that is not a card therefore falls through the switch and yields null.
        ItemType itemRequired = getItemType(preFilledInPayment);
        PaymentMethod preFillMethod = null;
        switch (itemRequired) {
            case CREDIT_CARD: {
                preFillMethod = PaymentService.getInstance().getCreditCardById(preFilledInPayment);
                break;
            }
        }
        return preFillMethod;
    }

    public static PaymentItem getLastOrDefaultThirdPartyMethod() {
        PaymentItem lastUsedMethod = getLastUsedThirdPartyMethod();
        // Falls back to a one-time PayPal item when nothing was stored or when the stored method
        // can no longer be found.
        return lastUsedMethod != null ? lastUsedMethod : getDefaultThirdPartyItem();
    }

    public static PaymentItem getDefaultThirdPartyItem() {
        return new PayPalOneTimeItem();
    }

    public static PaymentMethod getPaymentMethod(PaymentItem itemRequired) {
        // itemRequired must be non-null, and the lookup uses only its id.
        return PaymentService.getInstance().getMethodById(itemRequired.getId());
    }

    public static MixedPaymentEntry createPayPalOneTimePaymentEntry(Intent data, BigDecimal originalAmount) {
        MixedPaymentEntry entry = new MixedPaymentEntry(MixedPaymentEntry.Method.PAYPAL_ONE_TIME);
        // Reads the PayPal SDK's confirmation extra from the result Intent, and the payment id
        // from its proof of payment becomes the entry payload. If the extra is absent, confirm is
        // null and the next line throws.
        PaymentConfirmation confirm = data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
        entry.setPayload(confirm.getProofOfPayment().getPaymentId());
        // The decimal amount is converted back to integer units through the default exponent, the
        // same way as in the iDEAL and credit entries.
        entry.setAmount(getExponentReversedValue(originalAmount));
        return entry;
    }

    public static MixedPaymentEntry createIDEALPaymentEntry(BigDecimal amount) {
        MixedPaymentEntry entry = new MixedPaymentEntry(MixedPaymentEntry.Method.IDEAL);
        entry.setAmount(getExponentReversedValue(amount));
        return entry;
    }

    public static MixedPaymentEntry createCouponPaymentEntry(Coupon coupon) {
        MixedPaymentEntry entry = new MixedPaymentEntry(MixedPaymentEntry.Method.COUPON);
        entry.setCoupon(coupon);
        // Unlike the other factories, this one stores the coupon's deduction as it is, without
        // exponent conversion.
        entry.setAmount(coupon.getDeduction());
        return entry;
    }

    public static MixedPaymentEntry createCreditPaymentEntry(BigDecimal coupon) {
        MixedPaymentEntry entry = new MixedPaymentEntry(MixedPaymentEntry.Method.CREDITS);
        // The amount passed in as coupon is converted to integer units through the default
        // exponent.
        entry.setAmount(getExponentReversedValue(coupon));
        return entry;
    }

    public static String getStripeToken() {
        // Developer mode selects the sandbox key; otherwise the live public key is used.
        String stripeToken = AppSettings.getInstance().isDeveloperModeOn() ?
                PaymentHelper.STRIPE_SANDBOX_KEY : PaymentHelper.STRIPE_PUBLIC_KEY;
        return stripeToken;
    }

    public static Card getAsStripeCard(CreditCard toBeConverted) {
        // Copies the number, expiry month, expiry year and CVV from the card.io scan result into a
        // Stripe Card, with no validation at this step.
        return new Card(toBeConverted.cardNumber, toBeConverted.expiryMonth, toBeConverted.expiryYear,
                toBeConverted.cvv);
    }

    /**
     * Maps an ICON_* id to a font glyph string. NEW_CC maps to the credit-card glyph, both PayPal
     * ids share one glyph, and Carte Blanche, Laser, Solo, Switch and unknown ids all take the
     * generic card glyph from the default branch.
     */
    public static String getPaymentFontImage(int imageIdentifier) {
        int imageId;
        switch (imageIdentifier) {
            case ICON_CC_AMEX_ID: {
                imageId = R.string.ic_payment_american_express;
                break;
            }
            case ICON_NEW_CC_ID: {
                imageId = R.string.ic_payment_credit_card;
                break;
            }
            case ICON_CC_MAESTRO_ID: {
                imageId = R.string.ic_payment_maestro;
                break;
            }
            case ICON_CC_MASTER_CARD_ID: {
                imageId = R.string.ic_payment_mastercard;
                break;
            }
            case ICON_CC_VISA_ID: {
                imageId = R.string.ic_payment_visa;
                break;
            }
            case ICON_PAYPAL_ID:
            case ICON_PAYPAL_ONE_TIME_ID: {
                imageId = R.string.ic_payment_paypal;
                break;
            }
            case ICON_CC_JCB_ID: {
                imageId = R.string.ic_payment_jcb;
                break;
            }
            case ICON_CC_DINERS_CLUB_INTERNATIONAL_ID: {
                imageId = R.string.ic_payment_diners;
                break;
            }
            case ICON_CC_DISCOVER_ID: {
                imageId = R.string.ic_payment_discover;
                break;
            }
            case ICON_CC_CHINA_UNION_PAY_ID: {
                imageId = R.string.ic_payment_unionpay;
                break;
            }
            case ICON_IDEAL_ID: {
                imageId = R.string.ic_payment_ideal;
                break;
            }
            default:
                imageId = R.string.ic_payment_card;

        }
        // Returns the resolved string, not the resource id.
        return SystemService.getInstance().getString(imageId);
    }

    /**
     * icon must be non-null. Names are compared case-insensitively in order, so "VISA" gives
     * ICON_CC_VISA_ID (14) and an unlisted brand gives ICON_UNKNOWN_ID (-1).
     */
    public static int getPaymentFontIconId(String icon) {
        if (icon.equalsIgnoreCase(NEW_CREDIT_CARD_ID)) {
            return ICON_NEW_CC_ID;
        } else if (icon.equalsIgnoreCase(IDEAL_ID)) {
            return ICON_IDEAL_ID;
        } else if (icon.equalsIgnoreCase(PAYPAL_ID)) {
            return ICON_PAYPAL_ID;
        } else if (icon.equalsIgnoreCase(PAYPAL_ONE_TIME_ID)) {
            return ICON_PAYPAL_ONE_TIME_ID;
        } else if (icon.equalsIgnoreCase(CC_MASTER_CARD_ID)) {
            return ICON_CC_MASTER_CARD_ID;
        } else if (icon.equalsIgnoreCase(CC_VISA_ID)) {
            return ICON_CC_VISA_ID;
        } else if (icon.equalsIgnoreCase(CC_MAESTRO_ID)) {
            return ICON_CC_MAESTRO_ID;
        } else if (icon.equalsIgnoreCase(CC_AMEX_ID)) {
            return ICON_CC_AMEX_ID;
        } else if (icon.equalsIgnoreCase(CC_CARTE_BLANCHE_ID)) {
            return ICON_CC_CARTE_BLANCHE_ID;
        } else if (icon.equalsIgnoreCase(CC_CC_JCB_ID)) {
            return ICON_CC_JCB_ID;
        } else if (icon.equalsIgnoreCase(CC_CHINA_UNION_PAY_ID)) {
            return ICON_CC_CHINA_UNION_PAY_ID;
        } else if (icon.equalsIgnoreCase(CC_DINERS_CLUB_INTERNATIONAL_ID)) {
            return ICON_CC_DINERS_CLUB_INTERNATIONAL_ID;
        } else if (icon.equalsIgnoreCase(CC_DISCOVER_ID)) {
            return ICON_CC_DISCOVER_ID;
        } else if (icon.equalsIgnoreCase(CC_LASER_ID)) {
            return ICON_CC_LASER_ID;
        } else if (icon.equalsIgnoreCase(CC_SOLO_ID)) {
            return ICON_CC_SOLO_ID;
        } else if (icon.equalsIgnoreCase(CC_SWITCH_ID)) {
            return ICON_CC_SWITCH_ID;
        } else
            return ICON_UNKNOWN_ID;
    }

    /**
     * Returns a drawable resource id. A null id, which is the id of a new card, gets the add icon;
     * names are compared case-insensitively; both PayPal ids share one drawable; and anything
     * unmatched gets the unknown drawable.
     */
    public static int getPaymentMethodIcon(String paymentId) {
        if (paymentId == null)
            return R.drawable.add_circle_ic;
        else if (paymentId.equalsIgnoreCase(CC_MASTER_CARD_ID))
            return R.drawable.master_card_dark;
        else if (paymentId.equalsIgnoreCase(CC_VISA_ID))
            return R.drawable.visa_dark;
        else if (paymentId.equalsIgnoreCase(CC_MAESTRO_ID))
            return R.drawable.maestro_dark;
        else if (paymentId.equalsIgnoreCase(CC_AMEX_ID))
            return R.drawable.american_express_dark;
        else if (paymentId.equalsIgnoreCase(CC_CARTE_BLANCHE_ID))
            return R.drawable.carte_blanche;
        else if (paymentId.equalsIgnoreCase(CC_CC_JCB_ID))
            return R.drawable.jcb_dark;
        else if (paymentId.equalsIgnoreCase(CC_CHINA_UNION_PAY_ID))
            return R.drawable.china_union_pay;
        else if (paymentId.equalsIgnoreCase(CC_DINERS_CLUB_INTERNATIONAL_ID))
            return R.drawable.diners_club_dark;
        else if (paymentId.equalsIgnoreCase(CC_DISCOVER_ID))
            return R.drawable.discover_dark;
        else if (paymentId.equalsIgnoreCase(CC_LASER_ID))
            return R.drawable.laser_dark;
        else if (paymentId.equalsIgnoreCase(CC_SOLO_ID))
            return R.drawable.solo_dark;
        else if (paymentId.equalsIgnoreCase(CC_SWITCH_ID))
            return R.drawable.switch_card;
        else if (paymentId.equalsIgnoreCase(PAYPAL_ID) || paymentId.equalsIgnoreCase(PAYPAL_ONE_TIME_ID))
            return R.drawable.paypal_dark;
        else if (paymentId.equalsIgnoreCase(IDEAL_ID))
            return R.drawable.icon_ideal;
        else
            return R.drawable.unknown;
    }


}
