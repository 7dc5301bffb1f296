/*
 * Binds the views of a BaseAddDialog's layout to the dialog's public fields and sends clicks on
 * the skip, back and forward views to its handlers. The constructor looks up each view by id in
 * the source view, and keeps the clickable ones in its own fields so unbind can detach their
 * listeners later. Unbind clears every bound field and listener, and it may run only once.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class BaseAddDialog_ViewBinding implements Unbinder {
  private BaseAddDialog target;

  private View skipView;
  private View backActionView;
  private View forwardActionView;

  @UiThread
  public BaseAddDialog_ViewBinding(BaseAddDialog target) {
    // With no separate source, the dialog itself is the view searched for the ids.
    this(target, target);
  }

  @UiThread
  public BaseAddDialog_ViewBinding(final BaseAddDialog target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error raised when the id is missing or the view has
    // another type.
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    target.forwardText = Utils.findRequiredViewAsType(source, R.id.forward_text, "field 'forwardText'", TextView.class);
    target.actionTitle = Utils.findRequiredViewAsType(source, R.id.action_title, "field 'actionTitle'", TextView.class);
    // The skip view is bound as a plain View, so the dialog's setSkip checks that it is a TextView
    // before setting its text.
    view = Utils.findRequiredView(source, R.id.skip, "field 'skip' and method 'onSkipActionClicked'");
    target.skip = view;
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSkipActionClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_action, "field 'cancelButton' and method 'onBackActionClicked'");
    target.cancelButton = view;
    backActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackActionClicked(clicked);
      }
    });
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_bar, "field 'bottomBar'", RelativeLayout.class);
    // Forward_action has a click handler but no field on the dialog, so this binding holds the
    // only reference that unbind uses.
    view = Utils.findRequiredView(source, R.id.forward_action, "method 'onForwardActionClicked'");
    forwardActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onForwardActionClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseAddDialog target = this.target;
    // The target is nulled below, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.forwardText = null;
    target.actionTitle = null;
    target.skip = null;
    target.cancelButton = null;
    target.bottomBar = null;

    // Removing the listeners stops the views from calling into a dialog whose fields are already
    // cleared.
    skipView.setOnClickListener(null);
    skipView = null;
    backActionView.setOnClickListener(null);
    backActionView = null;
    forwardActionView.setOnClickListener(null);
    forwardActionView = null;
  }
}
