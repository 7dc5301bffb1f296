/*
 * Attaches the price text view to StreetParkingPriceInfoView by id and clears it on unbind. A
 * missing parking_price view throws during binding, and so does a second unbind.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class StreetParkingPriceInfoView_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the binding as cleared.
   */
  private StreetParkingPriceInfoView target;

  @UiThread
  public StreetParkingPriceInfoView_ViewBinding(StreetParkingPriceInfoView target) {
    this(target, target);
  }

  @UiThread
  public StreetParkingPriceInfoView_ViewBinding(StreetParkingPriceInfoView target, View source) {
    this.target = target;

    target.priceValue = Utils.findRequiredViewAsType(source, R.id.parking_price, "field 'priceValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreetParkingPriceInfoView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.priceValue = null;
  }
}
