/*
 * Looks up the six views HomeActivity uses in the activity's view tree, assigns them to its public
 * fields, and nulls them on unbind. There is no parent binding here, so it implements Unbinder
 * directly and unbind calls no superclass method.
 */
package com.belbetia.belbetia_app.ui.home.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.common.views.PermissionPopupView;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // The window's decor view is the root that is searched, so the home_activity content must
    // already be in place, which onCreate ensures by calling setLayout before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    // Each lookup throws if its ID is missing or the view has the wrong type, so a successful bind
    // leaves all six fields set.
    target.menuButton = Utils.findRequiredViewAsType(source, R.id.menu_button, "field 'menuButton'", ImageButton.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.permissionPopup = Utils.findRequiredViewAsType(source, R.id.permission_popup, "field 'permissionPopup'", PermissionPopupView.class);
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'topContainer'", LinearLayout.class);
    target.baseView = Utils.findRequiredViewAsType(source, R.id.baseview, "field 'baseView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws, and after the first one the fields are null, so handlers that can
    // still run, such as onHandleBottomSheetBehavior, must check a field like topContainer for
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuButton = null;
    target.tabs = null;
    target.viewPager = null;
    target.permissionPopup = null;
    target.topContainer = null;
    target.baseView = null;
  }
}
