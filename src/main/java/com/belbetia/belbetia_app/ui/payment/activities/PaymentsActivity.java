/*
 * Runs the checkout screen. It takes the parking fee, currency, group and extension flag from a
 * PaymentParamsEvent, passes them to the attached coupon, credits and payment-method fragments,
 * and shows the fee left to pay. Each fragment is captured in onAttachFragment, and its
 * initialized or selection listeners call back into updateThirdParty and calculateFinalFee, so the
 * total is recomputed whenever any piece changes. calculateFinalFee returns early until the fee,
 * the currency and all three fragments are ready, so events and fragments may arrive in any order.
 * Pressing pay posts a CheckoutRequestEvent built from the current coupon, credits, total and,
 * when allowed, the selected payment method.
 */
package com.belbetia.belbetia_app.ui.payment.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.CheckoutRequestEvent;
import com.belbetia.belbetia_app.event.bookings.CheckoutResponseEvent;
import com.belbetia.belbetia_app.event.bookings.PaymentParamsEvent;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.model.payment.PaymentMethodWrapper;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem;
import com.belbetia.belbetia_app.ui.common.views.StateButton;
import com.belbetia.belbetia_app.ui.common.views.TermsAndConditionsView;
import com.belbetia.belbetia_app.ui.payment.fragments.CouponFragment;
import com.belbetia.belbetia_app.ui.payment.fragments.CreditsFragment;
import com.belbetia.belbetia_app.ui.payment.fragments.PaymentFragment;
import com.belbetia.belbetia_app.utils.MathHelper;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_service.system.FeatureSwitcher;

import java.math.BigDecimal;

public class PaymentsActivity extends BasePaymentActivity {

    public static final String AVAILABLE_CREDITS = "available_credits";
    public static final String PARKING_FEE = "parking_fee";

    @BindView(R.id.text_view_fee_value)
    public TextView textViewFeeValue;

    @BindView(R.id.text_view_total_fee_value)
    public TextView textViewTotalFeeValue;

    @BindView(R.id.terms)
    public TermsAndConditionsView terms;

    @BindView(R.id.pay_now_button)
    public StateButton payNowButton;

    @BindView(R.id.payment_layout)
    public LinearLayout paymentLayout;

    private CouponFragment couponFragment;
    private CreditsFragment creditsFragment;
    private PaymentFragment paymentFragment;
    /**
     * When false, the payment list is dimmed and not clickable, and onPayNowClick sends no payment
     * method. updateThirdParty sets it from whether the coupon plus credits cover the fee.
     */
    private boolean canUseThirdPartyMethod = true;

    private Coupon coupon;
    /**
     * Amount left after the coupon and credits. Only calculateFinalFee writes it, and it is sent
     * as the payment fee on checkout.
     */
    private BigDecimal totalFee = BigDecimal.ZERO;
    /**
     * Starts at -1 until onPaymentParamsReceived sets the event's fee. Because -1 is not above
     * zero, the fee-based coupon setup in setupCouponFragment is skipped before that event
     * arrives.
     */
    private BigDecimal parkingFee = new BigDecimal(-1);
    private String currency;

    /**
     * Set from the params event. An extension disables the iDEAL option and, when there is no
     * positive fee, hides the coupon section.
     */
    private boolean isExtension;

    /**
     * When present, the coupon fragment is set up from the group instead of from the fee and
     * currency.
     */
    private Group group;

    /**
     * The flag is stored before the null check, so onPayNowClick follows it even when the layout
     * is not yet bound and nothing can be dimmed.
     */
    private void setThirdPartyMethodEnabled(boolean value) {
        canUseThirdPartyMethod = value;
        if (paymentLayout == null) return;

        // Dims the payment list to 30% opacity when the coupon and credits already cover the fee.
        if (!canUseThirdPartyMethod) {
            paymentLayout.setAlpha(0.3f);
        } else {
            paymentLayout.setAlpha(1f);
        }

        if (paymentFragment != null) {
            paymentFragment.setClickable(canUseThirdPartyMethod);
        }
    }

    private boolean isCreditsInitialized() {
        return creditsFragment != null && creditsFragment.isInitialized();
    }

    private boolean isCouponInitialized() {
        return couponFragment != null && couponFragment.isInitialized();
    }

