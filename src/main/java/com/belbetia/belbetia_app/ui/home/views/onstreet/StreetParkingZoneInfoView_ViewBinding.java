/*
 * Butter Knife binding for StreetParkingZoneInfoView. It sets zoneName and zoneDetails from the
 * views found under source, and unbind nulls both fields.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class StreetParkingZoneInfoView_ViewBinding implements Unbinder {
  private StreetParkingZoneInfoView target;

  @UiThread
  public StreetParkingZoneInfoView_ViewBinding(StreetParkingZoneInfoView target) {
    this(target, target);
  }

  @UiThread
  public StreetParkingZoneInfoView_ViewBinding(StreetParkingZoneInfoView target, View source) {
    this.target = target;

    // This throws if either id is missing from the layout or is not a TextView.
    target.zoneName = Utils.findRequiredViewAsType(source, R.id.zone_name_txt, "field 'zoneName'", TextView.class);
    target.zoneDetails = Utils.findRequiredViewAsType(source, R.id.zone_details_txt, "field 'zoneDetails'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreetParkingZoneInfoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind hits the check at 1115 and throws.
    this.target = null;

    target.zoneName = null;
    target.zoneDetails = null;
  }
}
