/*
 * Copies views from the off-street fragment's layout into the fragment's fields, and later clears
 * them. The constructor looks up each of thirteen views in the source view by resource id,
 * requires it to exist and to be of the field's type, and assigns it. unbind nulls the same fields
 * so the fragment stops holding the views. A binding supports one bind and one unbind; a second
 * unbind throws.
 */
package com.belbetia.belbetia_app.ui.home.fragments.offstreet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.booking.views.ParkingSpaceImagesView;
import com.belbetia.belbetia_app.ui.common.views.LockableScrollView;
import com.belbetia.belbetia_app.ui.home.views.offsteet.CurrentBookingView;
import com.belbetia.belbetia_app.ui.home.views.offsteet.DateTimeEntryView;
import com.belbetia.belbetia_app.ui.home.views.offsteet.FilterFloatingActionButton;

public class OffstreetFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. unbind sets it to null, which is how a repeated unbind
   * call is detected.
   */
  private OffstreetFragment target;

  @UiThread
  public OffstreetFragment_ViewBinding(OffstreetFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing from source or the view is
    // not of the given class. A layout change that drops or retypes one of these views therefore
    // fails here at bind time rather than later.
    target.dateTimeMenu = Utils.findRequiredViewAsType(source, R.id.date_time_menu_view, "field 'dateTimeMenu'", DateTimeEntryView.class);
    target.currentBookingView = Utils.findRequiredViewAsType(source, R.id.current_booking_view, "field 'currentBookingView'", CurrentBookingView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.offstreet_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.sortButton = Utils.findRequiredViewAsType(source, R.id.offstreet_sort_button, "field 'sortButton'", FloatingActionButton.class);
    target.myLocationButton = Utils.findRequiredViewAsType(source, R.id.offstreet_mylocation_button, "field 'myLocationButton'", FloatingActionButton.class);
    target.filterButton = Utils.findRequiredViewAsType(source, R.id.offstreet_filter_button, "field 'filterButton'", FilterFloatingActionButton.class);
    target.floatingTopBar = Utils.findRequiredViewAsType(source, R.id.offstreet_floating_top_bar, "field 'floatingTopBar'", LinearLayout.class);
    target.imagesView = Utils.findRequiredViewAsType(source, R.id.parking_location_images, "field 'imagesView'", ParkingSpaceImagesView.class);
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.offstreet_bottom_sheet, "field 'bottomSheet'", LockableScrollView.class);
    target.locationDetailsWrapper = Utils.findRequiredViewAsType(source, R.id.location_details_wrapper, "field 'locationDetailsWrapper'", FrameLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.offstreet_tool_bar, "field 'toolbar'", Toolbar.class);
    target.fabContainer = Utils.findRequiredViewAsType(source, R.id.fab_button_container, "field 'fabContainer'", RelativeLayout.class);
    target.dragIcon = Utils.findRequiredViewAsType(source, R.id.drag_icon, "field 'dragIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local and clears the instance field before nulling the views, so a
    // later call finds null and throws instead of running again.
    OffstreetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled in the order they were bound. Each view added to the constructor needs a
    // matching null here.
    target.dateTimeMenu = null;
    target.currentBookingView = null;
    target.progressBar = null;
    target.sortButton = null;
    target.myLocationButton = null;
    target.filterButton = null;
    target.floatingTopBar = null;
    target.imagesView = null;
    target.bottomSheet = null;
    target.locationDetailsWrapper = null;
    target.toolbar = null;
    target.fabContainer = null;
    target.dragIcon = null;
  }
}
