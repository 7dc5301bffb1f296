/*
 * Attaches the duration text view to StreetParkingMaximumDurationView by id and detaches it on
 * unbind. A missing or mistyped duration_txt view throws during binding, and a second unbind
 * throws as well.
 */
package com.belbetia.belbetia_app.ui.home.views.onstreet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class StreetParkingMaximumDurationView_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private StreetParkingMaximumDurationView target;

  @UiThread
  public StreetParkingMaximumDurationView_ViewBinding(StreetParkingMaximumDurationView target) {
    this(target, target);
  }

  @UiThread
  public StreetParkingMaximumDurationView_ViewBinding(StreetParkingMaximumDurationView target,
      View source) {
    this.target = target;

    target.duration = Utils.findRequiredViewAsType(source, R.id.duration_txt, "field 'duration'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreetParkingMaximumDurationView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.duration = null;
  }
}
