/*
 * Binds the child views of a PaymentMethodItem to its fields and clears them again. The
 * constructor looks up each view by id in the source view and casts it to the field's type through
 * findRequiredViewAsType, which throws when the id is absent. The quoted field name in each call
 * labels that failure. unbind() nulls the same fields.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class PaymentMethodItem_ViewBinding implements Unbinder {
  private PaymentMethodItem target;

  @UiThread
  public PaymentMethodItem_ViewBinding(PaymentMethodItem target) {
    // The item is its own source view, so the ids are searched inside the item itself.
    this(target, target);
  }

  @UiThread
  public PaymentMethodItem_ViewBinding(PaymentMethodItem target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.paymentMethodType = Utils.findRequiredViewAsType(source, R.id.payment_method_type, "field 'paymentMethodType'", TextView.class);
    target.paymentMethodStatus = Utils.findRequiredViewAsType(source, R.id.payment_method_status, "field 'paymentMethodStatus'", TextView.class);
    target.paymentMethodDescription = Utils.findRequiredViewAsType(source, R.id.payment_method_description, "field 'paymentMethodDescription'", TextView.class);
    target.actionIcon = Utils.findRequiredViewAsType(source, R.id.action_icon, "field 'actionIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentMethodItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind() reach the exception above instead of nulling
    // fields twice.
    this.target = null;

    target.icon = null;
    target.paymentMethodType = null;
    target.paymentMethodStatus = null;
    target.paymentMethodDescription = null;
    target.actionIcon = null;
  }
}
