/*
 * Butter Knife binding for StreetParkingTransactionInfoView. It fills the container and fee fields
 * and wires the details button to onCheckTransactionDetails. unbind clears the fields and removes
 * the button's listener, and it can run only once per binding.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class StreetParkingTransactionInfoView_ViewBinding implements Unbinder {
  private StreetParkingTransactionInfoView target;

  /**
   * The button is kept here only so unbind can take its listener off again.
   */
  private View view2131361835;

  @UiThread
  public StreetParkingTransactionInfoView_ViewBinding(StreetParkingTransactionInfoView target) {
    this(target, target);
  }

  @UiThread
  public StreetParkingTransactionInfoView_ViewBinding(final StreetParkingTransactionInfoView target, View source) {
    this.target = target;

    View view;
    target.transactionInfoContainer = Utils.findRequiredViewAsType(source, R.id.transaction_info_container, "field 'transactionInfoContainer'", CoordinatorLayout.class);
    target.transactionFee = Utils.findRequiredViewAsType(source, R.id.transaction_fee, "field 'transactionFee'", TextView.class);
    // The button is required but is not stored in the target. The quoted text names the method in
    // the error raised if the button is missing.
    view = Utils.findRequiredView(source, R.id.action_show_details, "method 'onCheckTransactionDetails'");
    view2131361835 = view;
    // The debouncing listener ignores a click that comes straight after another one, so a double
    // tap opens the details only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckTransactionDetails();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StreetParkingTransactionInfoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.transactionInfoContainer = null;
    target.transactionFee = null;

    // The listener is removed before the reference is dropped, so a later click can no longer
    // reach the unbound target.
    view2131361835.setOnClickListener(null);
    view2131361835 = null;
  }
}
