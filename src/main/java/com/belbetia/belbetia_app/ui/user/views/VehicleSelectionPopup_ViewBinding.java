/*
 * Connects VehicleSelectionPopup's vehicleList and toolbar fields to the views with the matching
 * ids inside a source view, and clears them again in unbind.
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

public class VehicleSelectionPopup_ViewBinding implements Unbinder {
  private VehicleSelectionPopup target;

  @UiThread
  public VehicleSelectionPopup_ViewBinding(VehicleSelectionPopup target) {
    // With no separate source, the popup's own view tree is searched.
    this(target, target);
  }

  @UiThread
  public VehicleSelectionPopup_ViewBinding(VehicleSelectionPopup target, View source) {
    this.target = target;

    // The description string names the field in the error reported when no view with this id
    // exists or it has another type.
    target.vehicleList = Utils.findRequiredViewAsType(source, R.id.vehicle_list, "field 'vehicleList'", ListView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleSelectionPopup target = this.target;
    // A second unbind throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vehicleList = null;
    target.toolbar = null;
  }
}
