/*
 * Binds the on-street fragment's views and wires three button click handlers. The constructor
 * finds each required view in source by id and casts it into the fragment's field. For the
 * location, find-booking and fullscreen buttons it also attaches a debounced listener that calls
 * the matching fragment method, and keeps those three views in its own fields. unbind nulls the
 * fragment fields, removes the three listeners through the kept views, and may be called only
 * once.
 */
package com.belbetia.belbetia_app.ui.home.fragments.onstreet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.LockableScrollView;
import com.belbetia.belbetia_app.ui.home.views.onstreet.StreetParkingDetailsView;
import com.belbetia.belbetia_app.ui.payment.views.EditPaymentRowView;

public class OnstreetFragment_ViewBinding implements Unbinder {
  private OnstreetFragment target;

  /**
   * Kept so unbind can detach each click listener even after the fragment's own field for that
   * button has been nulled.
   */
  private View myLocationButtonView;
  private View findBookingBtnView;
  private View fullscreenBtnView;

  @UiThread
  public OnstreetFragment_ViewBinding(final OnstreetFragment target, View source) {
    this.target = target;

    // For buttons that have both a field and a handler, the view is fetched once untyped and then
    // cast for the field, so the same instance gets the listener.
    View view;
    view = Utils.findRequiredView(source, R.id.onstreet_mylocation_button, "field 'myLocationButton' and method 'onMyLocationMenuItemClick'");
    target.myLocationButton = Utils.castView(view, R.id.onstreet_mylocation_button, "field 'myLocationButton'", FloatingActionButton.class);
    myLocationButtonView = view;
    // The debouncing listener ignores clicks that arrive in quick succession and forwards the rest
    // to onMyLocationMenuItemClick on the fragment captured as final.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyLocationMenuItemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.onstreet_find_booking_button, "field 'findBookingBtn' and method 'onFindOngoingBooking'");
    target.findBookingBtn = Utils.castView(view, R.id.onstreet_find_booking_button, "field 'findBookingBtn'", FloatingActionButton.class);
    findBookingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindOngoingBooking();
      }
    });
    view = Utils.findRequiredView(source, R.id.onstreet_fullscreen_button, "field 'fullscreenBtn' and method 'onFullscreenButtonClick'");
    target.fullscreenBtn = Utils.castView(view, R.id.onstreet_fullscreen_button, "field 'fullscreenBtn'", FloatingActionButton.class);
    fullscreenBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFullscreenButtonClick();
      }
    });
    // The remaining views have no handler and are only looked up with a type check.
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheet'", LockableScrollView.class);
    target.streetParkingDetails = Utils.findRequiredViewAsType(source, R.id.street_parking_details, "field 'streetParkingDetails'", StreetParkingDetailsView.class);
    target.searchWrapper = Utils.findRequiredViewAsType(source, R.id.onstreet_search_wrapper, "field 'searchWrapper'", RelativeLayout.class);
    target.noZoneBanner = Utils.findRequiredViewAsType(source, R.id.no_zone_banner, "field 'noZoneBanner'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.onstreet_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.onstreet_tool_bar, "field 'toolbar'", Toolbar.class);
    target.fabContainer = Utils.findRequiredViewAsType(source, R.id.fab_button_container, "field 'fabContainer'", LinearLayout.class);
    target.editPaymentRowView = Utils.findRequiredViewAsType(source, R.id.edit_payment, "field 'editPaymentRowView'", EditPaymentRowView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnstreetFragment target = this.target;
    // A null target means unbind already ran. The check comes before any clearing, so a second
    // call changes nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLocationButton = null;
    target.findBookingBtn = null;
    target.fullscreenBtn = null;
    target.bottomSheet = null;
    target.streetParkingDetails = null;
    target.searchWrapper = null;
    target.noZoneBanner = null;
    target.progressBar = null;
    target.toolbar = null;
    target.fabContainer = null;
    target.editPaymentRowView = null;

    // Listeners are removed after the fragment fields are cleared, using the views kept here.
    // Without this step the buttons would still call back into the fragment after unbind.
    myLocationButtonView.setOnClickListener(null);
    myLocationButtonView = null;
    findBookingBtnView.setOnClickListener(null);
    findBookingBtnView = null;
    fullscreenBtnView.setOnClickListener(null);
    fullscreenBtnView = null;
  }
}