    /**
     * Unlike the coupon and credits checks, the payment fragment counts as ready as soon as it is
     * attached.
     */
    private boolean isPaymentFragmentInitialized() {
        return paymentFragment != null;
    }

    private PaymentMethodWrapper getPaymentMethodWrapper() {
        return paymentFragment.getSelected();
    }

    /**
     * Starts from parkingFee, subtracts the coupon deduction and then the usable credits. Each
     * subtraction happens only when MathHelper.compare accepts the current amount against that
     * deduction; otherwise the amount carries through unchanged, because subtracting zero does
     * nothing. For example, a fee of 10.00 with a 3.00 coupon and 2.00 credits gives 5.00 when
     * both checks pass.
     */
    private void calculateFinalFee() {
        // Returns early until the fee, currency and all three fragments are ready, which is why
        // every setup and event path calls this method again.
        if (!isPriceCalculationPossible()) return;
        log();

        BigDecimal startingFee = parkingFee;

        BigDecimal couponDeduction = (coupon != null)
                ? coupon.getDeductionDecimal()
                : BigDecimal.ZERO;

        // Credits count only when the credits fragment allows their use.
        BigDecimal creditsToBeUsed = (creditsFragment.canUseBelbetiaCredit())
                ? creditsFragment.getCreditsValue()
                : BigDecimal.ZERO;

        if (MathHelper.compare(2, startingFee, couponDeduction)) {
            startingFee = startingFee.subtract(couponDeduction);
        } else {
            startingFee = startingFee.subtract(BigDecimal.ZERO);
        }

        if (MathHelper.compare(2, startingFee, creditsToBeUsed)) {
            totalFee = startingFee.subtract(creditsToBeUsed);
        } else {
            totalFee = startingFee.subtract(BigDecimal.ZERO);
        }

        String textToShow = PriceFormatter.print(totalFee.doubleValue(), currency, true);
        textViewTotalFeeValue.setText(textToShow);

        // The button label puts the same formatted total into the string resource's format
        // placeholder.
        payNowButton.setText(String.format(getResources().getString(R.string.payments_pay_now_button_text), textToShow));
    }

    /**
     * The fee must be non-null and pass isParkingspaceAvailable, the currency must be known, and
     * all three fragments must be attached, with coupon and credits also reporting initialized.
     */
    private boolean isPriceCalculationPossible() {
        return parkingFee != null
                && isParkingspaceAvailable()
                && currency != null
                && isCouponInitialized()
                && isPaymentFragmentInitialized()
                && isCreditsInitialized();
    }

    private boolean canBook() {
        // A payment method counts as present when the total is above zero and a third-party item
        // is selected, or when the total is zero and no method is needed.
        boolean hasPaymentMethod =
                (MathHelper.isGreaterThanZero(totalFee) && getThirdPartyItem() != null)
                || MathHelper.isZero(totalFee);

        // This toast covers only the missing-method case; other failing conditions block the
        // booking silently.
        if (!hasPaymentMethod) {
            showToast(R.string.onstreet_msg_no_payment_method);
        }

        return terms.hasAccepted()
                && creditsFragment != null
                && couponFragment != null
                && isPriceCalculationPossible()
                && hasPaymentMethod;
    }

    /**
     * Disables the button only for booking state 3; every other state enables it.
     */
    private void enablePayNowButton(int bookingState) {
        enablePayNowButton(bookingState != 3);
    }

    private void enablePayNowButton(boolean enabled) {
        payNowButton.setEnabled(enabled);
    }

    private boolean isParkingspaceAvailable() {
        return MathHelper.isZeroOrGreater(parkingFee);
    }

    /**
     * iDEAL is offered only for non-extension bookings when the user's country equals "NL".
     */
    private boolean canBookByIdeal() {
        return !isExtension && getUserManager().getCountry().equals("NL");
    }

    private PaymentItem getThirdPartyItem() {
        return paymentFragment != null ? paymentFragment.getSelectedAsPaymentItem() : null;
    }

