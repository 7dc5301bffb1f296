/*
 * Wires PermissionPopupView's three fields to views found under a source view. Container touches
 * are routed to onTouch and continue_btn clicks to onClick. The two views that carry listeners are
 * kept in fields so that unbind can detach those listeners after nulling the target's fields.
 * unbind works only once.
 */
package com.belbetia.belbetia_app.ui.common.views;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class PermissionPopupView_ViewBinding implements Unbinder {
  private PermissionPopupView target;

  private View view2131296873;

  private View view2131296471;

  @UiThread
  public PermissionPopupView_ViewBinding(PermissionPopupView target) {
    this(target, target);
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public PermissionPopupView_ViewBinding(final PermissionPopupView target, View source) {
    this.target = target;

    View view;
    // A missing id throws IllegalStateException naming the field and handler from this
    // description. castView throws the same way if the view is not a CoordinatorLayout.
    view = Utils.findRequiredView(source, R.id.permission_popup_container, "field 'permissionPopup' and method 'onTouch'");
    target.permissionPopup = Utils.castView(view, R.id.permission_popup_container, "field 'permissionPopup'", CoordinatorLayout.class);
    view2131296873 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // onTouch's result is passed straight back, so the container consumes every touch.
        return target.onTouch();
      }
    });
    target.popupIcon = Utils.findRequiredViewAsType(source, R.id.popup_icon, "field 'popupIcon'", BelbetiaIconFontView.class);
    target.popupContent = Utils.findRequiredViewAsType(source, R.id.popup_content_txt, "field 'popupContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.continue_btn, "method 'onClick'");
    view2131296471 = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable runs, so a
    // rapid double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PermissionPopupView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.permissionPopup = null;
    target.popupIcon = null;
    target.popupContent = null;

    // Removing both listeners stops the views from calling into the target after unbind.
    view2131296873.setOnTouchListener(null);
    view2131296873 = null;
    view2131296471.setOnClickListener(null);
    view2131296471 = null;
  }
}
