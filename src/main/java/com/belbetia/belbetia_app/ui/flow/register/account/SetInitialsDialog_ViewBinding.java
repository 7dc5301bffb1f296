/*
 * Wires the two name fields of SetInitialsDialog to their views in the dialog layout, after the
 * BaseAddDialog binding has bound the base class's own views, and clears them again on unbind.
 * Binding must happen once the layout is inflated, because each lookup requires its view to exist.
 */
package com.belbetia.belbetia_app.ui.flow.register.account;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog_ViewBinding;
import com.rengwuxian.materialedittext.MaterialEditText;

public class SetInitialsDialog_ViewBinding extends BaseAddDialog_ViewBinding {
  private SetInitialsDialog target;

  @UiThread
  public SetInitialsDialog_ViewBinding(SetInitialsDialog target) {
    // With one argument, the dialog itself is the view searched for the bound IDs.
    this(target, target);
  }

  @UiThread
  public SetInitialsDialog_ViewBinding(SetInitialsDialog target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the ID is absent or the view is not a MaterialEditText, and
    // the quoted text names the field in that error.
    target.inputFirstName = Utils.findRequiredViewAsType(source, R.id.input_first_name, "field 'inputFirstName'", MaterialEditText.class);
    target.inputLastName = Utils.findRequiredViewAsType(source, R.id.input_last_name, "field 'inputLastName'", MaterialEditText.class);
  }

  @Override
  public void unbind() {
    SetInitialsDialog target = this.target;
    // A second unbind fails here because the first one nulls the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputFirstName = null;
    target.inputLastName = null;

    // The base binding is released last, after this class's own fields.
    super.unbind();
  }
}
