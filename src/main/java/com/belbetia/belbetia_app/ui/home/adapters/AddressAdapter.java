/*
 * Feeds a list widget with SearchLocation rows, each showing an icon and one or two address lines.
 * Callers fill it through the chainable addAll, remove, setLayout and setLayoutMode calls. getView
 * inflates the chosen layout only for a new row and caches its child views in a ViewHolder.
 * addContent then paints each row according to the current layout mode.
 */
package com.belbetia.belbetia_app.ui.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.model.SearchLocation;
import com.belbetia.belbetia_app.utils.TextHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

  private static final int DEFAULT_LAYOUT = R.layout.address_list_item;
  /**
   * Layout modes: NEW_RESULTS shows the location icon, OLD_RESULTS shows the recent-search icon,
   * and WAITING_RESULTS hides the icon (see addContent).
   */
  public static final int NEW_RESULTS = 0;
  public static final int OLD_RESULTS = 1;
  public static final int WAITING_RESULTS = 2;

  private int layoutMode = NEW_RESULTS;

  private Context context;
  private List<SearchLocation> locations = new ArrayList<>();
  private int layout = DEFAULT_LAYOUT;

  public AddressAdapter(Context context) {
    this.context = context;
  }

  @Override
  public int getCount() {
    return locations == null ? 0 : locations.size();
  }

  @Override
  public Object getItem(int i) {
    return getLocation(i);
  }

  /**
   * Replaces the whole content rather than appending, then refreshes the list; it returns this so
   * calls can be chained.
   */
  public AddressAdapter addAll(List<SearchLocation> locations) {
    this.locations.clear();
    this.locations.addAll(locations);
    notifyDataSetChanged();
    return this;
  }

  /**
   * Swaps in a new empty list and returns this for chaining.
   */
  public AddressAdapter clear() {
    locations = new ArrayList<>();
    return this;
  }


  public AddressAdapter setLayout(Integer layout) {
    // A null layout falls back to the default list item layout.
    this.layout = layout != null ? layout : DEFAULT_LAYOUT;
    return this;
  }

  public AddressAdapter setLayoutMode(int layoutMode) {
    this.layoutMode = layoutMode;
    return this;
  }

  public AddressAdapter remove(int index) {
    this.locations.remove(index);
    return this;
  }

  public SearchLocation getLocation(int i) {
    // Indexes a copy of the list, so an index outside 0..getCount()-1 throws
    // IndexOutOfBoundsException.
    return (new ArrayList<>(locations)).get(i);
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder holder;

    if (view == null) {
      // Only a new row is inflated; for a recycled row, the holder stored as its tag skips the
      // findViewById lookups.
      view = LayoutInflater.from(context).inflate(layout, null);
      holder = new ViewHolder();

      holder.icon = view.findViewById(R.id.icon);
      holder.name = view.findViewById(R.id.address_line_1);
      holder.name.setTypeface(TextHelper.getRegularFont());
      holder.address = view.findViewById(R.id.address_line_2);
      holder.address.setTypeface(TextHelper.getRegularFont());

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    SearchLocation location = getLocation(i);
    addContent(holder, location);
    return view;
  }

  protected AddressAdapter addContent(ViewHolder holder, SearchLocation location) {

    // Any mode other than NEW_RESULTS picks the recent-search icon, including WAITING_RESULTS,
    // where the next line then hides it.
    int icon = layoutMode == NEW_RESULTS ? R.drawable.location_blk_ic : R.drawable.recent_search_ic;
    holder.icon.setImageResource(icon);
    holder.icon.setVisibility(layoutMode == WAITING_RESULTS ? View.GONE : View.VISIBLE);
    holder.name.setText(location.getAddressLine1());

    // When the second line is null or empty it is hidden, so a recycled row never keeps the
    // previous location's second line.
    if (location.getAddressLine2() != null && !location.getAddressLine2().isEmpty()) {
      holder.address.setText(location.getAddressLine2());
      holder.address.setVisibility(View.VISIBLE);
    } else {
      holder.address.setVisibility(View.GONE);
    }
    return this;
  }

  @Override
  public long getItemId(int i) {
    // Ids are plain positions, so they change after addAll or remove.
    return i;
  }

  private static class ViewHolder {
    TextView address;
    ImageView icon;
    TextView name;
  }

  /**
   * Source-only marker for the mode constants.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface LayoutMode {}

}
