/*
 * Looks up phone_list and tool_bar in a source view and stores them in PhoneSelectionPopup's
 * phoneList and toolbar fields; unbind nulls both. The one-argument constructor uses the popup
 * itself as the source, and unbinding twice throws IllegalStateException.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class PhoneSelectionPopup_ViewBinding implements Unbinder {
  private PhoneSelectionPopup target;

  @UiThread
  public PhoneSelectionPopup_ViewBinding(PhoneSelectionPopup target) {
    this(target, target);
  }

  @UiThread
  public PhoneSelectionPopup_ViewBinding(PhoneSelectionPopup target, View source) {
    this.target = target;

    target.phoneList = Utils.findRequiredViewAsType(source, R.id.phone_list, "field 'phoneList'", ListView.class);
    // Toolbar here is the support v7 class, so the layout's tool_bar must be of that type or the
    // lookup fails.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneSelectionPopup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneList = null;
    target.toolbar = null;
  }
}
