/*
 * Assigns each bound field of a BookingDetailsView from the view tree under a source view, and
 * clears them again on unbind. The constructor looks up every id with findRequiredViewAsType,
 * which fails with the quoted field name when a view is missing or of another type, so the layout
 * must contain all sixteen ids. unbind may run only once per binding.
 */
package com.belbetia.belbetia_app.ui.booking.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.ParkingSpaceAddressView;

public class BookingDetailsView_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the binding as cleared.
   */
  private BookingDetailsView target;

  /**
   * The target also serves as the source because BookingDetailsView is itself the root that holds
   * the inflated children.
   */
  @UiThread
  public BookingDetailsView_ViewBinding(BookingDetailsView target) {
    this(target, target);
  }

  @UiThread
  public BookingDetailsView_ViewBinding(BookingDetailsView target, View source) {
    this.target = target;

    target.fromLabel = Utils.findRequiredViewAsType(source, R.id.from_label, "field 'fromLabel'", TextView.class);
    target.txtDateFrom = Utils.findRequiredViewAsType(source, R.id.fromDateTxt, "field 'txtDateFrom'", TextView.class);
    target.untilLabel = Utils.findRequiredViewAsType(source, R.id.until_label, "field 'untilLabel'", TextView.class);
    target.dateToTxt = Utils.findRequiredViewAsType(source, R.id.txt_date_to, "field 'dateToTxt'", TextView.class);
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.price_label, "field 'priceLabel'", TextView.class);
    target.priceTxt = Utils.findRequiredViewAsType(source, R.id.txt_parking_price, "field 'priceTxt'", TextView.class);
    target.bookingCodeLabel = Utils.findRequiredViewAsType(source, R.id.booking_code_label, "field 'bookingCodeLabel'", TextView.class);
    target.bookingCode = Utils.findRequiredViewAsType(source, R.id.booking_code, "field 'bookingCode'", TextView.class);
    target.licencePlateLayout = Utils.findRequiredViewAsType(source, R.id.licence_plate_layout, "field 'licencePlateLayout'", LinearLayout.class);
    target.phoneLayout = Utils.findRequiredViewAsType(source, R.id.phone_layout, "field 'phoneLayout'", LinearLayout.class);
    target.licencePlateAndPhoneLayout = Utils.findRequiredViewAsType(source, R.id.licence_plate_and_phone_layout, "field 'licencePlateAndPhoneLayout'", LinearLayout.class);
    target.licensePlateLabel = Utils.findRequiredViewAsType(source, R.id.license_plate_label, "field 'licensePlateLabel'", TextView.class);
    target.licencePlateTxt = Utils.findRequiredViewAsType(source, R.id.licence_plate_text_view, "field 'licencePlateTxt'", TextView.class);
    target.phoneLabel = Utils.findRequiredViewAsType(source, R.id.phone_label, "field 'phoneLabel'", TextView.class);
    target.phoneNumberTxt = Utils.findRequiredViewAsType(source, R.id.phone_number_text_view, "field 'phoneNumberTxt'", TextView.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.parking_space_address_view, "field 'addressView'", ParkingSpaceAddressView.class);
  }

  /**
   * A second call throws IllegalStateException. The target reference is dropped before its fields
   * are nulled. Afterwards every bound field of the view is null, so setOffstreetBooking must not
   * run on it again.
   */
  @Override
  @CallSuper
  public void unbind() {
    BookingDetailsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fromLabel = null;
    target.txtDateFrom = null;
    target.untilLabel = null;
    target.dateToTxt = null;
    target.priceLabel = null;
    target.priceTxt = null;
    target.bookingCodeLabel = null;
    target.bookingCode = null;
    target.licencePlateLayout = null;
    target.phoneLayout = null;
    target.licencePlateAndPhoneLayout = null;
    target.licensePlateLabel = null;
    target.licencePlateTxt = null;
    target.phoneLabel = null;
    target.phoneNumberTxt = null;
    target.addressView = null;
  }
}
