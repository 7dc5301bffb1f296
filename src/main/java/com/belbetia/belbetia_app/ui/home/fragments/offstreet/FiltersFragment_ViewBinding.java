/*
 * Connects FiltersFragment's six view fields to the views in its inflated layout by id, and clears
 * them again on unbind. ButterKnife.bind in FiltersFragment.onCreateView creates an instance of
 * this binder, which keeps the fragment as its target until unbind is called.
 */
package com.belbetia.belbetia_app.ui.home.fragments.offstreet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.home.views.offsteet.FilterLocationByBookabilityView;
import com.belbetia.belbetia_app.ui.home.views.offsteet.FilterLocationByPriceView;
import com.belbetia.belbetia_app.ui.home.views.offsteet.FilterLocationByPropertiesView;
import com.belbetia.belbetia_app.ui.home.views.offsteet.FilterLocationByTypesView;

public class FiltersFragment_ViewBinding implements Unbinder {
  private FiltersFragment target;

  @UiThread
  public FiltersFragment_ViewBinding(FiltersFragment target, View source) {
    this.target = target;

    target.filterLocationByBookabilityView = Utils.findRequiredViewAsType(source, R.id.filter_location_by_bookability, "field 'filterLocationByBookabilityView'", FilterLocationByBookabilityView.class);
    target.filterLocationByPropertiesView = Utils.findRequiredViewAsType(source, R.id.filter_location_by_properties, "field 'filterLocationByPropertiesView'", FilterLocationByPropertiesView.class);
    target.filterLocationByTypeView = Utils.findRequiredViewAsType(source, R.id.filter_location_by_type, "field 'filterLocationByTypeView'", FilterLocationByTypesView.class);
    target.filterLocationByPriceView = Utils.findRequiredViewAsType(source, R.id.filter_location_price, "field 'filterLocationByPriceView'", FilterLocationByPriceView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    // The separator field is a plain View, so it is looked up without a type cast.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before the fields, so a second unbind call throws instead of running
    // twice.
    FiltersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the old view tree.
    target.filterLocationByBookabilityView = null;
    target.filterLocationByPropertiesView = null;
    target.filterLocationByTypeView = null;
    target.filterLocationByPriceView = null;
    target.toolbar = null;
    target.separator = null;
  }
}