    /**
     * Once the coupon fragment initializes, any coupon it already holds is adopted. Each later
     * selection replaces coupon. Both paths call updateFragments so the credits and the total
     * follow.
     */
    private void setupCouponFragment(CouponFragment fragment) {
        log();
        couponFragment = fragment;
        PaymentsActivity activity = this;
        couponFragment
                .setOnInitializedListener(ignore -> {
                    if (activity.couponFragment.getCoupon() != null) {
                        activity.coupon = activity.couponFragment.getCoupon();
                    }
                    activity.updateFragments();
                })
                .setOnCouponSelectedListener(coupon -> {
                    log(coupon);
                    activity.coupon = coupon;
                    activity.updateFragments();
                })
        ;

        // A group takes precedence. Otherwise the fee-based setup needs a positive fee and a known
        // currency; without them nothing is set up here, and updateFragments does it once the
        // values arrive.
        if (group != null) {
            couponFragment.setup(group);
        } else if (parkingFee.compareTo(BigDecimal.ZERO) > 0 && currency != null) {
            couponFragment.setup(parkingFee, currency);
        }

        // Pushes a coupon this activity already holds into the newly attached fragment so both
        // agree.
        if (coupon != null) {
            couponFragment.setCoupon(coupon);
        }

        updateFragments();

    }

    /**
     * Enables the third-party list only while the coupon value plus credits stay below the fee.
     * For a fee of 10.00, a 4.00 coupon and 5.00 credits sum to 9.00, so the list stays enabled;
     * 6.00 credits would make 10.00 and disable it.
     */
    private void updateThirdParty() {
        if (couponFragment == null || creditsFragment == null) {
            return;
        }

        if (getCouponValue().add(getCreditsValue()).compareTo(parkingFee) < 0) {
            setThirdPartyMethodEnabled(true);
        } else {
            setThirdPartyMethodEnabled(false);
        }
    }

    /**
     * Returns null unless the coupon fragment is initialized and holds a coupon, so checkout sends
     * a coupon only from a ready fragment.
     */
    private Coupon getCoupon() {
        return couponFragment != null
                && couponFragment.isInitialized()
                && couponFragment.hasCoupon()
                ? couponFragment.getCoupon()
                : null;
    }

    /**
     * This value feeds only updateThirdParty. The displayed total uses the coupon's
     * getDeductionDecimal instead.
     */
    private BigDecimal getCouponValue() {
        return couponFragment != null
                && couponFragment.isInitialized()
                && couponFragment.hasCoupon()
                ? couponFragment.getCoupon().getValueDecimal()
                : new BigDecimal(0);
    }

    /**
     * Zero unless the credits fragment is ready and allows credit use. The same value is sent on
     * checkout.
     */
    private BigDecimal getCreditsValue() {
        return creditsFragment != null
                && creditsFragment.isInitialized()
                && creditsFragment.canUseBelbetiaCredit()
                ? creditsFragment.getCreditsValue()
                : new BigDecimal(0);
    }

    /**
     * Both initialization and each credit selection re-evaluate the third-party switch before
     * recomputing the total. setup gets the fee and currency known at attach time, possibly still
     * -1 and null; updateFragments later pushes the real values.
     */
    private void setupCreditsFragment(CreditsFragment fragment) {
        log();
        creditsFragment = fragment;
        PaymentsActivity activity = this;
        creditsFragment
                .setOnInitializedListener(ignore -> {
                    activity.updateThirdParty();
                    activity.calculateFinalFee();
                })
                .setOnCreditsSelectedListener(ignore -> {
                    activity.updateThirdParty();
                    activity.calculateFinalFee();
                })
                .setup(parkingFee, currency);
        updateFragments();
    }

    /**
     * Offers card, one-time PayPal and quick add, with selection and adding allowed but deletion
     * off. Saved PayPal and post-payment depend on feature switches, and iDEAL depends on
     * canBookByIdeal.
     */
    private void setupPaymentFragment(PaymentFragment fragment) {
        paymentFragment = fragment;
        paymentFragment
                .setUseCreditCards(true)
                .setUsePayPal(FeatureSwitcher.getInstance().isPaypalPaymentMethodEnabled())
                .setUseIdeal(canBookByIdeal())
                .setUsePayPalOneTime(true)
                .setUsePostPaymentFeature(FeatureSwitcher.getInstance().isPostPaymentEnabled())
                .forceAsPrimary(false)
                .setQuickAddMode(true)
                .setSelectionEnabled(true)
                .setAddEnabled(true)
                .setDeletionEnabled(false)
        ;
        PaymentsActivity activity = this;
        // Once the fragment has initialized, the third-party state and the total are recomputed.
        paymentFragment.setupEditRow().setOnInitializedListener(ignore -> {
            activity.updateThirdParty();
            activity.calculateFinalFee();
        });

        updateFragments();
    }

