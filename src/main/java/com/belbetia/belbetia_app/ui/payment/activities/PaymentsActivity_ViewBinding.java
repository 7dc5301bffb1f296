/*
 * Assigns PaymentsActivity's annotated fields from views found by id, either in the window's decor
 * view or in a given root. It routes pay-button clicks to onPayNowClick through a debouncing
 * listener. unbind clears those fields and the click listener and may run only once.
 */
package com.belbetia.belbetia_app.ui.payment.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.StateButton;
import com.belbetia.belbetia_app.ui.common.views.TermsAndConditionsView;

public class PaymentsActivity_ViewBinding implements Unbinder {
  private PaymentsActivity target;

  private View payNowButtonView;

  @UiThread
  public PaymentsActivity_ViewBinding(PaymentsActivity target) {
    // Uses the activity's whole window as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentsActivity_ViewBinding(final PaymentsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, when the view is missing or of another
    // type.
    target.textViewFeeValue = Utils.findRequiredViewAsType(source, R.id.text_view_fee_value, "field 'textViewFeeValue'", TextView.class);
    target.textViewTotalFeeValue = Utils.findRequiredViewAsType(source, R.id.text_view_total_fee_value, "field 'textViewTotalFeeValue'", TextView.class);
    target.terms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'terms'", TermsAndConditionsView.class);
    // The pay button is kept in payNowButtonView so unbind can still remove its listener after the
    // activity field is cleared.
    view = Utils.findRequiredView(source, R.id.pay_now_button, "field 'payNowButton' and method 'onPayNowClick'");
    target.payNowButton = Utils.castView(view, R.id.pay_now_button, "field 'payNowButton'", StateButton.class);
    payNowButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast double
    // tap does not call onPayNowClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayNowClick();
      }
    });
    target.paymentLayout = Utils.findRequiredViewAsType(source, R.id.payment_layout, "field 'paymentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentsActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewFeeValue = null;
    target.textViewTotalFeeValue = null;
    target.terms = null;
    target.payNowButton = null;
    target.paymentLayout = null;

    payNowButtonView.setOnClickListener(null);
    payNowButtonView = null;
  }
}
