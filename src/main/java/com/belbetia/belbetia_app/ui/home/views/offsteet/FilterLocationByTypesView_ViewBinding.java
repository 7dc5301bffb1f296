/*
 * Binds and clears the view fields of FilterLocationByTypesView for ButterKnife. The constructor
 * looks up the view for each annotated field by id under the source view and stores it in the
 * target, and unbind sets the same fields back to null.
 */
package com.belbetia.belbetia_app.ui.home.views.offsteet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.shamanland.fonticon.FontIconTextView;

public class FilterLocationByTypesView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  private FilterLocationByTypesView target;

  @UiThread
  public FilterLocationByTypesView_ViewBinding(FilterLocationByTypesView target) {
    // Uses the view itself as the root to search, since the target inflates its layout into
    // itself.
    this(target, target);
  }

  @UiThread
  public FilterLocationByTypesView_ViewBinding(FilterLocationByTypesView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type, so a layout mismatch fails at bind time rather than on first use.
    target.allFiltersContainer = Utils.findRequiredViewAsType(source, R.id.type_all_filter, "field 'allFiltersContainer'", RelativeLayout.class);
    target.allFiltersText = Utils.findRequiredViewAsType(source, R.id.type_all_filter_text, "field 'allFiltersText'", TextView.class);
    target.normalAndGagageFiltersContainer = Utils.findRequiredViewAsType(source, R.id.type_normal_and_garage_filter, "field 'normalAndGagageFiltersContainer'", RelativeLayout.class);
    target.parkAndRideFiltersContainer = Utils.findRequiredViewAsType(source, R.id.type_parkandride_filter, "field 'parkAndRideFiltersContainer'", RelativeLayout.class);
    target.airportAndHarbourFiltersContainer = Utils.findRequiredViewAsType(source, R.id.type_airport_and_harbour_filter, "field 'airportAndHarbourFiltersContainer'", RelativeLayout.class);
    target.iconNormal = Utils.findRequiredViewAsType(source, R.id.filter_icon_normalparking, "field 'iconNormal'", FontIconTextView.class);
    target.iconGarage = Utils.findRequiredViewAsType(source, R.id.filter_icon_garageparking, "field 'iconGarage'", FontIconTextView.class);
    target.iconParkAndRide = Utils.findRequiredViewAsType(source, R.id.filter_icon_parkandrideparking, "field 'iconParkAndRide'", FontIconTextView.class);
    target.iconAirport = Utils.findRequiredViewAsType(source, R.id.filter_icon_airportparking, "field 'iconAirport'", FontIconTextView.class);
    target.iconHarbour = Utils.findRequiredViewAsType(source, R.id.filter_icon_harbourparking, "field 'iconHarbour'", FontIconTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterLocationByTypesView target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field bound above, so the target must not touch them after unbind.
    target.allFiltersContainer = null;
    target.allFiltersText = null;
    target.normalAndGagageFiltersContainer = null;
    target.parkAndRideFiltersContainer = null;
    target.airportAndHarbourFiltersContainer = null;
    target.iconNormal = null;
    target.iconGarage = null;
    target.iconParkAndRide = null;
    target.iconAirport = null;
    target.iconHarbour = null;
  }
}
