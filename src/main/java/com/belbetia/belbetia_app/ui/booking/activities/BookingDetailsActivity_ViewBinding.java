/*
 * Binds the booking details screen's views to the fields of a BookingDetailsActivity and sends
 * four clickable views to its handler methods. The constructor looks up each id under a root view,
 * casts the view to the field's type and stores it on the activity. The four clickable views are
 * also kept here so that unbind can detach their listeners. unbind reverses the binding: it nulls
 * every field the constructor set, clears the four listeners, and can run only once per binding.
 */
package com.belbetia.belbetia_app.ui.booking.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.booking.views.ParkingSpaceImagesView;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;

/**
 * One instance belongs to one activity for as long as it stays bound. The instance holds nothing
 * but the target and the views whose listeners it installed.
 */
public class BookingDetailsActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private BookingDetailsActivity target;

  /**
   * Kept only so that unbind can remove the click listener installed on this view. The same holds
   * for the next three view fields.
   */
  private View view7f090065;

  private View view7f090075;

  private View view7f0900be;

  private View view7f090087;

  @UiThread
  public BookingDetailsActivity_ViewBinding(BookingDetailsActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set. Otherwise the required lookups below find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookingDetailsActivity_ViewBinding(final BookingDetailsActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws an exception quoting the description string if the
    // id is missing under source or the view has a different class. The layout must therefore
    // contain every id bound here.
    target.imagesView = Utils.findRequiredViewAsType(source, R.id.parking_space_images_view, "field 'imagesView'", ParkingSpaceImagesView.class);
    // For clickable views, a plain lookup comes first so that one View can be cast into the field
    // and also kept for its listener. The description names both the field and the handler, so a
    // failure message points at both.
    view = Utils.findRequiredView(source, R.id.navigation_button, "field 'navigationButton' and method 'onNavigateByCarClick'");
    target.navigationButton = Utils.castView(view, R.id.navigation_button, "field 'navigationButton'", FloatingActionButton.class);
    view7f090065 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap reaches
    // onNavigateByCarClick only once. The anonymous listener captures the final target, which
    // keeps a reference to the activity for as long as the listener stays on the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigateByCarClick(p0);
      }
    });
    target.addressLine1 = Utils.findRequiredViewAsType(source, R.id.address_line1, "field 'addressLine1'", TextView.class);
    target.addressLine2 = Utils.findRequiredViewAsType(source, R.id.address_line2, "field 'addressLine2'", TextView.class);
    target.startTimeView = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTimeView'", EditRowView.class);
    target.endTimeView = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTimeView'", EditRowView.class);
    // Same lookup, cast, keep and listen sequence as the navigation button, here for the extend
    // row and onExtendBookingClick.
    view = Utils.findRequiredView(source, R.id.extend_row, "field 'extendRow' and method 'onExtendBookingClick'");
    target.extendRow = Utils.castView(view, R.id.extend_row, "field 'extendRow'", CardView.class);
    view7f090075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExtendBookingClick(p0);
      }
    });
    target.priceTxt = Utils.findRequiredViewAsType(source, R.id.txt_parking_price, "field 'priceTxt'", TextView.class);
    target.bookingCodeRow = Utils.findRequiredViewAsType(source, R.id.booking_code_layout, "field 'bookingCodeRow'", RelativeLayout.class);
    target.bookingCode = Utils.findRequiredViewAsType(source, R.id.booking_code, "field 'bookingCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.report_blocking_car, "field 'reportBlockingCar' and method 'onReportBlockingCarClick'");
    target.reportBlockingCar = Utils.castView(view, R.id.report_blocking_car, "field 'reportBlockingCar'", CardView.class);
    view7f0900be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportBlockingCarClick(p0);
      }
    });
    target.postBookingInfoHeader = Utils.findRequiredViewAsType(source, R.id.post_booking_info_header, "field 'postBookingInfoHeader'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.post_booking_info, "field 'info'", TextView.class);
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.post_booking_info_layout, "field 'infoLayout'", LinearLayout.class);
    target.providerImage = Utils.findRequiredViewAsType(source, R.id.provider_thumbnail, "field 'providerImage'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.parking_space_description, "field 'description'", TextView.class);
    target.propertiesView = Utils.findRequiredViewAsType(source, R.id.parking_location_properties, "field 'propertiesView'", LinearLayout.class);
    target.freaturesBlock = Utils.findRequiredViewAsType(source, R.id.features_block, "field 'freaturesBlock'", LinearLayout.class);
    target.cancelBlock = Utils.findRequiredViewAsType(source, R.id.cancel_block, "field 'cancelBlock'", LinearLayout.class);
    // The cancel button is the last clickable view. It goes through the same four steps, with
    // onCancelBookingClick as its handler.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancelBookingClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", TextView.class);
    view7f090087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelBookingClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookingDetailsActivity target = this.target;
    // A second unbind call throws here instead of running on view fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else marks this binding as spent, even if a later line
    // fails.
    this.target = null;

    // Nulling the fields drops the activity's references to the view tree that was bound.
    target.imagesView = null;
    target.navigationButton = null;
    target.addressLine1 = null;
    target.addressLine2 = null;
    target.startTimeView = null;
    target.endTimeView = null;
    target.extendRow = null;
    target.priceTxt = null;
    target.bookingCodeRow = null;
    target.bookingCode = null;
    target.reportBlockingCar = null;
    target.postBookingInfoHeader = null;
    target.info = null;
    target.infoLayout = null;
    target.providerImage = null;
    target.description = null;
    target.propertiesView = null;
    target.freaturesBlock = null;
    target.cancelBlock = null;
    target.btnCancel = null;

    // The listeners capture the activity, so removing them stops the views from referencing it.
    // Each view field is then cleared as well.
    view7f090065.setOnClickListener(null);
    view7f090065 = null;
    view7f090075.setOnClickListener(null);
    view7f090075 = null;
    view7f0900be.setOnClickListener(null);
    view7f0900be = null;
    view7f090087.setOnClickListener(null);
    view7f090087 = null;
  }
}