    // region EventBus

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Routes each attached fragment to its setup method; fragments of any other type are
        // ignored.
        super.onAttachFragment(fragment);
        if (fragment instanceof CouponFragment) {
            setupCouponFragment((CouponFragment) fragment);
        } else if (fragment instanceof PaymentFragment) {
            setupPaymentFragment((PaymentFragment) fragment);
        } else if (fragment instanceof CreditsFragment) {
            setupCreditsFragment((CreditsFragment) fragment);
        }
    }

    @Override
    public void onPaymentParamsReceived(PaymentParamsEvent event) {
        super.onPaymentParamsReceived(event);
        log();
        // The group and the terms are set only while no group is held; after that, later events do
        // not replace them.
        if (group == null) {
            this.group = event.getGroup();
            terms.setup(group);
        }

        this.currency = event.getCurrency();
        this.parkingFee = event.getParkingFee();
        this.isExtension = event.isExtension();

        // Pushes the new values to all fragments and recomputes before the button state and the
        // fee text are refreshed.
        updateFragments();

        enablePayNowButton(event.getBookingState());
        populatePaymentFields();
    }

    @Override
    public void onCheckoutResponseReceived(CheckoutResponseEvent event) {
        super.onCheckoutResponseReceived(event);
        // The booking state in the checkout result decides whether the pay button can be pressed
        // again.
        enablePayNowButton(event.getBookingState());
    }

    // endregion

    // region onClick

    @OnClick(R.id.pay_now_button)
    public void onPayNowClick() {
        if (canBook()) {
            // The selected method is left out when the coupon and credits cover the fee.
            postEvent(new CheckoutRequestEvent(this)
                    .setPaymentMethodWrapper(canUseThirdPartyMethod ? getPaymentMethodWrapper() : null)
                    .setCoupon(getCoupon())
                    .setCredits(getCreditsValue())
                    .setPaymentFee(totalFee)
            );
        }
    }

    // endregion

    // region Life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payments_activity);
        ButterKnife.bind(this);
        setupTitleActionBar(getResources().getString(R.string.booking_checkout_button_text));
        // Runs before any params arrive; calculateFinalFee still returns early at that point.
        updateFragments();
    }

    // endregion

    private void populatePaymentFields() {
        // Shows the unavailable text and skips the total when the fee fails the availability
        // check.
        if (!isParkingspaceAvailable()) {
            textViewFeeValue.setText(R.string.price_unavailable);
            return;
        }

        String textToShow = PriceFormatter.print(parkingFee.doubleValue(), currency, true);
        textViewFeeValue.setText(textToShow);

        calculateFinalFee();
    }

    /**
     * Copies the fee, currency and coupon to the credits fragment, and reapplies the payment
     * options because iDEAL depends on isExtension. It then hides the coupon fragment or sets it
     * up once, and finally recalculates the third-party state and the total.
     */
    private void updateFragments() {
        if (creditsFragment != null) {
            creditsFragment
                    .setParkingFee(parkingFee)
                    .setCurrency(currency)
                    .setCoupon(coupon);
        }

        if (paymentFragment != null) {
            paymentFragment
                    .setUseCreditCards(true)
                    .setUsePayPal(FeatureSwitcher.getInstance().isPaypalPaymentMethodEnabled())
                    .setUseIdeal(canBookByIdeal())
                    .setUsePayPalOneTime(true)
                    .setUsePostPaymentFeature(FeatureSwitcher.getInstance().isPostPaymentEnabled());
        }

        if (couponFragment != null) {
            // The coupon is hidden for extensions without a positive fee. Otherwise the fragment
            // is set up once with the fee and currency, after both are known.
            if (parkingFee.compareTo(BigDecimal.ZERO) <= 0 && isExtension) {
                couponFragment.setShown(false);
            } else if (!couponFragment.hasSetup() && isParkingspaceAvailable() && currency != null) {
                couponFragment.setup(parkingFee, currency);
            }
        }

        updateThirdParty();
        calculateFinalFee();
    }

}
