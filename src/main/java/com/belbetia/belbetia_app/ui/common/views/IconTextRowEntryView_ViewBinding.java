/*
 * Butter Knife binding for IconTextRowEntryView. The constructor looks up the icon and description
 * views under source and puts them in the target's fields, and unbind clears both fields.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class IconTextRowEntryView_ViewBinding implements Unbinder {
  private IconTextRowEntryView target;

  @UiThread
  public IconTextRowEntryView_ViewBinding(IconTextRowEntryView target) {
    // The view is its own source, so the lookups search its own hierarchy.
    this(target, target);
  }

  @UiThread
  public IconTextRowEntryView_ViewBinding(IconTextRowEntryView target, View source) {
    this.target = target;

    // This throws if the id is absent or the view has another type. The quoted text names the
    // field in that error.
    target.icon = Utils.findRequiredViewAsType(source, R.id.font_icon, "field 'icon'", BelbetiaIconFontView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IconTextRowEntryView target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.description = null;
  }
}
