/*
 * Drives the home screen's search bar: a text field showing the chosen address, a cancel button,
 * and a SearchLocationView popup for entering searches. Its only state is currentSearch, which
 * goToState moves between NO_SEARCH and HAS_SEARCH. A non-null search shows its first address line
 * and the cancel button; clearing it empties both. Results arrive either from the popup's
 * callback, which also posts a SearchEvent, or from EventBus events on the main thread. Most of
 * those event handlers ignore an event unless the fragment is visible.
 */
package com.belbetia.belbetia_app.ui.home.fragments.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.home.common.ClearSearchEvent;
import com.belbetia.belbetia_app.event.home.common.CloseSearchEvent;
import com.belbetia.belbetia_app.event.home.common.LatestUserSearchesEvent;
import com.belbetia.belbetia_app.event.home.common.LocalEvent;
import com.belbetia.belbetia_app.event.home.common.ShowSearchTermEvent;
import com.belbetia.belbetia_app.event.search.SearchCancelEvent;
import com.belbetia.belbetia_app.event.search.SearchEvent;
import com.belbetia.belbetia_app.model.SearchLocation;
import com.belbetia.belbetia_app.ui.common.activities.BaseActivity;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_app.ui.home.views.common.SearchLocationView;
import com.belbetia.belbetia_service.event.GlobalSearchEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchLocationFragment extends BaseFragment {

  public static final int NO_SEARCH = 0;
  public static final int HAS_SEARCH = 1;

  @BindView(R.id.search_show)
  public TextView search;

  @BindView(R.id.search_cancel)
  public ImageButton searchCancel;

  private SearchLocationView searchPopup;
  private View rootView;

  private SearchLocation currentSearch;
  /**
   * Guards init, which is called from both onCreateView and onActivityCreated; only the first call
   * does the setup.
   */
  private boolean initialized;

  public SearchLocationFragment() {
    super(true);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    init();
  }

  @Override
  public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
    super.onInflate(context, attrs, savedInstanceState);
    log("onInflate called");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    log("onCreateView");
    // Views must be bound and rootView set before init runs, because init uses rootView and the
    // click handlers use the bound views.
    ButterKnife.bind(this, rootView);
    init();
    return rootView;
  }

  @Override
  public boolean onBackPressed() {
    // Returns true only while the popup is showing.
    boolean stopPropagation = searchPopup.isShowing();
    log("onBackPressed :: stop propagation: %s", stopPropagation);
    return stopPropagation;
  }

  @Override
  public boolean isFragmentVisible() {
    return super.isFragmentVisible();
  }

  @OnClick(R.id.search_container)
  public void onSearchClick() {
    // Opens the popup prefilled with the current address, or with null when no search is set.
    searchPopup.showSearchDialog(getCurrentAddress());
  }

  @OnClick(R.id.search_cancel)
  public void onCancelClick() {
    goToState(NO_SEARCH);
    // The bar is cleared locally first; other components are then told through a
    // SearchCancelEvent.
    postEvent(new SearchCancelEvent(this));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLocalEvent(LocalEvent localEvent) {
    if (!isFragmentVisible()) return;
    // event 0 is a user interaction
    if (localEvent.getEvent() == 0) {
      log("User interaction - cleaning search");
      goToState(NO_SEARCH);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onGlobalSearchEvent(GlobalSearchEvent searchEvenet) {
    if (!isFragmentVisible()) return;

    log("onGlobalSearchEvent :: requestId: %s", searchEvenet.getRequestId());

    // An event without a location only logs, and the bar keeps its previous state.
    if (searchEvenet.getSearchLocation() != null) {

      this.currentSearch = searchEvenet.getSearchLocation();
      goToState(HAS_SEARCH);

      log("onGlobalSearchEvent :: Searched: %s, Selected: %s", searchEvenet.getSearchAddress(), searchEvenet.getSelectedAddress());

    } else {
      log("onGlobalSearchEvent :: no actual search fired");
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSavedUserSearchList(LatestUserSearchesEvent event) {
    // Returns only when the event is not for this fragment and the fragment is also hidden, so
    // either condition lets the list through.
    if (!isEventForMe(event) && !isFragmentVisible()) return;
    log("onSavedUserSearchList %s", event.getUserSearches().size());
    searchPopup.updateLatestSearches(event.getUserSearches());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCloseSearchEvent(CloseSearchEvent closeSearchEvent) {
    if (!isFragmentVisible()) return;
    log();
    // Hiding is skipped when the popup is already closed.
    if (searchPopup.isShowing()) {
      searchPopup.hideSearchView();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onClearSearchEvent(ClearSearchEvent clearSearch) {
    if (!isFragmentVisible()) return;
    log("onClearSearchEvent");
    if (searchPopup.isShowing()) {
      searchPopup.hideSearchView();
    }
    // Unlike a close event, a clear event also resets the bar to NO_SEARCH.
    goToState(NO_SEARCH);
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSearchTermReceived(ShowSearchTermEvent showSearchTermEvent) {
    // Ignored when there is no term, the views are not yet bound, or the fragment is not visible.
    if (showSearchTermEvent.getSearchTerm() == null || search == null || !isFragmentVisible()) {
      return;
    }
    searchPopup.showSearchDialog(showSearchTermEvent.getSearchTerm());
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface State {}

  public SearchLocationFragment goToState(@State int state) {
    // Values other than NO_SEARCH and HAS_SEARCH do nothing.
    switch (state) {
      case NO_SEARCH:
        hideSearch();
        break;
      case HAS_SEARCH:
        showSearch();
        break;
    }
    return this;
  }

  private void init() {
    if (initialized) return;
    initialized = true;
    // register the fragment with the activity
    ((BaseActivity) getActivity()).attachFragment(this);
    // initialize the search popup
    searchPopup = new SearchLocationView(getContext(), getParentFragment());
    // The popup reports a chosen location here. It is broadcast as a SearchEvent, stored, shown in
    // the bar, and then the popup is closed.
    searchPopup.attachSearchInterface(new SearchLocationView.SearchInterface() {
      @Override
      public void searchFocus() {
        log("searchFocus");
      }

      @Override
      public void clearSearchFocus() {
        log("clearSearchFocus");
      }

      @Override
      public void onSearchLocation(SearchLocation location, String searchAddress, String selectedAddress) {
        log("onSearchLocation :: Searched: %s, Selected: %s", searchAddress, selectedAddress);
        postEvent(new SearchEvent(SearchLocationFragment.this, true, location, searchAddress, selectedAddress));
        currentSearch = location;
        goToState(HAS_SEARCH);
        searchPopup.hideSearchView();
      }
    });
    // Tapping anywhere on the root view also opens the popup, just like the search container.
    rootView.setOnClickListener((e) -> searchPopup.showSearchDialog(getCurrentAddress()));
    log("init :: initialized");
  }

  @Override
  public int getFragmentLayout() {
    return R.layout.search_bar_view;
  }

  private void showSearchCancel(boolean show) {
    if (show) {
      searchCancel.setVisibility(View.VISIBLE);
    } else {
      searchCancel.setVisibility(View.GONE);
    }
  }

  private void showSearch() {
    // With no stored search, HAS_SEARCH falls back to NO_SEARCH, so the cancel button never shows
    // over an empty bar.
    if (currentSearch == null) {
      goToState(NO_SEARCH);
      return;
    }
    search.setText(currentSearch.getAddressLine1());
    showSearchCancel(true);
  }

  private void hideSearch() {
    currentSearch = null;
    search.setText("");
    showSearchCancel(false);
  }

  private String getCurrentAddress() {
    return currentSearch != null ? currentSearch.getAddressLine1() : null;
  }
}
