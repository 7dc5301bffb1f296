/*
 * Connects a LoginRegisterFragment to its inflated layout. The constructor looks up each required
 * view by id, casts it into the fragment's public fields, and attaches listeners that call the
 * fragment's handler methods. unbind undoes this by setting those fields to null and removing each
 * listener it set. A view that is missing or of the wrong type makes the constructor fail, with a
 * message naming the field or method.
 */
package com.belbetia.belbetia_app.ui.user.fragments;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.belbetia.belbetia_app.R;

public class LoginRegisterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind and used as the "already cleared" marker, so a second unbind call
   * throws.
   */
  private LoginRegisterFragment target;

  /**
   * These four view fields are kept only so unbind can remove the listeners set on them.
   */
  private View tryAppView;

  private View registerButtonView;

  private View loginButtonView;

  private View belbetiaLogoView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public LoginRegisterFragment_ViewBinding(final LoginRegisterFragment target, View source) {
    this.target = target;

    View view;
    target.impressum = Utils.findRequiredViewAsType(source, R.id.impressum, "field 'impressum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.try_app, "field 'tryApp' and method 'onSneakPeekClick'");
    target.tryApp = Utils.castView(view, R.id.try_app, "field 'tryApp'", TextView.class);
    tryAppView = view;
    // try_app gets a touch listener, so onSneakPeekClick runs for each touch event and its return
    // value decides whether the event is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onSneakPeekClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_btn, "field 'registerButton' and method 'onRegisterClick'");
    target.registerButton = Utils.castView(view, R.id.register_btn, "field 'registerButton'", Button.class);
    registerButtonView = view;
    // DebouncingOnClickListener drops clicks that come in quick succession, so a fast double tap
    // posts a single register event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_btn, "field 'loginButton' and method 'onLoginClick'");
    target.loginButton = Utils.castView(view, R.id.login_btn, "field 'loginButton'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick(p0);
      }
    });
    // authButton gets no handler here; the Facebook LoginButton handles its own clicks.
    target.authButton = Utils.findRequiredViewAsType(source, R.id.authButton, "field 'authButton'", LoginButton.class);
    // The logo is not stored in the fragment; only its long-click listener is bound.
    view = Utils.findRequiredView(source, R.id.belbetia_logo, "method 'onBelbetiaLogoLongClick'");
    belbetiaLogoView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onBelbetiaLogoLongClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginRegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.impressum = null;
    target.tryApp = null;
    target.registerButton = null;
    target.loginButton = null;
    target.authButton = null;

    tryAppView.setOnTouchListener(null);
    tryAppView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    belbetiaLogoView.setOnLongClickListener(null);
    belbetiaLogoView = null;
  }
}
