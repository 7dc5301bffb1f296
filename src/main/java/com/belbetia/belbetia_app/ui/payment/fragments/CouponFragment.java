/*
 * Shows one row for adding a coupon to a payment, and keeps the amount and currency that the
 * coupon dialog needs. The amount and currency come from setup, either from a pricing group or
 * passed directly; the constructor tries the first group of the booking flow's parking location.
 * onBind wires the row so that a tap creates the dialog once, hands it the current amount and
 * currency, and shows it. A coupon picked there goes through setCoupon, which restyles the row,
 * and then to the outside listener. onBind then applies the shown flag and fires the initialized
 * listener, and setCoupon needs the row to be bound first.
 */
package com.belbetia.belbetia_app.ui.payment.fragments;

import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.interfaces.OnInitializedListener;
import com.belbetia.belbetia_app.interfaces.OnItemSelected;
import com.belbetia.belbetia_app.model.bookings.transactions.Coupon;
import com.belbetia.belbetia_app.model.offstreet.Group;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;
import com.belbetia.belbetia_app.ui.payment.views.AddCouponDialog;
import com.belbetia.belbetia_app.utils.PriceFormatter;
import com.belbetia.belbetia_service.booking.BookingFlowManager;

import java.math.BigDecimal;

public class CouponFragment extends BaseFragment {

    @BindView(R.id.add_coupon_row)
    public EditRowView addCouponRow;
    private BigDecimal amount;
    private String currency;
    private Coupon coupon;
    private AddCouponDialog addCouponDialog;
    private OnItemSelected<Coupon> onCouponSelectedListener;
    private OnInitializedListener onInitializedListener;
    /**
     * The row starts visible, and onBind applies this flag once the row exists.
     */
    private boolean shown = true;

    public CouponFragment() {
        super(true);
        // When there is no parking location yet, amount and currency stay null and hasSetup
        // reports false until setup or the setters are called.
        if (BookingFlowManager.getParkingLocation() != null) {
            setup(BookingFlowManager.getParkingLocation().getFirstGroup());
        }
    }

    @Override
    protected void onBind() {
        super.onBind();
        addCouponRow.setClickable(true);
        addCouponRow.addRowClickListener(view -> {
            // The dialog is built once and reused. Its selection callback looks up
            // getOnCouponSelectedListener when a coupon is picked, so a listener set after the
            // dialog was built still gets the coupon.
            if (addCouponDialog == null) {
                addCouponDialog = new AddCouponDialog(getContext())
                        .setOnCouponSelectedListener(coupon -> {
                            setCoupon(coupon);
                            if (getOnCouponSelectedListener() != null) {
                                getOnCouponSelectedListener().onSelected(coupon);
                            }
                        });
            }
            // These values are pushed on every tap because setAmount and setCurrency do not touch
            // an existing dialog; this is how their changes reach it.
            addCouponDialog.setAmountToRequest(amount);
            addCouponDialog.setCurrency(currency);
            // Skips show when the dialog is already up, for example on a second quick tap.
            if (!addCouponDialog.isShown()) {
                addCouponDialog.show();
            }
        });
        updateRowVisibility();
        // Fires only after the row is bound and its visibility is set, so the listener may call
        // setCoupon from here.
        if (onInitializedListener != null) {
            onInitializedListener.onInitialized(this);
        }
    }

    /**
     * True once the binding has assigned the row; unbind sets it back to null, which makes this
     * false again.
     */
    public boolean isInitialized() {
        return addCouponRow != null;
    }

    public boolean isShown() {
        return shown;
    }

    public CouponFragment setShown(boolean shown) {
        this.shown = shown;
        // Before binding, updateRowVisibility does nothing and only the flag is stored.
        updateRowVisibility();
        return this;
    }

    public boolean hasCoupon() {
        return coupon != null;
    }

    public OnItemSelected<Coupon> getOnCouponSelectedListener() {
        return onCouponSelectedListener;
    }

    public CouponFragment setOnCouponSelectedListener(OnItemSelected<Coupon> onCouponSelectedListener) {
        this.onCouponSelectedListener = onCouponSelectedListener;
        return this;
    }

    public OnInitializedListener getOnInitializedListener() {
        return onInitializedListener;
    }

    public CouponFragment setOnInitializedListener(OnInitializedListener onInitializedListener) {
        this.onInitializedListener = onInitializedListener;
        return this;
    }

    /**
     * True only when both values are non-null, through either setup overload or both setters.
     */
    public boolean hasSetup() {
        return amount != null && currency != null;
    }

    public CouponFragment setup(Group pricingGroup) {
        // The amount is the group's total price, and an existing dialog gets the whole group
        // rather than the two derived values.
        this.amount = pricingGroup.getTotalPriceDecimal();
        this.currency = pricingGroup.getPricing().getCurrency();
        if (addCouponDialog != null) {
            addCouponDialog.setup(pricingGroup);
        }
        return this;
    }

    public CouponFragment setup(BigDecimal amount, String currency) {
        this.amount = amount;
        this.currency = currency;
        if (addCouponDialog != null) {
            addCouponDialog.setup(amount, currency);
        }
        return this;
    }

    public CouponFragment setAmount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public CouponFragment setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    /**
     * Reads addCouponRow with no null check, so call it only after onBind has bound the row.
     * Passing null resets the row to its empty state.
     */
    public CouponFragment setCoupon(Coupon coupon) {
        this.coupon = coupon;
        if (coupon != null) {
            // The deduction is shown as a negative price: a deduction of 2.5 passes -2.5 to
            // PriceFormatter.print in the stored currency.
            addCouponRow.setValue(PriceFormatter.print(-coupon.getDeductionDecimal().doubleValue(), currency, true));
            addCouponRow.setValueColor(ContextCompat.getColor(getContext(), R.color.black));
            addCouponRow.setRightIconVisibility(View.VISIBLE);
            addCouponRow.setRightIconSource(R.drawable.icon_arrow);

        } else {
            // The empty state clears the value, greys it, and swaps the arrow for an add icon; the
            // right icon stays visible in both branches.
            addCouponRow.setValue(null);
            addCouponRow.setValueColor(ContextCompat.getColor(getContext(), R.color.grey));
            addCouponRow.setRightIconVisibility(View.VISIBLE);
            addCouponRow.setRightIconSource(R.drawable.icons_misc_add);
        }
        return this;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    /**
     * The null check lets setShown run before the view is bound.
     */
    private void updateRowVisibility() {
        if (addCouponRow != null) {
            addCouponRow.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getFragmentLayout() {
        // The layout must contain add_coupon_row, because the binding requires that view.
        return R.layout.edit_coupon_view;
    }
}
