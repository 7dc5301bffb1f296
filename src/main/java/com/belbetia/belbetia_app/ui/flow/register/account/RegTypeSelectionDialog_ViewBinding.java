/*
 * Connects RegTypeSelectionDialog's three view fields to their layout ids and routes clicks on the
 * Facebook and email buttons to onFacebookClick and onEmailClick. unbind() clears the fields and
 * the click listeners, then lets the base binding release the inherited views.
 */
package com.belbetia.belbetia_app.ui.flow.register.account;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.BaseAddDialog_ViewBinding;

public class RegTypeSelectionDialog_ViewBinding extends BaseAddDialog_ViewBinding {
  private RegTypeSelectionDialog target;

  /**
   * Kept so unbind() can remove the click listeners from the same views.
   */
  private View facebookButtonView;
  private View emailButtonView;

  @UiThread
  public RegTypeSelectionDialog_ViewBinding(RegTypeSelectionDialog target) {
    this(target, target);
  }

  @UiThread
  public RegTypeSelectionDialog_ViewBinding(final RegTypeSelectionDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the id is absent; castView then checks
    // that the view is a LoginButton.
    view = Utils.findRequiredView(source, R.id.facebook_button, "field 'fbButton' and method 'onFacebookClick'");
    target.fbButton = Utils.castView(view, R.id.facebook_button, "field 'fbButton'", LoginButton.class);
    facebookButtonView = view;
    // The debouncing listener drops repeated clicks that arrive in the same frame, so a double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFacebookClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.email_button, "field 'emailButton' and method 'onEmailClick'");
    target.emailButton = Utils.castView(view, R.id.email_button, "field 'emailButton'", Button.class);
    emailButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmailClick(clicked);
      }
    });
    target.regTypeSubtitle = Utils.findRequiredViewAsType(source, R.id.reg_type_subtitle, "field 'regTypeSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    RegTypeSelectionDialog target = this.target;
    // Calling unbind() twice throws; the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fbButton = null;
    target.emailButton = null;
    target.regTypeSubtitle = null;

    // Listeners are removed so the views no longer reference the dialog.
    facebookButtonView.setOnClickListener(null);
    facebookButtonView = null;
    emailButtonView.setOnClickListener(null);
    emailButtonView = null;

    super.unbind();
  }
}
