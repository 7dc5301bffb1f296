/*
 * Binds LoginActivity's eight view fields by id from a source view and wires three click handlers
 * to DebouncingOnClickListeners. The login button calls the no-argument onClick. The
 * forgot-password and register views both call onClick(View), which tells them apart by view id.
 * The three clickable views are kept in fields so unbind can detach their listeners after clearing
 * every bound field on the activity.
 */
package com.belbetia.belbetia_app.ui.user.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.belbetia.belbetia_app.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private LoginActivity target;

  /**
   * Held only so unbind can remove the click listener from the same view.
   */
  private View loginView;
  private View forgotPasswordView;
  private View registerView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no source given, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.authButton = Utils.findRequiredViewAsType(source, R.id.authButton, "field 'authButton'", LoginButton.class);
    target.loginLabel = Utils.findRequiredViewAsType(source, R.id.login_label, "field 'loginLabel'", TextView.class);
    target.loginInput = Utils.findRequiredViewAsType(source, R.id.input_login, "field 'loginInput'", EditText.class);
    target.passInput = Utils.findRequiredViewAsType(source, R.id.input_password, "field 'passInput'", EditText.class);
    // The description text is used in the error message if the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.login, "field 'login' and method 'onClick'");
    target.login = Utils.castView(view, R.id.login, "field 'login'", Button.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The login button goes to the no-argument overload, which runs tryLogin and then hides
        // the keyboard.
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "field 'forgotPassword' and method 'onClick'");
    target.forgotPassword = Utils.castView(view, R.id.forgot_password, "field 'forgotPassword'", TextView.class);
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both forgot-password and register route here with the clicked view, so
        // LoginActivity.onClick(View) must switch on its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register, "field 'register' and method 'onClick'");
    target.register = Utils.castView(view, R.id.register, "field 'register'", TextView.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loginContainer = Utils.findRequiredViewAsType(source, R.id.login_container, "field 'loginContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.authButton = null;
    target.loginLabel = null;
    target.loginInput = null;
    target.passInput = null;
    target.login = null;
    target.forgotPassword = null;
    target.register = null;
    target.loginContainer = null;

    // Removing listeners stops the views, which can outlive this binding, from calling back into
    // the activity.
    loginView.setOnClickListener(null);
    loginView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    registerView.setOnClickListener(null);
    registerView = null;
  }
}
