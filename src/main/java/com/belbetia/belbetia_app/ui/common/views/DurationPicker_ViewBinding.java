/*
 * Butter Knife binding that looks up the required NumberPicker by id in the source view (the
 * picker itself in the one-argument form) and stores it in durationPicker; unbind clears that
 * field and the target reference.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

import net.simonvt.numberpicker.NumberPicker;

public class DurationPicker_ViewBinding implements Unbinder {
  private DurationPicker target;

  @UiThread
  public DurationPicker_ViewBinding(DurationPicker target) {
    this(target, target);
  }

  @UiThread
  public DurationPicker_ViewBinding(DurationPicker target, View source) {
    this.target = target;

    target.durationPicker = Utils.findRequiredViewAsType(source, R.id.durationPicker, "field 'durationPicker'", NumberPicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DurationPicker target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.durationPicker = null;
  }
}
