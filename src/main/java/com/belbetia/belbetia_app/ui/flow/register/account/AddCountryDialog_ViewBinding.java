/*
 * Attaches AddCountryDialog's input field to the R.id.input_country view and detaches it again,
 * chaining to the base dialog binding for the inherited views.
 */
package com.belbetia.belbetia_app.ui.flow.register.account;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog_ViewBinding;
import com.belbetia.belbetia_app.ui.common.views.MaterialSpinner;

public class AddCountryDialog_ViewBinding extends BaseAddDialog_ViewBinding {
  private AddCountryDialog target;

  @UiThread
  public AddCountryDialog_ViewBinding(AddCountryDialog target) {
    // The dialog itself is the root in which the view is looked up.
    this(target, target);
  }

  @UiThread
  public AddCountryDialog_ViewBinding(AddCountryDialog target, View source) {
    super(target, source);

    this.target = target;

    target.input = Utils.findRequiredViewAsType(source, R.id.input_country, "field 'input'", MaterialSpinner.class);
  }

  @Override
  public void unbind() {
    AddCountryDialog target = this.target;
    // A second unbind() throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.input = null;

    super.unbind();
  }
}
