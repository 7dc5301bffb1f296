/*
 * Binds the three password inputs and the change button of ChangePassActivity from the given view
 * tree. Button clicks go to onChangePassClick through a debouncing listener. The button view is
 * kept in its own field so unbind can remove the click listener after nulling the activity's
 * fields; a second unbind call throws.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class ChangePassActivity_ViewBinding implements Unbinder {
  private ChangePassActivity target;

  private View changePassButtonView;

  @UiThread
  public ChangePassActivity_ViewBinding(ChangePassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePassActivity_ViewBinding(final ChangePassActivity target, View source) {
    this.target = target;

    View view;
    target.oldPassInput = Utils.findRequiredViewAsType(source, R.id.input_old_pass, "field 'oldPassInput'", EditText.class);
    target.newPassInput = Utils.findRequiredViewAsType(source, R.id.input_new_pass, "field 'newPassInput'", EditText.class);
    target.newPassConfirmInput = Utils.findRequiredViewAsType(source, R.id.input_new_pass_confirm, "field 'newPassConfirmInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_change_pass, "field 'changePass' and method 'onChangePassClick'");
    target.changePass = Utils.castView(view, R.id.btn_change_pass, "field 'changePass'", Button.class);
    changePassButtonView = view;
    // The debouncing listener drops taps that follow too quickly after an accepted one, so a
    // double tap does not call onChangePassClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangePassClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldPassInput = null;
    target.newPassInput = null;
    target.newPassConfirmInput = null;
    target.changePass = null;

    changePassButtonView.setOnClickListener(null);
    changePassButtonView = null;
  }
}
