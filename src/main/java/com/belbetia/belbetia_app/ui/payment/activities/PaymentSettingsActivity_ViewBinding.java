/*
 * Binds PaymentSettingsActivity's views and click handlers. It looks up the credits, monthly
 * payments and payment methods views under a root view and assigns the two CardView fields. It
 * then attaches debounced click listeners that call the matching activity methods. unbind reverses
 * this, clearing the fields and listeners, and can run only once.
 */
package com.belbetia.belbetia_app.ui.payment.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class PaymentSettingsActivity_ViewBinding implements Unbinder {
    private PaymentSettingsActivity target;

    /**
     * Kept so unbind can remove the click listeners it set.
     */
    private View view2131296487;
    private View view2131296753;
    private View view2131296863;

    @UiThread
    public PaymentSettingsActivity_ViewBinding(PaymentSettingsActivity target) {
        // Uses the window's decor view as the root for the lookups.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PaymentSettingsActivity_ViewBinding(final PaymentSettingsActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails if the view is absent, naming the field and method in its
        // message; castView checks that the view is a CardView.
        view = Utils.findRequiredView(source, R.id.credits_item, "field 'creditsView' and method 'onCreditsItemClick'");
        target.creditsView = Utils.castView(view, R.id.credits_item, "field 'creditsView'", CardView.class);
        view2131296487 = view;
        // DebouncingOnClickListener drops rapid repeat clicks before calling the activity handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCreditsItemClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.monthly_payments_item, "field 'monthlyPaymentsItem' and method 'onMonthlyPaymentsItemClick'");
        target.monthlyPaymentsItem = Utils.castView(view, R.id.monthly_payments_item, "field 'monthlyPaymentsItem'", CardView.class);
        view2131296753 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMonthlyPaymentsItemClick(clicked);
            }
        });
        // This view only gets a click handler; no field is assigned.
        view = Utils.findRequiredView(source, R.id.payment_methods_item, "method 'onPaymentMethodsItemClick'");
        view2131296863 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPaymentMethodsItemClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PaymentSettingsActivity target = this.target;
        // The target is cleared first, so a second unbind throws instead of touching null fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.creditsView = null;
        target.monthlyPaymentsItem = null;

        view2131296487.setOnClickListener(null);
        view2131296487 = null;
        view2131296753.setOnClickListener(null);
        view2131296753 = null;
        view2131296863.setOnClickListener(null);
        view2131296863 = null;
    }
}
