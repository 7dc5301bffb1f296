/*
 * Looks up the model and licence_plate text views and the item_arrow image view in a source view
 * and stores them in VehicleItem's public fields; unbind nulls all three. Each binding can be
 * unbound once, and a second unbind throws IllegalStateException.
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

public class VehicleItem_ViewBinding implements Unbinder {
  private VehicleItem target;

  @UiThread
  public VehicleItem_ViewBinding(VehicleItem target) {
    this(target, target);
  }

  @UiThread
  public VehicleItem_ViewBinding(VehicleItem target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is missing or has another view type, so car_item
    // must hold all three views.
    target.model = Utils.findRequiredViewAsType(source, R.id.model, "field 'model'", TextView.class);
    target.licencePlate = Utils.findRequiredViewAsType(source, R.id.licence_plate, "field 'licencePlate'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.item_arrow, "field 'arrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.model = null;
    target.licencePlate = null;
    target.arrow = null;
  }
}
