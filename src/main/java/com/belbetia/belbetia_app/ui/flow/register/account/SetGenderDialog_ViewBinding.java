/*
 * Binds SetGenderDialog's gender field to the R.id.gender RadioGroup. unbind() clears it before
 * the base binding releases the inherited views.
 */
package com.belbetia.belbetia_app.ui.flow.register.account;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog_ViewBinding;

public class SetGenderDialog_ViewBinding extends BaseAddDialog_ViewBinding {
  private SetGenderDialog target;

  @UiThread
  public SetGenderDialog_ViewBinding(SetGenderDialog target) {
    // Uses the dialog as the root for the lookup.
    this(target, target);
  }

  @UiThread
  public SetGenderDialog_ViewBinding(SetGenderDialog target, View source) {
    super(target, source);

    this.target = target;

    target.gender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'gender'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    SetGenderDialog target = this.target;
    // A second unbind() throws, since target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gender = null;

    super.unbind();
  }
}
