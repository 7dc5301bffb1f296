/*
 * Connects ReserveActivity's annotated fields to the views of its layout by id and routes checkout
 * button clicks to onCheckout; unbind reverses both. Each lookup is required, so a layout missing
 * one of these ids or holding a view of another type fails at binding time rather than later.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.DateRangePickerView;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;
import com.belbetia.belbetia_app.ui.common.views.StateButton;
import com.belbetia.belbetia_app.ui.common.views.TermsAndConditionsView;

public class ReserveActivity_ViewBinding implements Unbinder {
  private ReserveActivity target;

  /**
   * Holds the checkout button so unbind can remove its click listener after the activity's fields
   * are cleared.
   */
  private View view7f0900bc;

  @UiThread
  public ReserveActivity_ViewBinding(ReserveActivity target) {
    // Without an explicit root, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReserveActivity_ViewBinding(final ReserveActivity target, View source) {
    this.target = target;

    View view;
    target.startTimeView = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTimeView'", EditRowView.class);
    target.endTimeView = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTimeView'", EditRowView.class);
    target.feeValueView = Utils.findRequiredViewAsType(source, R.id.text_view_fee_value, "field 'feeValueView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.checkout_button, "field 'checkoutButton' and method 'onCheckout'");
    target.checkoutButton = Utils.castView(view, R.id.checkout_button, "field 'checkoutButton'", StateButton.class);
    view7f0900bc = view;
    // Clicks pass through ButterKnife's debouncing listener, which ignores a second click arriving
    // in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckout(p0);
      }
    });
    target.dateTimePicker = Utils.findRequiredViewAsType(source, R.id.reserve_date_time_picker, "field 'dateTimePicker'", DateRangePickerView.class);
    target.postPaymentSection = Utils.findRequiredViewAsType(source, R.id.post_payment_section, "field 'postPaymentSection'", LinearLayout.class);
    target.postPaymentSectionTotalAmount = Utils.findRequiredViewAsType(source, R.id.post_payment_section_total_amount, "field 'postPaymentSectionTotalAmount'", TextView.class);
    target.terms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'terms'", TermsAndConditionsView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReserveActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startTimeView = null;
    target.endTimeView = null;
    target.feeValueView = null;
    target.checkoutButton = null;
    target.dateTimePicker = null;
    target.postPaymentSection = null;
    target.postPaymentSectionTotalAmount = null;
    target.terms = null;

    view7f0900bc.setOnClickListener(null);
    view7f0900bc = null;
  }
}
