/*
 * Shows statements in a pull-to-refresh list and asks for more when a full page has been scrolled
 * through. Loading works through events: requestStatements posts a sticky RequestStatementsEvent.
 * The list is filled when an UpdateStatementsEvent reaches onUpdateStatementsEvent on the main
 * thread. onViewCreated must prepare the list before the first request, because the result handler
 * writes into the statements list, the adapter and the refresh spinner. onResume hides the post
 * payment setup section once PaymentService reports that method enabled.
 */
package com.belbetia.belbetia_app.ui.booking.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belbetia.logger.Log;
import com.belbetia.belbetia_app.R;
import com.belbetia.belbetia_app.event.bookings.RequestStatementsEvent;
import com.belbetia.belbetia_app.event.bookings.UpdateStatementsEvent;
import com.belbetia.belbetia_app.event.common.BaseEvent;
import com.belbetia.belbetia_app.model.bookings.statements.Statement;
import com.belbetia.belbetia_app.ui.booking.adapters.StatementsAdapter;
import com.belbetia.belbetia_app.ui.common.fragments.BaseFragment;
import com.belbetia.belbetia_service.network.NetworkService;
import com.belbetia.belbetia_service.notification.NotificationService;
import com.belbetia.belbetia_service.user.PaymentService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatementsFragment extends BaseFragment implements
    SwipeRefreshLayout.OnRefreshListener {

  private LinearLayoutManager layoutManager;
  private List<Statement> statements;
  private StatementsAdapter adapter;
  /**
   * Kept so setOnScrollListener can tell the listener is already attached and never adds a second
   * one.
   */
  private ScrollListener scrollListener;

  @BindView(R.id.setup_payment_button)
  public Button paymentBtn;

  @BindView(R.id.empty_statement_container)
  public LinearLayout noStatementContainer;

  @BindView(R.id.statement_list)
  public RecyclerView statementList;

  @BindView(R.id.post_payment_section)
  public LinearLayout postPaymentSection;

  @BindView(R.id.statement_list_refresh)
  public SwipeRefreshLayout refreshBtn;

  /**
   * Puts the page index into the arguments under the key PAGE_INDEX and turns the options menu off
   * before returning the fragment.
   */
  public static StatementsFragment newInstance(int pageIndex) {
    Log.d(StatementsFragment.class, pageIndex);
    StatementsFragment frag = new StatementsFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("PAGE_INDEX", pageIndex);
    frag.setArguments(bundle);
    frag.setHasOptionsMenu(false);
    return frag;
  }

  public StatementsFragment() {
    super(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(getFragmentLayout(), container, false);
    ButterKnife.bind(this, v);
    log();

    return v;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupStatmentList();
    requestStatements();
  }

  @Override
  public void onRefresh() {
    log();
    requestStatements();
  }

  @Override
  protected int getFragmentLayout() {
    return R.layout.statements_fragment;
  }

  @Override
  public void onResume() {
    super.onResume();

    // This is checked on every resume, so a change in the post payment setting made while the
    // fragment was paused shows once it comes back. Enabled hides the section and not enabled
    // shows it.
    boolean isInSetUp = PaymentService.getInstance().isPostPaymentMethodEnabled();
    postPaymentSection.setVisibility(isInSetUp ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @OnClick(R.id.setup_payment_button)
  public void onSetupPaymentButton(View view) {
    log();
    // The fragment takes no further action itself. It only posts PaymentButtonClickedEvent with
    // itself as sender for subscribers to handle.
    postEvent(new PaymentButtonClickedEvent(this));
  }

  /**
   * Being sticky, the last posted UpdateStatementsEvent is also delivered when this subscriber
   * registers, so a result posted earlier still arrives. The spinner is stopped in both branches.
   * A total count of 0 shows the empty container and leaves the list as it was.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onUpdateStatementsEvent(UpdateStatementsEvent e) {
    showRefreshBtn(false);

    if (e.getTotalStatementsCount() == 0) {
      showNoStatementsAvailable(true);
    } else {
      showStatements(e);
    }
  }

  private void setupStatmentList() {
    refreshBtn.setOnRefreshListener(this);
    layoutManager = new LinearLayoutManager(getActivity());
    statementList.setLayoutManager(layoutManager);
    statements = new ArrayList<>();
  }

  /**
   * Toggles the empty-state container and hides the progress dialog in both cases, so
   * showStatements dismisses it too.
   */
  private void showNoStatementsAvailable(boolean show) {
    int visibility = show ? View.VISIBLE : View.GONE;
    noStatementContainer.setVisibility(visibility);

    hideProgressDialog();
  }

  private void showStatements(UpdateStatementsEvent e) {
    showNoStatementsAvailable(false);

    // statements is created in setupStatmentList, so normally the first branch runs, clearing the
    // list and refilling it with this event's statements.
    if (statements != null) {
      statements.clear();
      statements.addAll(e.getStatements());
    } else {
      statements = e.getStatements();
    }

    e.getSuccessStatement();

    // The adapter and the scroll listener are created on the first non-empty result. Later results
    // refill the existing adapter, which keeps its own copy of the list.
    if (adapter == null) {
      adapter = new StatementsAdapter(getContext());
      adapter.addAll(statements);
      statementList.setAdapter(adapter);
      setOnScrollListener();
    } else {
      adapter.addAll(statements);
    }
  }

  private void showRefreshBtn(boolean show) {
    refreshBtn.setRefreshing(show);
  }

  private void setOnScrollListener() {
    if (scrollListener == null) {
      scrollListener = new ScrollListener();
      statementList.addOnScrollListener(scrollListener);
    }
  }

  /**
   * Runs on every scroll movement and posts another request whenever the end of a full page is
   * fully on screen.
   */
  private class ScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);

      int itemCount = layoutManager.getItemCount();
      layoutManager.findFirstVisibleItemPosition();
      layoutManager.findLastVisibleItemPosition();

      if (shouldLodeMoreBookings(itemCount)) {
        requestStatements();
      }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
    }
  }

  /**
   * With 100 items and item 99 fully visible this returns true. With 120 items it returns false,
   * because 120 is not a multiple of 50, so the last page came back short.
   */
  private boolean shouldLodeMoreBookings(int itemCount) {
    // A full last page (a multiple of 50) scrolled into view whole asks for the next one.
    return itemCount % 50 == 0 && layoutManager.findLastCompletelyVisibleItemPosition() == itemCount - 1;
  }

  /**
   * When offline the request is not posted. The spinner is stopped and a server-unreachable toast
   * is shown instead, so a pull to refresh does not leave the spinner running. When online the
   * request is posted sticky, so a subscriber that registers after the post still receives it.
   */
  private void requestStatements() {
    if (NetworkService.getInstance().isOnline()) {
      showRefreshBtn(true);
      postStickyEvent(new RequestStatementsEvent(this));
    } else {
      showRefreshBtn(false);
      NotificationService.showToast(getContext(), R.string.msg_server_not_reachable);
    }
  }

  /**
   * An inner, non-static class, so each event instance also holds a reference to the fragment that
   * created it.
   */
  public class PaymentButtonClickedEvent extends BaseEvent {

    public PaymentButtonClickedEvent(Object sender) {
      super(sender);
    }
  }
}
