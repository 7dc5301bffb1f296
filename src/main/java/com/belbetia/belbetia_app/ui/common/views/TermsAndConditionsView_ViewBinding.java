/*
 * Binds, by id, the four required child views of TermsAndConditionsView to its public fields, and
 * clears them again on unbind.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class TermsAndConditionsView_ViewBinding implements Unbinder {
  private TermsAndConditionsView target;

  @UiThread
  public TermsAndConditionsView_ViewBinding(TermsAndConditionsView target) {
    // For a custom view, the view itself is the source searched for the ids.
    this(target, target);
  }

  @UiThread
  public TermsAndConditionsView_ViewBinding(TermsAndConditionsView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if an id is missing or has another type, so the layout and
    // these fields must stay in step.
    target.termsAcceptContainer = Utils.findRequiredViewAsType(source, R.id.terms_accept_container, "field 'termsAcceptContainer'", LinearLayout.class);
    target.termsAcceptTexts = Utils.findRequiredViewAsType(source, R.id.terms_accept_texts, "field 'termsAcceptTexts'", LinearLayout.class);
    target.termsAcceptSwitch = Utils.findRequiredViewAsType(source, R.id.terms_accept_switch, "field 'termsAcceptSwitch'", Switch.class);
    target.termsShowContainer = Utils.findRequiredViewAsType(source, R.id.terms_show_container, "field 'termsShowContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TermsAndConditionsView target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.termsAcceptContainer = null;
    target.termsAcceptTexts = null;
    target.termsAcceptSwitch = null;
    target.termsShowContainer = null;
  }
}
