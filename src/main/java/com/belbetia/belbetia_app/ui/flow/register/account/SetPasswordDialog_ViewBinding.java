/*
 * Connects SetPasswordDialog's password field, the TextInputLayout wrapping it and the
 * confirmation field to views in the dialog's layout, on top of the base dialog bindings made by
 * the superclass constructor. unbind nulls these fields so the dialog no longer holds its views,
 * and it may be called only once.
 */
package com.belbetia.belbetia_app.ui.flow.register.account;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog_ViewBinding;
import com.rengwuxian.materialedittext.MaterialEditText;

public class SetPasswordDialog_ViewBinding extends BaseAddDialog_ViewBinding {
  private SetPasswordDialog target;

  @UiThread
  public SetPasswordDialog_ViewBinding(SetPasswordDialog target) {
    this(target, target);
  }

  @UiThread
  public SetPasswordDialog_ViewBinding(SetPasswordDialog target, View source) {
    super(target, source);

    this.target = target;

    // The wrapping layout is bound as well as the field because validation errors for the password
    // are shown on the layout, not on the field itself.
    target.inputPasswordLayout = Utils.findRequiredViewAsType(source, R.id.input_password_layout, "field 'inputPasswordLayout'", TextInputLayout.class);
    target.inputPassword = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'inputPassword'", TextInputEditText.class);
    target.inputConfirm = Utils.findRequiredViewAsType(source, R.id.input_confirm, "field 'inputConfirm'", MaterialEditText.class);
  }

  @Override
  public void unbind() {
    SetPasswordDialog target = this.target;
    // Guards against a double unbind, and the reference is cleared before the fields so that a
    // repeat call fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputPasswordLayout = null;
    target.inputPassword = null;
    target.inputConfirm = null;

    super.unbind();
  }
}
