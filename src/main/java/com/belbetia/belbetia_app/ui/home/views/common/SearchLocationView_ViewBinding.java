/*
 * Binds SearchLocationView's views and click handlers. The constructor finds each required view
 * under the source, casts it into the target's fields, and gives the back, cancel and my-location
 * views debouncing click listeners that call the matching handlers. The three clickable views are
 * kept so unbind can remove their listeners, and unbind nulls every bound field and may run only
 * once.
 */
package com.belbetia.belbetia_app.ui.home.views.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class SearchLocationView_ViewBinding implements Unbinder {
  private SearchLocationView target;

  private View backButtonClickView;

  private View searchCancelClickView;

  private View myLocationClickView;

  @UiThread
  public SearchLocationView_ViewBinding(SearchLocationView target) {
    // Uses the view itself as the root to search.
    this(target, target);
  }

  @UiThread
  public SearchLocationView_ViewBinding(final SearchLocationView target, View source) {
    this.target = target;

    View view;
    // The required-view lookups throw when an id is missing or the view has another type, so the
    // layout must contain all eight views.
    target.searchContainer = Utils.findRequiredViewAsType(source, R.id.search_container, "field 'searchContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'onBackClick'");
    target.backButton = Utils.castView(view, R.id.back_button, "field 'backButton'", ImageButton.class);
    backButtonClickView = view;
    // The debouncing listener filters rapid repeat clicks before onBackClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    target.search = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'search'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_cancel, "field 'searchCancel' and method 'onCancelClick'");
    target.searchCancel = Utils.castView(view, R.id.search_cancel, "field 'searchCancel'", ImageButton.class);
    searchCancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    target.searchByVoice = Utils.findRequiredViewAsType(source, R.id.search_by_voice, "field 'searchByVoice'", ImageButton.class);
    target.searchResultLayout = Utils.findRequiredViewAsType(source, R.id.search_result_layout, "field 'searchResultLayout'", RelativeLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.address_list, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.my_location_item, "field 'myLocationItem' and method 'onMyLocationClick'");
    target.myLocationItem = Utils.castView(view, R.id.my_location_item, "field 'myLocationItem'", RelativeLayout.class);
    myLocationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyLocationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLocationView target = this.target;
    // A second unbind fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchContainer = null;
    target.backButton = null;
    target.search = null;
    target.searchCancel = null;
    target.searchByVoice = null;
    target.searchResultLayout = null;
    target.listView = null;
    target.myLocationItem = null;

    // The listeners capture the target, so removing them drops the views' references to it.
    backButtonClickView.setOnClickListener(null);
    backButtonClickView = null;
    searchCancelClickView.setOnClickListener(null);
    searchCancelClickView = null;
    myLocationClickView.setOnClickListener(null);
    myLocationClickView = null;
  }
}
