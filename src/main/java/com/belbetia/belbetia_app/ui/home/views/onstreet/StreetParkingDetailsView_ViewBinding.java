/*
 * Binds the detail panel's public view fields. The two-argument constructor looks up each id under
 * source, checks it against the field's type and stores it in target, and unbind sets every one of
 * those fields back to null. findRequiredViewAsType throws, naming the field, when a view is
 * missing or has another type, so every id listed here must be present in the inflated layout. The
 * binding keeps its target from construction until unbind.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.user.views.EditPhoneRowView;
import com.belbetia.belbetia_app.ui.user.views.EditVehiclesRowView;

public class StreetParkingDetailsView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private StreetParkingDetailsView target;

  @UiThread
  public StreetParkingDetailsView_ViewBinding(StreetParkingDetailsView target) {
    // Searches the target view's own children, because the panel inflates its layout into itself.
    this(target, target);
  }

  @UiThread
  public StreetParkingDetailsView_ViewBinding(StreetParkingDetailsView target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message when the lookup fails.
    target.streetParkingInfo = Utils.findRequiredViewAsType(source, R.id.street_parking_info, "field 'streetParkingInfo'", StreetParkingZoneInfoView.class);
    target.streetParkingAvailability = Utils.findRequiredViewAsType(source, R.id.street_parking_availability, "field 'streetParkingAvailability'", StreetParkingAvailabilityView.class);
    target.currentBookingView = Utils.findRequiredViewAsType(source, R.id.onstreet_booking_counter, "field 'currentBookingView'", CurrentOnstreetBookingView.class);
    target.parkingBtn = Utils.findRequiredViewAsType(source, R.id.action_button, "field 'parkingBtn'", LinearLayout.class);
    target.parkingTxt = Utils.findRequiredViewAsType(source, R.id.onstreet_parking_txt, "field 'parkingTxt'", TextView.class);
    target.chargingTxt = Utils.findRequiredViewAsType(source, R.id.onstreet_charging_status, "field 'chargingTxt'", TextView.class);
    target.dragIcon = Utils.findRequiredViewAsType(source, R.id.drag_icon, "field 'dragIcon'", ImageView.class);
    target.vignetteBanner = Utils.findRequiredViewAsType(source, R.id.vignette_banner, "field 'vignetteBanner'", StreetParkingVignetteView.class);
    target.streetParkingTransactionFee = Utils.findRequiredViewAsType(source, R.id.street_parking_transaction_fee, "field 'streetParkingTransactionFee'", StreetParkingTransactionInfoView.class);
    target.termsAndConditionsContainer = Utils.findRequiredViewAsType(source, R.id.terms_and_conditions_container, "field 'termsAndConditionsContainer'", LinearLayout.class);
    target.termsAndConditionsText = Utils.findRequiredViewAsType(source, R.id.terms_and_conditions_text, "field 'termsAndConditionsText'", TextView.class);
    target.termsAndConditionsLink = Utils.findRequiredViewAsType(source, R.id.terms_and_conditions_link, "field 'termsAndConditionsLink'", TextView.class);
    target.traficpassContainer = Utils.findRequiredViewAsType(source, R.id.traficpass_container, "field 'traficpassContainer'", LinearLayout.class);
    target.streetParkingPrice = Utils.findRequiredViewAsType(source, R.id.street_parking_price, "field 'streetParkingPrice'", StreetParkingPriceInfoView.class);
    target.streetParkingMaximumDuration = Utils.findRequiredViewAsType(source, R.id.street_parking_maximum_duration, "field 'streetParkingMaximumDuration'", StreetParkingMaximumDurationView.class);
    target.editVehiclesRowView = Utils.findRequiredViewAsType(source, R.id.edit_vehicle, "field 'editVehiclesRowView'", EditVehiclesRowView.class);
    target.editPhoneRowView = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'editPhoneRowView'", EditPhoneRowView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreetParkingDetailsView target = this.target;
    // A second unbind throws instead of quietly nulling fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind call sees the cleared state.
    this.target = null;

    // After this the panel no longer holds its child views, and its methods must not be called
    // until it is bound again.
    target.streetParkingInfo = null;
    target.streetParkingAvailability = null;
    target.currentBookingView = null;
    target.parkingBtn = null;
    target.parkingTxt = null;
    target.chargingTxt = null;
    target.dragIcon = null;
    target.vignetteBanner = null;
    target.streetParkingTransactionFee = null;
    target.termsAndConditionsContainer = null;
    target.termsAndConditionsText = null;
    target.termsAndConditionsLink = null;
    target.traficpassContainer = null;
    target.streetParkingPrice = null;
    target.streetParkingMaximumDuration = null;
    target.editVehiclesRowView = null;
    target.editPhoneRowView = null;
  }
}
