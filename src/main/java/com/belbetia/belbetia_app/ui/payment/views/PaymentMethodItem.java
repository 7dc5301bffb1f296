/*
 * List row that displays one PaymentMethod: its icon, its name and its optional description, taken
 * from the method's PaymentItem, plus its validation status as colored text. setPaymentMethod
 * fills and shows the bound views, or hides most of them when given null. The getters expose the
 * same views so callers can adjust them directly. Status codes map to resources through two
 * switches that use the same codes, so a new code needs a case in both.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.payment.PaymentMethod;
import com.belbetia.belbetia_app.model.payment.items.PaymentItem;
import com.belbetia.belbetia_app.ui.common.views.BaseFrameLayout;

public class PaymentMethodItem extends BaseFrameLayout {

    @BindView(R.id.payment_method_type)
    public TextView paymentMethodType;
    @BindView(R.id.payment_method_status)
    public TextView paymentMethodStatus;
    @BindView(R.id.payment_method_description)
    public TextView paymentMethodDescription;
    @BindView(R.id.icon)
    public ImageView icon;
    @BindView(R.id.action_icon)
    public ImageView actionIcon;

    /**
     * Last value passed to setPaymentMethod, possibly null.
     */
    private PaymentMethod paymentMethod;

    public PaymentMethodItem(Context context) {
        super(context);
    }

    public PaymentMethodItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentMethodItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PaymentMethodItem(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TextView getStatusTextView() {
        return paymentMethodStatus;
    }

    public TextView getMethodDescriptionTextView() {
        return paymentMethodDescription;
    }

    public TextView getMethodTypeTextView() {
        return paymentMethodType;
    }

    public ImageView getIconImageView() {
        return icon;
    }

    public ImageView getActionIconImageView() {
        return actionIcon;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public PaymentMethodItem setPaymentMethod(PaymentMethod paymentMethod) {


        this.paymentMethod = paymentMethod;

        // All bound views are used directly, so the view must be inflated before this is called.
        if (paymentMethod != null) {
            this.paymentMethodStatus.setVisibility(VISIBLE);
            // getStateColor returns a color resource id, which ContextCompat.getColor resolves to
            // a color value for setTextColor.
            this.paymentMethodStatus.setTextColor(ContextCompat.getColor(getContext(),
                    getStateColor(paymentMethod.getValidationStatus())));

            this.paymentMethodStatus.setText(getStateText(paymentMethod.getValidationStatus()));

            PaymentItem item = paymentMethod.getAsItem();
            this.icon.setImageResource(item.getImage());
            this.icon.setVisibility(VISIBLE);
            this.paymentMethodType.setText(item.getName());
            this.paymentMethodType.setVisibility(VISIBLE);
            // The description is shown only when it is non-null and non-empty; otherwise it is
            // removed from the layout with GONE.
            if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                this.paymentMethodDescription.setVisibility(VISIBLE);
                this.paymentMethodDescription.setText(item.getDescription());
            } else {
                this.paymentMethodDescription.setVisibility(GONE);
            }
        } else {
            // With no method, the status, icon and name are removed from the layout, while the
            // description stays visible with empty text.
            this.paymentMethodStatus.setVisibility(GONE);
            this.icon.setVisibility(GONE);
            this.paymentMethodType.setVisibility(GONE);
            this.paymentMethodDescription.setVisibility(VISIBLE);
            this.paymentMethodDescription.setText("");
        }

        return this;
    }

    @Override
    public int getLayout() {
        return R.layout.payment_method_item;
    }

    // 0 = verified, 1 = not verified, 2 = pending
    private int getStateColor(int status) {
        // Any unrecognised status falls back to the verified color, the same as status 0.
        switch (status) {
            case 0:
                return R.color.green;
            case 1:
                return R.color.accent_red;
            case 2:
                return R.color.orange;

            default:
                return R.color.green;
        }
    }

    /**
     * Uses the same codes as getStateColor but returns string ids instead of colors; an unknown
     * status shows the verified text.
     */
    private int getStateText(int status) {
        switch (status) {
            case 0:
                return R.string.onstreet_payment_method_status_verified;
            case 1:
                return R.string.onstreet_payment_method_status_not_verified;
            case 2:
                return R.string.onstreet_payment_method_status_pending;

            default:
                return R.string.onstreet_payment_method_status_verified;
        }
    }
}
