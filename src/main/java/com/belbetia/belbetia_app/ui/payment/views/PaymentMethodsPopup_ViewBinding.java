/*
 * Binds the payment method list and the toolbar of a PaymentMethodsPopup by id, using
 * findRequiredViewAsType, which throws when a view is absent. unbind() nulls both fields and
 * rejects a second call.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class PaymentMethodsPopup_ViewBinding implements Unbinder {
  private PaymentMethodsPopup target;

  @UiThread
  public PaymentMethodsPopup_ViewBinding(PaymentMethodsPopup target) {
    // The popup is itself the root view, so its own hierarchy is searched.
    this(target, target);
  }

  @UiThread
  public PaymentMethodsPopup_ViewBinding(PaymentMethodsPopup target, View source) {
    this.target = target;

    target.paymentMethodList = Utils.findRequiredViewAsType(source, R.id.paying_method_list, "field 'paymentMethodList'", ListView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentMethodsPopup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind() fail at the check above.
    this.target = null;

    target.paymentMethodList = null;
    target.toolbar = null;
  }
}
