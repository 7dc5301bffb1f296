/*
 * Binds the phones container into PhoneNumbersView and puts a click listener on add_phone that
 * calls onAddPhoneClick. The add_phone view is kept in view2131296295 so unbind can detach that
 * listener; unbind also nulls phonesLayout and throws IllegalStateException when called a second
 * time.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class PhoneNumbersView_ViewBinding implements Unbinder {
  private PhoneNumbersView target;

  /**
   * Holds the add_phone view for the lifetime of the binding so unbind can reach it.
   */
  private View view2131296295;

  @UiThread
  public PhoneNumbersView_ViewBinding(PhoneNumbersView target) {
    this(target, target);
  }

  @UiThread
  public PhoneNumbersView_ViewBinding(final PhoneNumbersView target, View source) {
    this.target = target;

    View view;
    target.phonesLayout = Utils.findRequiredViewAsType(source, R.id.phones, "field 'phonesLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.add_phone, "method 'onAddPhoneClick'");
    view2131296295 = view;
    // DebouncingOnClickListener ignores further clicks until the current one is handled, so a
    // quick double tap calls onAddPhoneClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPhoneClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneNumbersView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phonesLayout = null;

    // Removing the listener drops the anonymous listener that holds a reference to target.
    view2131296295.setOnClickListener(null);
    view2131296295 = null;
  }
}
