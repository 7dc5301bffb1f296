/*
 * Connects OldRegisterActivity's annotated fields to the views in its layout and its erase handler
 * to the error button, then clears them again. The constructor looks up each view by id, fails if
 * one is missing or of the wrong type, and stores it on the activity. unbind undoes this once; a
 * second call throws.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.MaterialSpinner;

public class OldRegisterActivity_ViewBinding implements Unbinder {
  private OldRegisterActivity target;

  private View errorView;

  @UiThread
  public OldRegisterActivity_ViewBinding(OldRegisterActivity target) {
    // Uses the window's decor view as the root under which every id is looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OldRegisterActivity_ViewBinding(final OldRegisterActivity target, View source) {
    this.target = target;

    View view;
    target.invitationCodeInput = Utils.findRequiredViewAsType(source, R.id.input_invitation_code, "field 'invitationCodeInput'", EditText.class);
    target.success = Utils.findRequiredViewAsType(source, R.id.validation_code_icon_success, "field 'success'", ImageView.class);
    // This one view serves both the error field and the onEraseClick handler, so it is kept in
    // errorView for unbind.
    view = Utils.findRequiredView(source, R.id.validation_code_icon_error, "field 'error' and method 'onEraseClick'");
    target.error = Utils.castView(view, R.id.validation_code_icon_error, "field 'error'", ImageButton.class);
    errorView = view;
    // The debouncing listener drops repeated taps that come too close together before calling
    // onEraseClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEraseClick();
      }
    });
    target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.country_spinner, "field 'countrySpinner'", MaterialSpinner.class);
    target.genderInput = Utils.findRequiredViewAsType(source, R.id.gender, "field 'genderInput'", RadioGroup.class);
    target.firstNameInput = Utils.findRequiredViewAsType(source, R.id.input_firstname, "field 'firstNameInput'", EditText.class);
    target.lastNameInput = Utils.findRequiredViewAsType(source, R.id.input_lastname, "field 'lastNameInput'", EditText.class);
    target.loginInput = Utils.findRequiredViewAsType(source, R.id.input_login, "field 'loginInput'", EditText.class);
    target.passInput = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'passInput'", EditText.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.register, "field 'login'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OldRegisterActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.invitationCodeInput = null;
    target.success = null;
    target.error = null;
    target.countrySpinner = null;
    target.genderInput = null;
    target.firstNameInput = null;
    target.lastNameInput = null;
    target.loginInput = null;
    target.passInput = null;
    target.login = null;

    // Removes the click listener so the button no longer calls into the activity.
    errorView.setOnClickListener(null);
    errorView = null;
  }
}
