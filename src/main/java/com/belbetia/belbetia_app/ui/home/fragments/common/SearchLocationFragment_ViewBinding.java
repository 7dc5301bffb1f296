/*
 * Wires SearchLocationFragment's views from a root view. It fills the search and searchCancel
 * fields, and routes clicks on the cancel button and the search container to onCancelClick and
 * onSearchClick through debouncing listeners. unbind undoes all of this and may be called only
 * once.
 */
package com.belbetia.belbetia_app.ui.home.fragments.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belbetia.belbetia_app.R;

public class SearchLocationFragment_ViewBinding implements Unbinder {
  private SearchLocationFragment target;

  private View searchCancelView;
  private View searchContainerView;

  @UiThread
  public SearchLocationFragment_ViewBinding(final SearchLocationFragment target, View source) {
    this.target = target;

    target.search = Utils.findRequiredViewAsType(source, R.id.search_show, "field 'search'", TextView.class);
    View view;
    // findRequiredView fails when the id is missing from the layout; the description string names
    // the field and method that needed it.
    view = Utils.findRequiredView(source, R.id.search_cancel, "field 'searchCancel' and method 'onCancelClick'");
    target.searchCancel = Utils.castView(view, R.id.search_cancel, "field 'searchCancel'", ImageButton.class);
    searchCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_container, "method 'onSearchClick'");

    searchContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSearchClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchLocationFragment target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search = null;
    target.searchCancel = null;

    // Removing the listeners stops these views from calling back into the fragment.
    searchCancelView.setOnClickListener(null);
    searchCancelView = null;

    searchContainerView.setOnClickListener(null);
    searchContainerView = null;
  }
}
