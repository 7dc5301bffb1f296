/*
 * Looks up the booking_start_time, booking_price and booking_address TextViews under an item view
 * and stores them in a TransactionViewHolder's time, totalFee and address fields. unbind later
 * sets those fields back to null.
 */
package com.belbetia.belbetia_app.ui.booking.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class TransactionsAdapter$TransactionViewHolder_ViewBinding implements Unbinder {
  private TransactionsAdapter.TransactionViewHolder target;

  @UiThread
  public TransactionsAdapter$TransactionViewHolder_ViewBinding(
      TransactionsAdapter.TransactionViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with that ID or the view is not a TextView, so a
    // layout missing any of the three fails here.
    target.time = Utils.findRequiredViewAsType(source, R.id.booking_start_time, "field 'time'", TextView.class);
    target.totalFee = Utils.findRequiredViewAsType(source, R.id.booking_price, "field 'totalFee'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.booking_address, "field 'address'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransactionsAdapter.TransactionViewHolder target = this.target;
    // target is set to null before the fields are cleared, so a second unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.time = null;
    target.totalFee = null;
    target.address = null;
  }
}
