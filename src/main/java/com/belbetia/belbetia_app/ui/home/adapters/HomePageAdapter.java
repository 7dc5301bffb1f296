package com.belbetia.belbetia_app.ui.home.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.ui.home.fragments.offstreet.OffstreetFragment;
import com.belbetia.belbetia_app.ui.home.fragments.onstreet.OnstreetFragment;

/**
 * Implementation of the BasePageAdapter that has the responsibility
 * to create the fragments for the home screen tabs (OFFSTREET & ONSTREET)
 */
public class HomePageAdapter extends BasePageAdapter {

  /**
   * Must equal the length of the getPagerNameList array and cover both index constants.
   */
  private static final int NUM_ITEMS = 2;

  public static final int OFFSTREET_INDEX = 0;
  public static final int ONSTREET_INDEX = 1;

  private OffstreetFragment offstreetFragment;
  private OnstreetFragment onstreetFragment;

  public HomePageAdapter(FragmentManager fragmentManager, Context context) {
    super(fragmentManager, context);
  }


  /**
   * Returns the list of the tab names
   */
  @Override
  protected String[] getPagerNameList() {
    // The order must follow OFFSTREET_INDEX and ONSTREET_INDEX, so the title at each position
    // names the fragment returned there.
    return new String[]{
        getString(R.string.offstreet_tab),
        getString(R.string.onstreet_tab),
    };
  }

  /**
   * Returns the number of the generated tabs
   */
  @Override
  protected int getItemsNumber() {
    return NUM_ITEMS;
  }

  /**
   * Return the fragment instance by position
   */
  @Override
  protected Fragment getItemByPosition(int position) {
    switch (position) {
      case OFFSTREET_INDEX:
        // Each fragment is created once, with its position passed to newInstance. Later calls
        // return the same instance.
        return offstreetFragment == null ? offstreetFragment = OffstreetFragment.newInstance(position) : offstreetFragment;
      case ONSTREET_INDEX:
        return onstreetFragment == null ? onstreetFragment = OnstreetFragment.newInstance(position) : onstreetFragment;
      default:
        // Positions other than the two index constants yield no fragment.
        return null;
    }
  }
}
