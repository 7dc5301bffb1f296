/*
 * Connects a SelectPaymentMethodTypePopup to its views. The constructor finds both method cards
 * and the toolbar under source, stores them in the popup's public fields, and routes card clicks
 * to onPayPalClick and onCreditCardClick through debouncing listeners. The two card views are also
 * kept here so that unbind can later detach those listeners. unbind can succeed once, and it
 * clears the popup's fields, the listeners and this object's references.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class SelectPaymentMethodTypePopup_ViewBinding implements Unbinder {
  private SelectPaymentMethodTypePopup target;

  private View view2131296741;

  private View view2131296740;

  @UiThread
  public SelectPaymentMethodTypePopup_ViewBinding(SelectPaymentMethodTypePopup target) {
    // The popup itself is used as the root view to search.
    this(target, target);
  }

  @UiThread
  public SelectPaymentMethodTypePopup_ViewBinding(final SelectPaymentMethodTypePopup target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given field and method description if the id is not under
    // source.
    view = Utils.findRequiredView(source, R.id.method_paypal,
        "field 'paypalMethod' and method 'onPayPalClick'");
    target.paypalMethod = Utils.castView(view, R.id.method_paypal, "field 'paypalMethod'",
        CardView.class);
    view2131296741 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPayPalClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.method_creditcard,
        "field 'creditcardMethod' and method 'onCreditCardClick'");
    target.creditcardMethod = Utils.castView(view, R.id.method_creditcard, "field 'creditcardMethod'",
        CardView.class);
    view2131296740 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCreditCardClick(clicked);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectPaymentMethodTypePopup target = this.target;
    // A second unbind throws here, because the first one sets target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paypalMethod = null;
    target.creditcardMethod = null;
    target.toolbar = null;

    // Removing the listeners drops the anonymous classes' reference to the popup, so the card
    // views no longer call into it.
    view2131296741.setOnClickListener(null);
    view2131296741 = null;
    view2131296740.setOnClickListener(null);
    view2131296740 = null;
  }
}
