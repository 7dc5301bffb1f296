/*
 * Binding helper for DragSwipeView. It looks up the foreground, the background and both action
 * buttons in the source view, casts them and stores them in the target's fields, and wires each
 * button to its click handler. unbind clears the fields and listeners and may run only once.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.xenione.libs.swipemaker.SwipeLayout;

public class DragSwipeView_ViewBinding implements Unbinder {
  private DragSwipeView target;

  private View leftActionClickView;

  private View rightActionClickView;

  @UiThread
  public DragSwipeView_ViewBinding(DragSwipeView target) {
    // Uses the view itself as the lookup root.
    this(target, target);
  }

  @UiThread
  public DragSwipeView_ViewBinding(final DragSwipeView target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent or the view has another type.
    target.foregroundView = Utils.findRequiredViewAsType(source, R.id.foregroundView, "field 'foregroundView'", SwipeLayout.class);
    target.backgroundView = Utils.findRequiredView(source, R.id.backgroundView, "field 'backgroundView'");
    view = Utils.findRequiredView(source, R.id.left_action, "field 'leftAction' and method 'onLeftActionClick'");
    target.leftAction = Utils.castView(view, R.id.left_action, "field 'leftAction'", ImageButton.class);
    leftActionClickView = view;
    // The debouncing listener ignores a further click that arrives before its re-enable has run on
    // the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLeftActionClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.right_action, "field 'rightAction' and method 'onRightActionClick'");
    target.rightAction = Utils.castView(view, R.id.right_action, "field 'rightAction'", ImageButton.class);
    rightActionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRightActionClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DragSwipeView target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.foregroundView = null;
    target.backgroundView = null;
    target.leftAction = null;
    target.rightAction = null;

    // Removing the listeners drops their references to the target.
    leftActionClickView.setOnClickListener(null);
    leftActionClickView = null;
    rightActionClickView.setOnClickListener(null);
    rightActionClickView = null;
  }
}
