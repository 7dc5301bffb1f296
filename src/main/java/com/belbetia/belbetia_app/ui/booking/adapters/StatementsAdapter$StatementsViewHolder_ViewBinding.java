/*
 * Binds the three TextView fields of a statements view holder to the views with matching ids in
 * its row, and clears them again on unbind. Butter Knife's findRequiredViewAsType throws if a view
 * is missing or is of another type.
 */
package com.belbetia.belbetia_app.ui.booking.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class StatementsAdapter$StatementsViewHolder_ViewBinding implements Unbinder {
  private StatementsAdapter.StatementsViewHolder target;

  @UiThread
  public StatementsAdapter$StatementsViewHolder_ViewBinding(StatementsAdapter.StatementsViewHolder target,
      View source) {
    this.target = target;

    target.startTime = Utils.findRequiredViewAsType(source, R.id.statement_start_time, "field 'startTime'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.statement_amount, "field 'amount'", TextView.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.statement_code, "field 'code'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StatementsAdapter.StatementsViewHolder target = this.target;
    // Because target is set to null just below, a second call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startTime = null;
    target.amount = null;
    target.code = null;
  }
}
