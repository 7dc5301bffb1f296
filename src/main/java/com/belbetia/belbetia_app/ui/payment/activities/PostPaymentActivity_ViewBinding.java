/*
 * Assigns PostPaymentActivity's switch and default payment row from views found by id. Checked
 * changes on the switch go to onPostPaymentSwitchChecked, and taps on the row go to
 * onDefaultPaymentItemClicked. unbind clears both fields and both listeners, and throws if called
 * a second time.
 */
package com.belbetia.belbetia_app.ui.payment.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.payment.views.PaymentMethodItem;

public class PostPaymentActivity_ViewBinding implements Unbinder {
  private PostPaymentActivity target;

  private View postPaymentSwitchView;

  private View defaultPaymentItemView;

  @UiThread
  public PostPaymentActivity_ViewBinding(PostPaymentActivity target) {
    // Uses the activity's whole window as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PostPaymentActivity_ViewBinding(final PostPaymentActivity target, View source) {
    this.target = target;

    View view;
    // The switch view is kept in postPaymentSwitchView so unbind can remove its listener after the
    // activity field is cleared.
    view = Utils.findRequiredView(source, R.id.post_payment_switch, "field 'postPaymentSwitch' and method 'onPostPaymentSwitchChecked'");
    target.postPaymentSwitch = Utils.castView(view, R.id.post_payment_switch, "field 'postPaymentSwitch'", Switch.class);
    postPaymentSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // This listener is not debounced, so every change reaches the handler, including setChecked
      // calls made by the activity itself.
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onPostPaymentSwitchChecked(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.default_payment_item, "field 'paymentMethodItem' and method 'onDefaultPaymentItemClicked'");
    target.paymentMethodItem = Utils.castView(view, R.id.default_payment_item, "field 'paymentMethodItem'", PaymentMethodItem.class);
    defaultPaymentItemView = view;
    // Row taps are debounced, so quick repeat taps do not open the popup twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDefaultPaymentItemClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PostPaymentActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.postPaymentSwitch = null;
    target.paymentMethodItem = null;

    ((CompoundButton) postPaymentSwitchView).setOnCheckedChangeListener(null);
    postPaymentSwitchView = null;
    // Removing both listeners keeps the views from calling into an activity whose fields are
    // already cleared.
    defaultPaymentItemView.setOnClickListener(null);
    defaultPaymentItemView = null;
  }
}
