/*
 * Connects BarrierFragment to its inflated layout. The constructor looks up the container, button
 * and subtitle views and assigns them to the fragment's public fields, failing through the Utils
 * helpers if the layout lacks any of them. Clicks on the button reach onBarrierButtonClick through
 * a debouncing listener. unbind reverses all of this and may run only once per binding.
 */
package com.belbetia.belbetia_app.ui.barrier.fragments;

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

public class BarrierFragment_ViewBinding implements Unbinder {
  private BarrierFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View buttonView;

  @UiThread
  public BarrierFragment_ViewBinding(final BarrierFragment target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.barrier_button_container, "field 'container'", RelativeLayout.class);
    View view;
    // Looked up once as a plain View, so one reference is both cast into the button field and
    // given the click listener.
    view = Utils.findRequiredView(source, R.id.barrier_fla_button, "field 'button' and method 'onBarrierButtonClick'");
    target.button = Utils.castView(view, R.id.barrier_fla_button, "field 'button'", FloatingActionButton.class);
    buttonView = view;
    // DebouncingOnClickListener collapses rapid repeated taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBarrierButtonClick(clickedView);
      }
    });
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.barrier_button_subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    final BarrierFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.button = null;
    target.subtitle = null;

    // Clearing the listener drops the anonymous class's reference to the fragment.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
