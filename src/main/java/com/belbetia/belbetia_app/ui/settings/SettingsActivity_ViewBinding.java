/*
 * Looks up the settings screen's build-info label and three notification switches in the given
 * view tree and stores them in the activity's fields, then clears those fields on unbind. The
 * one-argument constructor searches the activity's window decor view. unbind can run only once,
 * since a second call finds target already null and throws.
 */
package com.belbetia.belbetia_app.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the stated type, and the
    // message names the field.
    target.buildInfo = Utils.findRequiredViewAsType(source, R.id.buildInfo, "field 'buildInfo'", TextView.class);
    target.allNotificationsSetting = Utils.findRequiredViewAsType(source, R.id.allNotificationsSetting, "field 'allNotificationsSetting'", Switch.class);
    target.endingNotificationSetting = Utils.findRequiredViewAsType(source, R.id.endingNotificationSetting, "field 'endingNotificationSetting'", Switch.class);
    target.endedNotificationSetting = Utils.findRequiredViewAsType(source, R.id.endedNotificationSetting, "field 'endedNotificationSetting'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buildInfo = null;
    target.allNotificationsSetting = null;
    target.endingNotificationSetting = null;
    target.endedNotificationSetting = null;
  }
}
