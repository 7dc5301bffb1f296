/*
 * Looks up the phone_number text view and the item_arrow image view in a source view and stores
 * them in PhoneItem's public fields; unbind nulls them again. Each binding can be unbound once,
 * and a second unbind throws IllegalStateException.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class PhoneItem_ViewBinding implements Unbinder {
  private PhoneItem target;

  @UiThread
  public PhoneItem_ViewBinding(PhoneItem target) {
    this(target, target);
  }

  @UiThread
  public PhoneItem_ViewBinding(PhoneItem target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is missing or has another view type, so the layout
    // must contain both views.
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.item_arrow, "field 'arrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneNumber = null;
    target.arrow = null;
  }
}
