/*
 * Connects a QRCodeScannerPopup to its layout. The constructor looks up each view by id in source,
 * casts it into the popup's public fields, and attaches click listeners that forward to the
 * popup's handler methods; unbind() reverses this. The views with listeners are also kept here so
 * unbind() can detach those listeners. Utils.findRequiredView throws when an id is missing from
 * source, and its message names the field and method involved.
 */
package com.belbetia.belbetia_app.ui.barrier.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.booking.views.QrCodeOverlayView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodeScannerPopup_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind(), which is also how a second unbind() is detected.
   */
  private QRCodeScannerPopup target;

  private View callCustomerSupportButtonView;

  private View flashButtonView;

  private View tryAgainBtnView;

  private View tryAgainBtn2View;

  @UiThread
  public QRCodeScannerPopup_ViewBinding(QRCodeScannerPopup target) {
    // The popup is itself a view, so it serves as the root in which the ids are searched.
    this(target, target);
  }

  @UiThread
  public QRCodeScannerPopup_ViewBinding(final QRCodeScannerPopup target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.scanner = Utils.findRequiredViewAsType(source, R.id.cameraPreview, "field 'scanner'", ZXingScannerView.class);
    target.scanRqCodeText = Utils.findRequiredViewAsType(source, R.id.scan_rq_code_text, "field 'scanRqCodeText'", TextView.class);
    target.qrCodeOverlay = Utils.findRequiredViewAsType(source, R.id.qr_code_overlay, "field 'qrCodeOverlay'", QrCodeOverlayView.class);
    view = Utils.findRequiredView(source, R.id.flash_button, "field 'flashButton' and method 'onToggleFlash'");
    target.flashButton = Utils.castView(view, R.id.flash_button, "field 'flashButton'", TextView.class);
    flashButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // toggles the flash only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggleFlash(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.call_customer_support_button, "field 'callCustomerSupportButton' and method 'onCallCustomerSupportClick'");
    target.callCustomerSupportButton = Utils.castView(view, R.id.call_customer_support_button, "field 'callCustomerSupportButton'", Button.class);
    callCustomerSupportButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallCustomerSupportClick(p0);
      }
    });
    target.gateOpeningText = Utils.findRequiredViewAsType(source, R.id.gate_opening_text, "field 'gateOpeningText'", TextView.class);
    target.somethingWentWrongText = Utils.findRequiredViewAsType(source, R.id.something_went_wrong_text, "field 'somethingWentWrongText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.try_again_btn, "field 'tryAgainBtn' and method 'onTryAgainClick'");
    target.tryAgainBtn = Utils.castView(view, R.id.try_again_btn, "field 'tryAgainBtn'", Button.class);
    tryAgainBtnView = view;
    // Both try-again buttons route to the same onTryAgainClick handler, so either error page
    // restarts scanning the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTryAgainClick(p0);
      }
    });
    target.somethingWentWrongText2 = Utils.findRequiredViewAsType(source, R.id.something_went_wrong_text2, "field 'somethingWentWrongText2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.try_again_btn2, "field 'tryAgainBtn2' and method 'onTryAgainClick'");
    target.tryAgainBtn2 = Utils.castView(view, R.id.try_again_btn2, "field 'tryAgainBtn2'", Button.class);
    tryAgainBtn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTryAgainClick(p0);
      }
    });
    target.overlay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'overlay'", ViewFlipper.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCodeScannerPopup target = this.target;
    // The target is read and cleared first, so a second call fails here instead of touching fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the popup holding no views; any popup method that dereferences
    // them afterwards meets null.
    target.toolbar = null;
    target.scanner = null;
    target.scanRqCodeText = null;
    target.qrCodeOverlay = null;
    target.flashButton = null;
    target.callCustomerSupportButton = null;
    target.gateOpeningText = null;
    target.somethingWentWrongText = null;
    target.tryAgainBtn = null;
    target.somethingWentWrongText2 = null;
    target.tryAgainBtn2 = null;
    target.overlay = null;

    // Listeners are removed from the retained views so they no longer call back into the popup.
    flashButtonView.setOnClickListener(null);
    flashButtonView = null;
    callCustomerSupportButtonView.setOnClickListener(null);
    callCustomerSupportButtonView = null;
    tryAgainBtnView.setOnClickListener(null);
    tryAgainBtnView = null;
    tryAgainBtn2View.setOnClickListener(null);
    tryAgainBtn2View = null;
  }
}
