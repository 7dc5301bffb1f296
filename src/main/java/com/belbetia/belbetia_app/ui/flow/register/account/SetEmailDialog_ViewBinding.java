/*
 * Binds SetEmailDialog's inputEmail to R.id.input_email as a MaterialEditText. unbind() releases
 * it, and the base binding then releases the inherited views.
 */
package com.belbetia.belbetia_app.ui.flow.register.account;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog_ViewBinding;
import com.rengwuxian.materialedittext.MaterialEditText;

public class SetEmailDialog_ViewBinding extends BaseAddDialog_ViewBinding {
  private SetEmailDialog target;

  @UiThread
  public SetEmailDialog_ViewBinding(SetEmailDialog target) {
    // The dialog view is its own lookup root.
    this(target, target);
  }

  @UiThread
  public SetEmailDialog_ViewBinding(SetEmailDialog target, View source) {
    super(target, source);

    this.target = target;

    // Fails with the quoted field name if the view is missing or of another type.
    target.inputEmail = Utils.findRequiredViewAsType(source, R.id.input_email, "field 'inputEmail'", MaterialEditText.class);
  }

  @Override
  public void unbind() {
    SetEmailDialog target = this.target;
    // A repeated unbind() throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputEmail = null;

    super.unbind();
  }
}
