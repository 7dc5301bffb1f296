/*
 * Binds the extend-booking screen's views to the public fields of an ExtendBookingActivity and
 * wires the extend button to onExtendButtonClick. The constructor looks up each id under a root
 * view, casts the view to the field's type and assigns it. Only the extend button is also kept
 * here, so that unbind can detach the one listener it installed. unbind nulls all thirteen fields
 * the constructor set and can be called only once.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.booking.views.ExtendBookingItemGroup;
import com.belbetia.belbetia_app.ui.common.views.StateButton;
import com.belbetia.belbetia_app.ui.common.views.TermsAndConditionsView;

public class ExtendBookingActivity_ViewBinding implements Unbinder {
  private ExtendBookingActivity target;

  /**
   * Kept only so that unbind can remove the button's click listener.
   */
  private View view7f0900a0;

  @UiThread
  public ExtendBookingActivity_ViewBinding(ExtendBookingActivity target) {
    // The decor view is the lookup root, so this must run after setContentView.
    // ExtendBookingActivity.onCreate keeps that order by setting the layout before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExtendBookingActivity_ViewBinding(final ExtendBookingActivity target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view of another class, makes the lookup throw with the quoted
    // description. The layout must therefore provide all thirteen ids.
    target.prolongBookingItemGroup = Utils.findRequiredViewAsType(source, R.id.extend_booking_item_group, "field 'prolongBookingItemGroup'", ExtendBookingItemGroup.class);
    target.extensionPrice = Utils.findRequiredViewAsType(source, R.id.extension_price, "field 'extensionPrice'", TextView.class);
    target.extensionUntil = Utils.findRequiredViewAsType(source, R.id.extension_until, "field 'extensionUntil'", TextView.class);
    target.extensionFrom = Utils.findRequiredViewAsType(source, R.id.extension_from, "field 'extensionFrom'", TextView.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.parking_space_code, "field 'code'", TextView.class);
    target.address1 = Utils.findRequiredViewAsType(source, R.id.parking_space_address1, "field 'address1'", TextView.class);
    target.address2 = Utils.findRequiredViewAsType(source, R.id.parking_space_address2, "field 'address2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.extend_button, "field 'extendButton' and method 'onExtendButtonClick'");
    target.extendButton = Utils.castView(view, R.id.extend_button, "field 'extendButton'", StateButton.class);
    view7f0900a0 = view;
    // Debounced, so a quick double tap reaches onExtendButtonClick only once. The listener
    // captures target, which is why unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExtendButtonClick(p0);
      }
    });
    target.extensionInfo = Utils.findRequiredViewAsType(source, R.id.extension_info, "field 'extensionInfo'", LinearLayout.class);
    target.cannotExtend = Utils.findRequiredViewAsType(source, R.id.cannot_extend, "field 'cannotExtend'", TextView.class);
    target.terms = Utils.findRequiredViewAsType(source, R.id.terms, "field 'terms'", TermsAndConditionsView.class);
    target.postPaymentSection = Utils.findRequiredViewAsType(source, R.id.post_payment_section, "field 'postPaymentSection'", LinearLayout.class);
    target.postPaymentSectionTotalAmount = Utils.findRequiredViewAsType(source, R.id.post_payment_section_total_amount, "field 'postPaymentSectionTotalAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExtendBookingActivity target = this.target;
    // Because target is cleared first, a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.prolongBookingItemGroup = null;
    target.extensionPrice = null;
    target.extensionUntil = null;
    target.extensionFrom = null;
    target.code = null;
    target.address1 = null;
    target.address2 = null;
    target.extendButton = null;
    target.extensionInfo = null;
    target.cannotExtend = null;
    target.terms = null;
    target.postPaymentSection = null;
    target.postPaymentSectionTotalAmount = null;

    // Detaching the listener drops the button's reference to the activity.
    view7f0900a0.setOnClickListener(null);
    view7f0900a0 = null;
  }
}
