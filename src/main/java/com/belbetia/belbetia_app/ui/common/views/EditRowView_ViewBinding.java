/*
 * Butter Knife binding for EditRowView: the constructor fills all seven view fields by id from the
 * source view, which is the row itself in the one-argument form, and unbind nulls the same seven
 * fields. The binding holds the target only until unbind.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class EditRowView_ViewBinding implements Unbinder {
  private EditRowView target;

  @UiThread
  public EditRowView_ViewBinding(EditRowView target) {
    this(target, target);
  }

  @UiThread
  public EditRowView_ViewBinding(EditRowView target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type makes binding fail instead
    // of leaving the field null.
    target.title = Utils.findRequiredViewAsType(source, R.id.edit_row_title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.edit_row_content, "field 'content'", LinearLayout.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.edit_row_value, "field 'value'", TextView.class);
    target.subValue = Utils.findRequiredViewAsType(source, R.id.edit_row_sub_value, "field 'subValue'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.edit_row_container, "field 'container'", RelativeLayout.class);
    target.editRowIconLeft = Utils.findRequiredViewAsType(source, R.id.edit_row_icon_left, "field 'editRowIconLeft'", ImageView.class);
    target.editRowIconRight = Utils.findRequiredViewAsType(source, R.id.edit_row_icon_right, "field 'editRowIconRight'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditRowView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind hits the null check above and throws.
    this.target = null;

    target.title = null;
    target.content = null;
    target.value = null;
    target.subValue = null;
    target.container = null;
    target.editRowIconLeft = null;
    target.editRowIconRight = null;
  }
}
