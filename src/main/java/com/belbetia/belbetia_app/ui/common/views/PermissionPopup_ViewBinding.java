/*
 * Binds PermissionPopup's container, icon and message fields from a source view. Container touches
 * go to onTouch and continue_btn clicks go to onClick. unbind clears the fields and removes both
 * listeners, and throws if called a second time.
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

public class PermissionPopup_ViewBinding implements Unbinder {
  private PermissionPopup target;

  private View view2131296873;

  private View view2131296471;

  @UiThread
  public PermissionPopup_ViewBinding(PermissionPopup target) {
    // The popup itself is the root searched for every id.
    this(target, target);
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public PermissionPopup_ViewBinding(final PermissionPopup target, View source) {
    this.target = target;

    View view;
    // The container is both a field and a touch source, so it is looked up once and cast
    // separately. A missing or wrongly typed view throws IllegalStateException.
    view = Utils.findRequiredView(source, R.id.permission_popup_container, "field 'permissionPopup' and method 'onTouch'");
    target.permissionPopup = Utils.castView(view, R.id.permission_popup_container, "field 'permissionPopup'", CoordinatorLayout.class);
    view2131296873 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch();
      }
    });
    target.popupIcon = Utils.findRequiredViewAsType(source, R.id.popup_icon, "field 'popupIcon'", BelbetiaIconFontView.class);
    target.popupContent = Utils.findRequiredViewAsType(source, R.id.popup_content_txt, "field 'popupContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.continue_btn, "method 'onClick'");
    view2131296471 = view;
    // Clicks that arrive before the debouncing listener re-enables itself are ignored, so a quick
    // double tap reaches onClick once.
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
    PermissionPopup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a repeated unbind fail at the check above.
    this.target = null;

    target.permissionPopup = null;
    target.popupIcon = null;
    target.popupContent = null;

    view2131296873.setOnTouchListener(null);
    view2131296873 = null;
    view2131296471.setOnClickListener(null);
    view2131296471 = null;
  }
}
