/*
 * Shows a dialog layout with two payment method cards and reports the chosen one to a single
 * listener as an int code: 0 for PayPal, 1 for credit card. getLayout names the layout, and
 * inflateView then styles the toolbar so that its back arrow hides the dialog. The listener is
 * optional, and a click with no listener set only does what the click method does besides
 * notifying.
 */
package com.belbetia.belbetia_app.ui.payment.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseDialogFrameLayout;
import com.belbetia.belbetia_app.utils.APIChecker;

public class SelectPaymentMethodTypePopup extends BaseDialogFrameLayout {

  @BindView(R.id.tool_bar) public Toolbar toolbar;
  @BindView(R.id.method_paypal) public CardView paypalMethod;
  @BindView(R.id.method_creditcard) public CardView creditcardMethod;

  private OnMethodSelected listener;

  public SelectPaymentMethodTypePopup(@NonNull Context context) {
    super(context);
  }

  public SelectPaymentMethodTypePopup(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public SelectPaymentMethodTypePopup(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public SelectPaymentMethodTypePopup(@NonNull Context context, @Nullable AttributeSet attrs,
      int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void inflateView() {
    super.inflateView();
    customiseToolbar();
  }

  @OnClick(R.id.method_paypal)
  public void onPayPalClick(View view) {
    // With no listener the PayPal click does nothing, and this method never calls hide, so the
    // dialog stays shown.
    if (listener != null) {
      listener.onSelected(0);
    }
  }

  @OnClick(R.id.method_creditcard)
  public void onCreditCardClick(View view) {
    if (listener != null) {
      listener.onSelected(1);
    }
    // Runs whether or not a listener is set, so a credit card click always closes the dialog.
    hide();
  }

  public OnMethodSelected getListener() {
    return listener;
  }

  /**
   * Returns this so the popup can be created and given its listener in one chained expression.
   */
  public SelectPaymentMethodTypePopup setListener(OnMethodSelected listener) {
    this.listener = listener;
    return this;
  }

  private void customiseToolbar() {
    // If the toolbar field was never bound, all styling is skipped, including the back-arrow hide
    // handler.
    if (toolbar == null) {
      return;
    }
    toolbar.setTitle(R.string.add_payment_method_link);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
    toolbar.setFitsSystemWindows(true);
    toolbar.setNavigationOnClickListener(view -> hide());
    // An elevation of 8f is passed on as is, and setElevation reads it in pixels.
    setShadowForToolbar(8f);
  }

  @TargetApi(17) private void setShadowForToolbar(float elevation) {
    // Elevation is set only when APIChecker.isAPI21() is true, so otherwise the toolbar keeps its
    // default look.
    if (APIChecker.isAPI21()) {
      toolbar.setElevation(elevation);
    }
  }

  @Override
  public int getLayout() {
    return R.layout.select_payment_method_type_dialog;
  }

  public interface OnMethodSelected {
    // 0 = PayPal, 1 = credit card
    void onSelected(int methodType);
  }
}
