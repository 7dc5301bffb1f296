/*
 * Shows booking pages as swipeable tabs. The inflated layout is bound with Butter Knife, then
 * onViewCreated fills the ViewPager from a BookingsPageAdapter and links the TabLayout to it. The
 * tab shown first comes from the start view index saved in AppSettings. setupViewPager needs both
 * bound views, so it runs only after onCreateView has bound them.
 */
package com.belbetia.belbetia_app.ui.booking.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.booking.adapters.BookingsPageAdapter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_service.system.AppSettings;

public class PostPaymentBookingsFragment extends BaseFragment {

  @BindView(R.id.bookings_viewPager)
  public ViewPager bookingsViewPager;

  @BindView(R.id.bookings_tabs)
  public TabLayout bookingsTabs;

  public PostPaymentBookingsFragment() {
    super(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating with attachToRoot false leaves adding the view to container to the fragment
    // manager.
    View v = inflater.inflate(getFragmentLayout(), container, false);
    ButterKnife.bind(this, v);
    log();

    return v;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupViewPager();
  }

  @Override
  protected void onBind() {
    super.onBind();
  }

  @Override
  protected int getFragmentLayout() {
    return R.layout.post_payment_bookings_fragment;
  }

  /**
   * setupWithViewPager builds one tab per adapter page, so the tab count follows the adapter built
   * from the fragment manager and the activity.
   */
  private void setupViewPager() {
    BookingsPageAdapter adapter = new BookingsPageAdapter(
        getFragmentManager(),
        getActivity());

    bookingsViewPager.setAdapter(adapter);
    bookingsTabs.setupWithViewPager(bookingsViewPager);

    // The saved index both scrolls the tab strip and selects that tab, which also moves the linked
    // pager to the same page. The index must lie within the adapter's page count.
    bookingsTabs.setScrollPosition(AppSettings.getInstance().getSavedStartView(), 0, true);
    bookingsTabs.getTabAt(AppSettings.getInstance().getSavedStartView()).select();

    bookingsTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

}
