/*
 * Connects LocationListFragment's four view fields to the views in its inflated layout by id, and
 * clears them again on unbind. ButterKnife.bind in onCreateView creates an instance of this
 * binder, which keeps the fragment as its target until unbind is called.
 */
package com.belbetia.belbetia_app.ui.home.fragments.offstreet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.home.views.offsteet.SortParkingSpaceListMenuView;

public class LocationListFragment_ViewBinding implements Unbinder {
  private LocationListFragment target;

  @UiThread
  public LocationListFragment_ViewBinding(LocationListFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field when the id is missing or the view
    // has another type.
    target.locationList = Utils.findRequiredViewAsType(source, R.id.locationList, "field 'locationList'", RecyclerView.class);
    target.emptyListContainer = Utils.findRequiredViewAsType(source, R.id.empty_list_container, "field 'emptyListContainer'", LinearLayout.class);
    target.sortParkingSpaceListMenuView = Utils.findRequiredViewAsType(source, R.id.sort_parking_spacing_list_menu, "field 'sortParkingSpaceListMenuView'", SortParkingSpaceListMenuView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before the fields, so a second unbind call throws "Bindings already
    // cleared."
    LocationListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the old view tree.
    target.locationList = null;
    target.emptyListContainer = null;
    target.sortParkingSpaceListMenuView = null;
    target.toolbar = null;
  }
}
