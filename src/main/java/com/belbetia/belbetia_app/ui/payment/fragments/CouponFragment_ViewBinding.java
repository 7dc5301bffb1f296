/*
 * Binds the coupon fragment's row from the inflated view in the constructor and clears it on
 * unbind. findRequiredViewAsType fails when the layout lacks add_coupon_row or that view is not an
 * EditRowView.
 */
package com.belbetia.belbetia_app.ui.payment.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;

public class CouponFragment_ViewBinding implements Unbinder {
  private CouponFragment target;

  @UiThread
  public CouponFragment_ViewBinding(CouponFragment target, View source) {
    this.target = target;

    target.addCouponRow = Utils.findRequiredViewAsType(source, R.id.add_coupon_row, "field 'addCouponRow'", EditRowView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponFragment target = this.target;
    // A second unbind throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addCouponRow = null;
  }
}
