/*
 * Binds the tab strip and the view pager of a PostPaymentBookingsFragment by id and clears both in
 * unbind. Each lookup throws if the layout lacks the id or the view has another type. Calling
 * unbind a second time throws IllegalStateException because target is already null.
 */
package com.belbetia.belbetia_app.ui.booking.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class PostPaymentBookingsFragment_ViewBinding implements Unbinder {
  private PostPaymentBookingsFragment target;

  @UiThread
  public PostPaymentBookingsFragment_ViewBinding(PostPaymentBookingsFragment target,
      View source) {
    this.target = target;

    target.bookingsTabs = Utils.findRequiredViewAsType(source, R.id.bookings_tabs, "field 'bookingsTabs'", TabLayout.class);
    target.bookingsViewPager = Utils.findRequiredViewAsType(source, R.id.bookings_viewPager, "field 'bookingsViewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostPaymentBookingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookingsTabs = null;
    target.bookingsViewPager = null;
  }
}
