package com.belbetia.belbetia_app.ui.home.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Base class implementation of {@link android.support.v4.app.FragmentStatePagerAdapter }
 * used to generate the content for the swipeable tabs
 *
 * Subclasses must provide the number or items and the list of
 * their names, to generate the relative tabs and fragments
 */
public abstract class BasePageAdapter extends FragmentStatePagerAdapter {

  /**
   * Contains the tab names
   */
  private String[] pagers;
  /**
   * A reference to create the strings defined in the resources
   */
  private Context context;

  public BasePageAdapter(FragmentManager fragmentManager, Context context) {
    super(fragmentManager);
    this.context = context;
    // getPagerNameList is called from this constructor, before subclass fields are initialised.
    // Implementations may rely only on the context, which is set just above, and on constants.
    this.pagers = getPagerNameList();
  }

  /**
   * Returns the number of items defined by subclasses
   */
  @Override
  public int getCount() {
    return getItemsNumber();
  }

  /**
   * All the fragment items are created and managed by the subclasses,
   * this returns the instance of the fragment by a defined position
   */
  @Override
  public Fragment getItem(int position) {
    return getItemByPosition(position);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return getTabTitleByPosition(position);
  }

  public String getTabTitleByPosition(int position) {
    // The title array must cover every position from 0 to getItemsNumber()-1, or this throws
    // ArrayIndexOutOfBoundsException.
    return pagers[position];
  }

  /**
   * This needs the context, so it works from the constructor onward, including inside
   * getPagerNameList.
   */
  public String getString(int res) {
    return getContext().getString(res);
  }

  public Context getContext() {
    return context;
  }

  /**
   * Returns the list of the tab names
   */
  protected abstract String[] getPagerNameList();

  /**
   * Returns the number of the generated tabs
   */
  protected abstract int getItemsNumber();

  /**
   * Return the fragment instance by position
   */
  protected abstract Fragment getItemByPosition(int position);

}
