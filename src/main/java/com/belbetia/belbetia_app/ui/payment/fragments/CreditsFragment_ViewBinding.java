/*
 * Binds the credits fragment's row from the inflated view in the constructor and clears it on
 * unbind. findRequiredViewAsType fails when the layout lacks select_credits_row or that view is
 * not an EditRowView.
 */
package com.belbetia.belbetia_app.ui.payment.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.EditRowView;

public class CreditsFragment_ViewBinding implements Unbinder {
  private CreditsFragment target;

  @UiThread
  public CreditsFragment_ViewBinding(CreditsFragment target, View source) {
    this.target = target;

    target.selectCreditsRow = Utils.findRequiredViewAsType(source, R.id.select_credits_row, "field 'selectCreditsRow'", EditRowView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field means a repeated unbind reaches the exception above.
    this.target = null;

    target.selectCreditsRow = null;
  }
}
