/*
 * Binds VehiclesView's carsLayout field to R.id.cars and routes clicks on R.id.add_car to
 * onAddCarClick. It keeps the button so that unbind can clear both the field and the click
 * listener.
 */
package com.belbetia.belbetia_app.ui.user.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class VehiclesView_ViewBinding implements Unbinder {
  private VehiclesView target;

  /**
   * Kept only so that unbind can detach the click listener from the add button.
   */
  private View addCarView;

  @UiThread
  public VehiclesView_ViewBinding(VehiclesView target) {
    this(target, target);
  }

  @UiThread
  public VehiclesView_ViewBinding(final VehiclesView target, View source) {
    this.target = target;

    View view;
    target.carsLayout = Utils.findRequiredViewAsType(source, R.id.cars, "field 'carsLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.add_car, "method 'onAddCarClick'");
    addCarView = view;
    // The debouncing listener drops rapid repeat taps, so one burst of clicks cannot open several
    // add dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddCarClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VehiclesView target = this.target;
    // Calling unbind twice throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carsLayout = null;

    // Removing the listener stops the button from holding a reference to the unbound view.
    addCarView.setOnClickListener(null);
    addCarView = null;
  }
}
