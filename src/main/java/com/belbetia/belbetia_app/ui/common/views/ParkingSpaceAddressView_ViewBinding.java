/*
 * Connects ParkingSpaceAddressView's public fields to child views of a source view, and clears
 * them again in unbind. The constructor looks up each id and casts the result to the field's type.
 * unbind nulls the fields and may be called only once.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class ParkingSpaceAddressView_ViewBinding implements Unbinder {
  private ParkingSpaceAddressView target;

  @UiThread
  public ParkingSpaceAddressView_ViewBinding(ParkingSpaceAddressView target) {
    // Uses the target itself as the root that is searched for every id.
    this(target, target);
  }

  @UiThread
  public ParkingSpaceAddressView_ViewBinding(ParkingSpaceAddressView target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException when the id is missing or the view has another
    // type; the message names the field using this description string.
    target.typeImage = Utils.findRequiredViewAsType(source, R.id.type_icon, "field 'typeImage'", BelbetiaIconFontView.class);
    target.providerImage = Utils.findRequiredViewAsType(source, R.id.provider_thumbnail, "field 'providerImage'", ImageView.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.type_background, "field 'backgroundImage'", ImageView.class);
    target.addressLineOne = Utils.findRequiredViewAsType(source, R.id.address_line, "field 'addressLineOne'", TextView.class);
    target.addressLineTwo = Utils.findRequiredViewAsType(source, R.id.distance_info, "field 'addressLineTwo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ParkingSpaceAddressView target = this.target;
    // target is cleared before the fields, so a second call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.typeImage = null;
    target.providerImage = null;
    target.backgroundImage = null;
    target.addressLineOne = null;
    target.addressLineTwo = null;
  }
}
