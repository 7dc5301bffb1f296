/*
 * Lets the user choose how much account credit to apply to a parking fee after any coupon
 * deduction. A CreditsStatusEvent on the main thread brings the balance, country and user
 * currency. setup and the setters bring the fee, currency, coupon and chosen value. Until
 * initialize succeeds, update, updateRowVisibility and updateCreditsEntryText return early. After
 * that, update recomputes the remaining fee, caps the chosen credits, refreshes any popup and
 * redraws the row. A choice made in the popup is posted as an event, stored, and passed to the
 * outside listener.
 */
package com.belbetia.belbetia_app.ui.payment.fragments;

import android.view.View;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.payment.CreditsSelectedEvent;
import com.belbetia.belbetia_app.event.payment.CreditsStatusEvent;
import com.belbetia.belbetia_app.interfaces.OnInitializedListener;
import com.belbetia.belbetia_app.interfaces.OnItemSelected;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.common.interfaces.OnItemActionListener;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;
import com.belbetia.belbetia_app.ui.payment.views.CreditsSelectionPopup;
import com.belbetia.belbetia_app.utils.MathHelper;
import com.belbetia.belbetia_app.utils.PriceFormatter;

import java.math.BigDecimal;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreditsFragment extends BaseFragment {

    @BindView(R.id.select_credits_row)
    public EditRowView selectCreditsRow;

    CreditsSelectionPopup creditsSelectionPopup;
    private Coupon coupon;
    BigDecimal parkingFee;
    /**
     * The credit amount chosen; after each update it is no greater than remainingFee.
     */
    BigDecimal creditsValue;
    /**
     * The balance from the latest status event; choosing credits never changes it.
     */
    private BigDecimal originalCredits;
    /**
     * Computed only in update: the fee minus a usable coupon deduction.
     */
    private BigDecimal remainingFee;
    private String currency;
    private String userCurrency;
    private String country;
    private boolean shown = true;
    /**
     * Set to true by the first successful initialize; no code here sets it back to false.
     */
    private boolean initialized;
    OnItemSelected<BigDecimal> onItemSelectedListener;
    private OnInitializedListener onInitializedListener;

    public CreditsFragment() {
        super(true);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreditsEvent(CreditsStatusEvent event) {
        // Returns early when isEventForMe rejects the event.
        if (!isEventForMe(event)) return;
        log(event.getCredits());
        originalCredits = event.getCredits();
        country = event.getCountry();
        userCurrency = event.getCurrency();
        // A currency already set on the fragment wins; the event only fills it when it is missing.
        // userCurrency always comes from the event.
        if (currency == null) {
            currency = event.getCurrency();
        }
        initialize();
    }

    @Override
    protected void onBind() {
        super.onBind();
        // Binding may supply the last missing piece, the row, so initialize is tried here.
        initialize();
        selectCreditsRow.setClickable(true);
        selectCreditsRow.addRowClickListener(view -> {
            // The popup may be created on the first tap, but it is only shown once initialization
            // has succeeded; taps before that do nothing visible.
            if (creditsSelectionPopup == null) {
                creditsSelectionPopup = new CreditsSelectionPopup(getContext()).setTitle(R.string.credit);
            }
            if (!initialized) {
                return;
            }
            if (!creditsSelectionPopup.isShown()) {
                creditsSelectionPopup.setCurrency(currency)
                        .setCreditsValue(creditsValue)
                        .setAvailableCredits(originalCredits)
                        .setRemainingFee(remainingFee)
                        .addMethodChangedListener(new OnItemActionListener<BigDecimal>() {
                            @Override
                            public void onAdd(BigDecimal value) {
                                log(value);
                                creditsSelectionPopup.hide();
                            }

                            @Override
                            public void onSelect(BigDecimal value) {
                                log(value);
                                // The event carries the chosen value and the full parkingFee, not
                                // remainingFee.
                                postEvent(new CreditsSelectedEvent(CreditsFragment.this)
                                        .setSelected(value).setParkingFee(parkingFee));
                                creditsValue = value;
                                update();
                                if (onItemSelectedListener != null) {
                                    onItemSelectedListener.onSelected(value);
                                }
                                creditsSelectionPopup.hide();
                            }

                            @Override
                            public void onDelete(BigDecimal value) {
                                log(value);
                                creditsSelectionPopup.hide();
                            }
                        }).show();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * This update does nothing before initialization. A successful initialize runs update itself.
     */
    public CreditsFragment setup(BigDecimal parkingFee, String currency) {
        this.parkingFee = parkingFee;
        this.currency = currency;
        update();
        initialize();
        return this;
    }

    public BigDecimal getCreditsValue() {
        return creditsValue;
    }

    public CreditsFragment setCreditsValue(BigDecimal creditsValue) {
        this.creditsValue = creditsValue;
        update();
        return this;
    }

    public BigDecimal getRemainingFee() {
        return remainingFee;
    }

    public BigDecimal getParkingFee() {
        return parkingFee;
    }

    public CreditsFragment setParkingFee(BigDecimal parkingFee) {
        this.parkingFee = parkingFee;
        update();
        // After initialization, a new fee does not reset creditsValue; update only caps it at the
        // new remaining fee.
        if (!initialized) initialize();
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public CreditsFragment setCurrency(String currency) {
        this.currency = currency;
        update();
        return this;
    }

    public String getUserCurrency() {
        return userCurrency;
    }

    public CreditsFragment setUserCurrency(String userCurrency) {
        this.userCurrency = userCurrency;
        update();
        return this;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public CreditsFragment setCoupon(Coupon coupon) {
        this.coupon = coupon;
        update();
        return this;
    }

    public boolean isShown() {
        return shown;
    }

    public CreditsFragment setShown(boolean shown) {
        this.shown = shown;
        updateRowVisibility();
        return this;
    }

    public OnItemSelected<BigDecimal> getOnCreditsSelectedListener() {
        return onItemSelectedListener;
    }

    public CreditsFragment setOnCreditsSelectedListener(OnItemSelected<BigDecimal> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
        return this;
    }

    public OnInitializedListener getOnInitializedListener() {
        return onInitializedListener;
    }

    public CreditsFragment setOnInitializedListener(OnInitializedListener onInitializedListener) {
        this.onInitializedListener = onInitializedListener;
        return this;
    }

    public boolean canUseBelbetiaCredit() {
        return canUseBelbetiaCredit(currency);
    }

    public boolean canUseBelbetiaCredit(String currency) {
        // Needs the user currency to match, ignoring case, and a positive balance. For example,
        // "eur" against "EUR" with a balance of 3 gives true, and a balance of 0 gives false.
        return userCurrency != null && userCurrency.equalsIgnoreCase(currency) && MathHelper.isGreaterThanZero(originalCredits);
    }

    final void update() {
        if (!initialized) {
            return;
        }
        log();
        // The coupon counts only when its deduction is positive and no greater than the fee. With
        // a fee of 10, a deduction of 4 leaves 6, while a deduction of 12 is ignored and leaves
        // 10.
        if (coupon != null
                && (coupon.getDeductionDecimal().compareTo(BigDecimal.ZERO) > 0)
                && (parkingFee.compareTo(coupon.getDeductionDecimal()) >= 0)) {
            remainingFee = parkingFee.subtract(coupon.getDeductionDecimal());
        } else {
            remainingFee = parkingFee;
        }
        // Lowers the chosen credits and never raises them: with a remaining fee of 6, a choice of
        // 8 becomes 6.
        if (creditsValue.compareTo(remainingFee) >= 0) {
            creditsValue = remainingFee;
        }
        // Refreshes an existing popup so that it shows the recomputed values.
        if (creditsSelectionPopup != null) {
            creditsSelectionPopup.setCurrency(currency)
                    .setCreditsValue(creditsValue)
                    .setAvailableCredits(originalCredits)
                    .setRemainingFee(remainingFee);
        }
        updateRowVisibility();
        updateCreditsEntryText();
    }

    private void updateCreditsEntryText() {
        if (!initialized) {
            return;
        }
        // The title shows the whole balance, and the value shows the chosen credits as a negative
        // price, or the edit-action text when nothing is chosen. invalidate and requestLayout make
        // the row redraw with the new texts.
        selectCreditsRow.setTitle(String.format(getResources().getString(R.string.payments_credits_placeholder),
                PriceFormatter.print(originalCredits.doubleValue(), currency, true)));
        if (creditsValue.compareTo(BigDecimal.ZERO) > 0) {
            selectCreditsRow.setValue(PriceFormatter.print(-creditsValue.doubleValue(), currency, true));
        } else {
            selectCreditsRow.setValue(R.string.edit_action);
        }
        selectCreditsRow.invalidate();
        selectCreditsRow.requestLayout();
    }

    private void updateRowVisibility() {
        if (!initialized) {
            return;
        }
        // A zero fee hides the row even though initialize accepts a zero fee; the credit must also
        // be usable in the fragment's own currency.
        boolean show = shown
                && canUseBelbetiaCredit(currency)
                && MathHelper.isGreaterThanZero(parkingFee);
        selectCreditsRow.setVisibility(!show ? View.GONE : View.VISIBLE);
        log(show);
    }

    /**
     * Runs from the credit event, from onBind, from setup and, until it has succeeded, from
     * setParkingFee; a negative fee (the checkout's -1 before its fee is known) counts as none yet.
     * Each successful run resets creditsValue to the smaller of balance and fee (balance 5, fee 8
     * gives 5) and fires the initialized listener again.
     */
    private void initialize() {
        if (selectCreditsRow != null && originalCredits != null && MathHelper.isZeroOrGreater(parkingFee) && currency != null && userCurrency != null) {
            initialized = true;
            // An equal balance and fee take the fee; a balance of 12 and a fee of 8 give 8.
            if (originalCredits.compareTo(parkingFee) >= 0) {
                creditsValue = parkingFee;
            } else {
                creditsValue = originalCredits;
            }
            // update runs after initialized is set, so it goes through and may lower creditsValue
            // again to the coupon-reduced fee.
            update();
            if (onInitializedListener != null) {
                onInitializedListener.onInitialized(this);
            }
        }
    }

    @Override
    protected int getFragmentLayout() {
        // The layout must contain select_credits_row, which the binding requires.
        return R.layout.edit_credit_view;
    }
}
