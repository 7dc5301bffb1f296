/*
 * Binds the statements screen's payment setup button, empty-state container, statement list, post
 * payment section and refresh layout to a StatementsFragment. It also wires the button's clicks to
 * onSetupPaymentButton. Each lookup throws if the id is missing from the layout or the view has
 * another type. unbind nulls the fields and detaches the click listener from the stored button
 * view, and a second call throws IllegalStateException.
 */
package com.belbetia.belbetia_app.ui.booking.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class StatementsFragment_ViewBinding implements Unbinder {
  private StatementsFragment target;

  /**
   * The setup button view, kept so unbind can remove its click listener after target.paymentBtn
   * has been cleared.
   */
  private View view2131296991;

  @UiThread
  public StatementsFragment_ViewBinding(final StatementsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.setup_payment_button, "field 'paymentBtn' and method 'onSetupPaymentButton'");
    target.paymentBtn = Utils.castView(view, R.id.setup_payment_button, "field 'paymentBtn'", Button.class);
    view2131296991 = view;
    // Debounced: further clicks are ignored until the current one has been handled on the main
    // thread, so a double tap posts one event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetupPaymentButton(p0);
      }
    });
    target.noStatementContainer = Utils.findRequiredViewAsType(source, R.id.empty_statement_container, "field 'noStatementContainer'", LinearLayout.class);
    target.statementList = Utils.findRequiredViewAsType(source, R.id.statement_list, "field 'statementList'", RecyclerView.class);
    target.postPaymentSection = Utils.findRequiredViewAsType(source, R.id.post_payment_section, "field 'postPaymentSection'", LinearLayout.class);
    target.refreshBtn = Utils.findRequiredViewAsType(source, R.id.statement_list_refresh, "field 'refreshBtn'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatementsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paymentBtn = null;
    target.noStatementContainer = null;
    target.statementList = null;
    target.postPaymentSection = null;
    target.refreshBtn = null;

    view2131296991.setOnClickListener(null);
    view2131296991 = null;
  }
}
