/*
 * Wires the views of a parking location screen into the matching fields of a
 * ParkingLocationFragment and later clears them again. The constructor finds each view in the
 * source hierarchy by its R.id, checks its type and assigns it to the fragment. It also attaches a
 * click handler to the action button, and unbind reverses all of this. The constructor must run on
 * an inflated layout before the fragment touches these fields. After unbind every field it set is
 * null, and a second unbind throws.
 */
package com.belbetia.belbetia_app.ui.booking.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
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

public class ParkingLocationFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled. unbind sets it to null, and that null is also how unbind
   * knows the bindings were already cleared.
   */
  private ParkingLocationFragment target;

  /**
   * Keeps the action button view so unbind can remove its click listener, because the fragment's
   * own actionButton field has already been nulled by then.
   */
  private View view2131296270;

  @UiThread
  public ParkingLocationFragment_ViewBinding(final ParkingLocationFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.imagesView = Utils.findRequiredViewAsType(source, R.id.parking_space_images_view, "field 'imagesView'", ParkingSpaceImagesView.class);
    // The action button is found once as a plain View and then cast, because the same view serves
    // both the actionButton field and the click handler.
    view = Utils.findRequiredView(source, R.id.action_button, "field 'actionButton' and method 'onActionButtonClick'");
    target.actionButton = Utils.castView(view, R.id.action_button, "field 'actionButton'", CardView.class);
    view2131296270 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled on
    // the main thread, so a rapid double tap calls onActionButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionButtonClick(p0);
      }
    });
    target.actionButtonText = Utils.findRequiredViewAsType(source, R.id.action_button_text, "field 'actionButtonText'", TextView.class);
    target.distanceText = Utils.findRequiredViewAsType(source, R.id.distance_text, "field 'distanceText'", TextView.class);
    target.addressLine1 = Utils.findRequiredViewAsType(source, R.id.address_line1, "field 'addressLine1'", TextView.class);
    target.addressLine2 = Utils.findRequiredViewAsType(source, R.id.address_line2, "field 'addressLine2'", TextView.class);
    target.availabilityInfoRow = Utils.findRequiredViewAsType(source, R.id.availability_info_row, "field 'availabilityInfoRow'", RelativeLayout.class);
    target.propertiesView = Utils.findRequiredViewAsType(source, R.id.parking_location_properties, "field 'propertiesView'", LinearLayout.class);
    // The field name must match the fragment's declaration exactly, both here and in unbind.
    target.freaturesBlock = Utils.findRequiredViewAsType(source, R.id.features_block, "field 'freaturesBlock'", LinearLayout.class);
    target.providerImage = Utils.findRequiredViewAsType(source, R.id.provider_thumbnail, "field 'providerImage'", ImageView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.parking_space_description_text, "field 'descriptionText'", TextView.class);
    target.barrierBanner = Utils.findRequiredViewAsType(source, R.id.barrier_banner, "field 'barrierBanner'", LinearLayout.class);
    target.bookingRestrictionsContainer = Utils.findRequiredViewAsType(source, R.id.booking_restrictions_container, "field 'bookingRestrictionsContainer'", LinearLayout.class);
    target.availabilityInfo = Utils.findRequiredViewAsType(source, R.id.availability_info, "field 'availabilityInfo'", TextView.class);
    target.nextAvailableStartRow = Utils.findRequiredViewAsType(source, R.id.next_available_start_row, "field 'nextAvailableStartRow'", LinearLayout.class);
    target.nextAvailableStart = Utils.findRequiredViewAsType(source, R.id.next_available_start, "field 'nextAvailableStart'", TextView.class);
    target.nextAvailableEndRow = Utils.findRequiredViewAsType(source, R.id.next_available_end_row, "field 'nextAvailableEndRow'", LinearLayout.class);
    target.nextAvailableEnd = Utils.findRequiredViewAsType(source, R.id.next_available_end, "field 'nextAvailableEnd'", TextView.class);
    target.minDurationRow = Utils.findRequiredViewAsType(source, R.id.min_duration_row, "field 'minDurationRow'", LinearLayout.class);
    target.minDurationText = Utils.findRequiredViewAsType(source, R.id.min_duration, "field 'minDurationText'", TextView.class);
    target.maxDurationRow = Utils.findRequiredViewAsType(source, R.id.max_duration_row, "field 'maxDurationRow'", LinearLayout.class);
    target.maxDurationText = Utils.findRequiredViewAsType(source, R.id.max_duration, "field 'maxDurationText'", TextView.class);
    target.pricingContainer = Utils.findRequiredViewAsType(source, R.id.pricing_container, "field 'pricingContainer'", LinearLayout.class);
    target.pricingFeeEstimationTitle = Utils.findRequiredViewAsType(source, R.id.pricing_fee_estimation_title, "field 'pricingFeeEstimationTitle'", TextView.class);
    target.pricingTable = Utils.findRequiredViewAsType(source, R.id.pricing_table, "field 'pricingTable'", LinearLayout.class);
    target.pricingUnavailableText = Utils.findRequiredViewAsType(source, R.id.pricing_unavailable_text, "field 'pricingUnavailableText'", TextView.class);
    target.pricingPerHour = Utils.findRequiredViewAsType(source, R.id.pricing_per_hour, "field 'pricingPerHour'", TextView.class);
    target.pricingPerDay = Utils.findRequiredViewAsType(source, R.id.pricing_per_day, "field 'pricingPerDay'", TextView.class);
    target.pricingPerWeek = Utils.findRequiredViewAsType(source, R.id.pricing_per_week, "field 'pricingPerWeek'", TextView.class);
    target.pricingPerMonth = Utils.findRequiredViewAsType(source, R.id.pricing_per_month, "field 'pricingPerMonth'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target into a local and nulling the field first makes a second unbind throw
    // IllegalStateException instead of clearing twice.
    ParkingLocationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields keeps the fragment from holding on to its old view hierarchy;
    // fragment code that runs after unbind sees null in each of them.
    target.toolbar = null;
    target.imagesView = null;
    target.actionButton = null;
    target.actionButtonText = null;
    target.distanceText = null;
    target.addressLine1 = null;
    target.addressLine2 = null;
    target.availabilityInfoRow = null;
    target.propertiesView = null;
    target.freaturesBlock = null;
    target.providerImage = null;
    target.descriptionText = null;
    target.barrierBanner = null;
    target.bookingRestrictionsContainer = null;
    target.availabilityInfo = null;
    target.nextAvailableStartRow = null;
    target.nextAvailableStart = null;
    target.nextAvailableEndRow = null;
    target.nextAvailableEnd = null;
    target.minDurationRow = null;
    target.minDurationText = null;
    target.maxDurationRow = null;
    target.maxDurationText = null;
    target.pricingContainer = null;
    target.pricingFeeEstimationTitle = null;
    target.pricingTable = null;
    target.pricingUnavailableText = null;
    target.pricingPerHour = null;
    target.pricingPerDay = null;
    target.pricingPerWeek = null;
    target.pricingPerMonth = null;

    // The listener is removed through the stored view rather than target.actionButton, which was
    // already set to null above.
    view2131296270.setOnClickListener(null);
    view2131296270 = null;
  }
}
