/*
 * Binds the required overlay FrameLayout of FlowFragment to viewOverlay; unbind nulls it and
 * throws if it is called a second time.
 */
package com.belbetia.belbetia_app.ui.flow;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class FlowFragment_ViewBinding implements Unbinder {
  private FlowFragment target;

  @UiThread
  public FlowFragment_ViewBinding(FlowFragment target, View source) {
    this.target = target;

    // Fails at bind time if the inflated layout has no FrameLayout with this id.
    target.viewOverlay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'viewOverlay'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewOverlay = null;
  }
}
