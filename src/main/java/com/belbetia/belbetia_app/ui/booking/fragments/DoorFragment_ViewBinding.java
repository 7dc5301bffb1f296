/*
 * Binds DoorFragment's container, button and subtitle from its root view and routes button clicks
 * to onDoorButtonClick. unbind undoes all of it. The button view is also kept in doorFlaButtonView
 * so its click listener can be removed later.
 */
package com.belbetia.belbetia_app.ui.booking.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class DoorFragment_ViewBinding implements Unbinder {
  private DoorFragment target;

  private View doorFlaButtonView;

  @UiThread
  public DoorFragment_ViewBinding(final DoorFragment target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.door_button_container, "field 'container'", RelativeLayout.class);
    // One lookup serves both the button field and the click handler, so the view is found once and
    // then cast to FloatingActionButton.
    View view = Utils.findRequiredView(source, R.id.door_fla_button, "field 'button' and method 'onDoorButtonClick'");
    target.button = Utils.castView(view, R.id.door_fla_button, "field 'button'", FloatingActionButton.class);
    doorFlaButtonView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so rapid
    // taps post fewer click events.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDoorButtonClick(clickedView);
      }
    });
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.door_button_subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DoorFragment target = this.target;
    // A second unbind throws, because target was set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.button = null;
    target.subtitle = null;

    // Removing the listener stops the button from keeping a reference to the fragment after
    // unbind.
    doorFlaButtonView.setOnClickListener(null);
    doorFlaButtonView = null;
  }
}
